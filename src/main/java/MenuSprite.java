import javax.microedition.lcdui.Image;

/**
 * Bonus icon of the help screen: the same four-frame strip as a Pickup, drawn at the frame the
 * caller sets.
 */
public class MenuSprite extends AnimatedSprite {

    /**
     * Narrowed to a byte, so a mode above 127 would wrap.
     */
    public MenuSprite(Image image, int x, int y, int scale, int mode) {
        super(image, 4);
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.mode = (byte) mode;
    }
}
