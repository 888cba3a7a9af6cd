/*
 * Animates a sprite by counting its scale down each tick and choosing, from that scale, which
 * frames of a four-frame vertical strip to loop. advanceFrame updates the scale and frame index,
 * and draw shows that slice through a clip. spawn reinitializes an instance that is being reused.
 * Once paused is set, advanceFrame steps through the remaining frames and then removes the sprite
 * from LevelManager.objects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite extends AnimatedSprite {
    // Scale thresholds that select the animation frame range
    public static int farThreshold = 340;
    public static int midThreshold = 260;

    // Constructor initializes the sprite with image and parameters
    public FrameSprite(Image image, int x, int y, int scaleLimit, int hitPoints) {
        super(image, 4);
        frameCount = 4;
        currentFrame = 0;
        frameDelay = 2;
        delayCounter = 2;
        setBounds(2, 2, this.width - 2, this.height - 2);
        this.x = x;
        this.y = y;
        scale = scaleLimit;
        loopStart = 0;
        direction = 1;
        this.hitPoints = hitPoints;
        step = 1;
        mode = MODE_REVERSE;
    }

    public int advanceFrame() {
        if (paused) {
            // Animation finished, remove self from LevelManager.objects
            if (currentFrame >= frameCount - 1) {
                LevelManager.objects.removeElement(this);
            } else {
                currentFrame++;
            }
            return 0;
        }
        // Decrement scale and clamp to zero
        scale -= this.animSpeed;
        // The clamp stops scale at 0, so a sprite left running stays in the last band.
        if (scale < 0) {
            scale = 0;
        }
        if (scale > farThreshold) {
            loopStart = 0;
            direction = 1;
        } else if (scale > midThreshold) {
            loopStart = 1;
            direction = 2;
        } else {
            loopStart = 2;
            direction = 4;
        }
        // Animate frames at set speed
        if (--delayCounter == 0) {
            // direction is the exclusive end of the loop: with loopStart 2 and direction 4, the
            // frames run 2, 3, 2, 3, changing every frameDelay ticks.
            if (++currentFrame == direction) {
                currentFrame = loopStart;
            }
            delayCounter = frameDelay;
        }
        return 0;
    }

    public void spawn(Image image, int x, int y, int scaleLimit, int hitPoints) {
        this.image = image;
        frameCount = 4;
        width = this.image.getWidth();
        // The image is a vertical strip, so each frame is a quarter of its height.
        height = this.image.getHeight() / frameCount;
        paused = false;
        currentFrame = 0;
        setBounds(2, 2, this.width - 2, this.height - 2);
        frameDelay = 2;
        delayCounter = 2;
        this.x = x;
        this.y = y;
        scale = scaleLimit;
        loopStart = 0;
        direction = 1;
        this.hitPoints = hitPoints;
        // Unlike in the constructor, step here depends on LevelManager.gamelevel.
        step = hitPoints + LevelManager.gamelevel / 2;
        mode = MODE_REVERSE;
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int offsetLeft = x - offsetX;
        int offsetTop = y - offsetY;
        // A negative left or top is cut to 0, and the width or height shrinks by the same amount.
        g.setClip(
            offsetLeft < 0 ? 0 : offsetLeft,
            offsetTop < 0 ? 0 : offsetTop,
            offsetLeft < 0 ? width + offsetLeft : width,
            offsetTop < 0 ? height + offsetTop : height
        );
        // At exactly midThreshold, advanceFrame already loops frames 2 and 3, but drawing takes
        // the single-frame branch below.
        if (scale < midThreshold) {
            if (currentFrame == direction - 1) {
                g.drawImage(image, offsetLeft, offsetTop - (direction - 2) * height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(image, offsetLeft, offsetTop - (direction - 1) * height, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(image, offsetLeft, offsetTop - (direction - 2) * height, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Shifting the strip up by currentFrame * height puts that frame inside the clip.
            g.drawImage(image, offsetLeft, offsetTop - currentFrame * height, Graphics.TOP | Graphics.LEFT);
        }
        // The restored clip starts at the origin and uses the saved width and height.
        g.setClip(0, 0, clipW, clipH);
    }
}
