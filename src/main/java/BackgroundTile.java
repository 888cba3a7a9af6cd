/*
 * Draws one whole image shifted by the view offset and clipped to the canvas, then puts back the
 * caller's clip size at origin 0,0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundTile extends AnimatedSprite
{
	public BackgroundTile (Image img)
	{
		super(img, 1);
		width = img.getWidth();
		height = img.getHeight();
		scale = AnimatedSprite.FRAME_DURATION;
		animSpeed = 0;
	}
	
	public void draw(Graphics g, int vx, int vy)
	{
		int cx = g.getClipWidth();
		int cy = g.getClipHeight();
		g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
		g.drawImage(image, -vx, -vy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, cx, cy);
	}
}
