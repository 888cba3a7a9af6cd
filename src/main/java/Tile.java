/**
 * Asteroid. It approaches like an enemy (see FrameSprite) but uses MODE_NONE, on which the radar
 * colour, the super bomb and the collision rules key.
 */
public class Tile extends FrameSprite {

    public Tile(int x, int y, int scale) {
        super(GameResources.asteroidImage, x, y, scale, 1);
        mode = MODE_NONE;
    }

    /**
     * Puts a pooled asteroid back at x, y and scale, unpaused and with the asteroid image again,
     * which a kill swaps for the explosion.
     */
    public void place(int x, int y, int scale) {
        spawn(GameResources.asteroidImage, x, y, scale, 1);
        // Set again on every reuse, since the radar colour, the super bomb and collisions key on
        // MODE_NONE.
        mode = MODE_NONE;
    }
}
