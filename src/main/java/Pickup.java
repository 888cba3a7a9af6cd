import javax.microedition.lcdui.Image;

/**
 * Bonus that approaches like an enemy (see FrameSprite). Its mode tells what it gives: MODE_ONCE
 * energy, MODE_LOOP a super bomb, MODE_PING_PONG a weapon level.
 */
public class Pickup extends FrameSprite {

    public Pickup(Image image, int x, int y, int scale, int mode) {
        super(image, x, y, scale, 1);
        this.mode = (byte) mode;
    }

    /**
     * Reuses a pooled pickup in place of a new one, setting its mode again each time.
     */
    public void reset(Image image, int x, int y, int scale, int mode) {
        super.spawn(image, x, y, scale, 1);
        this.mode = (byte) mode;
    }
}
