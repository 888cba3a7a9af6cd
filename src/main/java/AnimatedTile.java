/*
 * A two-frame sprite whose image holds its frames stacked vertically. Each advanceFrame call
 * slides it one pixel on each axis, bouncing inside a band inset from the display edges, and steps
 * its frame every frameDelay calls. Once paused, it instead steps to its last frame and then
 * removes itself from LevelManager.objects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedTile extends AnimatedSprite
{
	byte xSwing = 0;
	byte ySwing = 0;
	
	public AnimatedTile(Image img, int x, int y, int scale, int hitPoints)
	{
		super(img, 6);
		frameCount = 2;
		currentFrame = 0;
		frameDelay = 2;
		delayCounter = 2;
		setBounds(2, 2, width - 2, height - 2);
		this.x = x;
		this.y = y;
		this.scale = scale;
		paused = false;
		loopStart = 0;
		direction = 2;
		this.hitPoints = hitPoints;
		step = hitPoints;
		mode = AnimatedSprite.MODE_STOP;
	}
	
	public void draw(Graphics g, int vx, int vy)
	{
		int cx = g.getClipWidth();
		int cy = g.getClipHeight();
		int dx = x - vx;
		int dy = y - vy;
		// Clip to the on-screen part of the tile; if dx is -5, the clip starts at 0 and is width-5
		// wide.
		g.setClip(dx<0?0:dx, dy<0?0:dy, dx<0?(width+dx):width, dy<0?(height+dy):height);
		
		if(currentFrame == direction-1)
		{
			// With direction 2 this draws the sheet at dy, showing frame 0; the next call draws it
			// again one frame higher, so frame 1 fills the clip.
			g.drawImage(image, dx, dy - (direction - 2) * height, Graphics.TOP | Graphics.LEFT);
			g.drawImage(image, dx, dy -(direction - 1) * height, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(image, dx, dy - (direction - 2) * height, Graphics.TOP | Graphics.LEFT);
		}
		
		// Puts back the saved clip size, anchored at 0,0.
		g.setClip(0, 0, cx, cy);
		
	}
	
	public int advanceFrame() {
		if(paused)
		{
			if(currentFrame>=frameCount-1)
			{
				LevelManager.objects.removeElement(this);
			}
			else
			{
				currentFrame++;
			}
			return 0;
		}
		if(xSwing ==0)
		{
			// With a display width of 240, x rises to 171, turns, falls to 70 and turns again.
			if(x<= GameScreen.displayWidth - GameScreen.displayWidth/4 - 10)
			{
				x++;
			}
			else
			{
				xSwing = 1;
				x--;
			}
		}
		else
		{
			if(x> GameScreen.displayWidth/4 + 10)
			{
				x--;
			}
			else
			{
				xSwing = 0;
				x++;
			}
		}
		
		if(ySwing ==0)
		{
			if(y<= GameScreen.displayHeight - GameScreen.displayHeight/4 - 10)
			{
				y++;
			}
			else
			{
				ySwing = 1;
				y--;
			}
		}
		else
		{
			if(y> GameScreen.displayHeight/4 + 10)
			{
				y--;
			}
			else
			{
				ySwing = 0;
				y++;
			}
		}
		
		delayCounter --;
		if(delayCounter==0)
		{

			currentFrame++;
			
			// Wraps back to loopStart after frame direction - 1, so with direction 2 it
			// alternates between frames 0 and 1.
			if(currentFrame == direction)
			{
				currentFrame = loopStart;
			}
			
			delayCounter = frameDelay;
		}
		
		
		return 0;
	}
	
	public void reset(Image img, int x, int y, int scale, int hitPoints)
	{
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.image = img;
		frameCount = 2;
		width = this.image.getWidth();
		// Frames are stacked vertically, so each is a frameCount-th of the image height.
		height = this.image.getHeight() / frameCount;
		paused = false;
		currentFrame = 0;
		setBounds(2, 2, width - 2, height - 2);
		this.hitPoints = hitPoints;
		frameDelay = 2;
		delayCounter = 2;
		this.x = x;
		this.y = y;
		this.scale = scale;
		loopStart = 0;
		direction = 2;
		this.hitPoints = hitPoints;
		// Unlike the constructor, step here also adds gamelevel.
		step = hitPoints+ LevelManager.gamelevel;
		mode = AnimatedSprite.MODE_STOP;
	}
}
