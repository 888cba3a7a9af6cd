/*
 * Steps the player by animSpeed in one of four directions and holds it near the screen bounds. Its
 * draw pass paints the whole HUD in a fixed order: one-shot effect lines, a pickup beam, the panel
 * image, the score, the energy, super bomb, progress and boss gauges, and then either the hit
 * shake or the end text. Flags such as effectPending and pickingUp are set elsewhere and cleared
 * here after a single draw. draw also reads static level and boss state from LevelManager and
 * GameScreen, and plays the boss sound once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player sprite that also draws the whole HUD: effect lines, panel, score, energy, super bomb,
 * level progress, boss gauge, hit shake and end text.
 */
public class Player extends AnimatedSprite {
    /**
     * Full energy. The energy bar maps 0..MAX_ENERGY onto 0..24 pixels.
     */
    public static int MAX_ENERGY = 700;
    public static int MAX_WEAPON_LEVEL = 5;
    /**
     * Shared y coordinate where every effect line converges; the constructor sets it to half the
     * panel height above the canvas bottom.
     */
    public static int baseY = 0;
    /**
     * Vertical offset used for the effect line start points: the low lines begin this far above
     * the canvas bottom, and the side lines begin this far below y 60 to 64.
     */
    public static int bottomMargin = 32;
    public byte moveDirection = 0; // 0: none, 1: up, 2: down, 3: left, 4: right
    /**
     * Set by fire and cleared by draw after one frame of effect lines.
     */
    public boolean effectPending;
    public int score = 0;
    public int energy = MAX_ENERGY;
    public int superBombs = 0;
    /**
     * Countdown for the hit shake; it starts at 4 and is decremented before use, so a shake takes
     * four draws.
     */
    private int frameIndex = 4;
    public boolean gameOver = false;
    /**
     * One-shot flag: draw paints the pickup beam once and then clears it.
     */
    public boolean pickingUp = false;
    public int weaponLevel = 1;
    /**
     * Resting position that the shake offsets are added to; it has to hold the player's position
     * before paused is set.
     */
    public int originX;
    public int originY;
    /**
     * Only indices 0 to 4 are read. While frameIndex counts 3, 2, 1, x moves by -2, 4, -5 and y by
     * -5, 4, -2.
     */
    public byte[] shakeOffsets = new byte[] {3, -5, 4, -2, -3, 2, -1, 4, -3, 2, -1};
    public AnimatedSprite warningLabel = new AnimatedSprite(GameResources.explosionImage, 8);
    public AnimatedSprite ship = new AnimatedSprite(GameResources.handImage, 6);

    public Player() {
        // The panel image is the sprite's image, so width and height below are the panel's size.
        super(GameResources.panelImage, 1);
        // animSpeed serves as the movement step in pixels per advanceFrame.
        animSpeed = 6;
        scale = 0;
        x = GameScreen.displayWidth / 2 - width / 2;
        y = GameScreen.displayHeight / 2 - height / 2;
        // Set here from this instance's height; because it is static, it is shared by every
        // Player.
        baseY = GameScreen.canvasHeight - height / 2;
        ship.currentFrame = 0;
        // Places the ship 50 pixels in from the right and bottom edges of the canvas.
        ship.x = GameScreen.canvasWidth - 50;
        ship.y = GameScreen.canvasHeight - 50;
    }

    /**
     * Clears score, energy, weapon level, super bombs and game over only. Position, movement,
     * pending effects and shake state carry over.
     */
    public void reset() {
        weaponLevel = 1;
        score = 0;
        energy = MAX_ENERGY;
        superBombs = 0;
        gameOver = false;
    }

    /** Moves the player in the current direction and keeps it on screen. */
    public int advanceFrame() {
        // Only one axis moves per tick; a moveDirection of 0 or above 4 leaves the position as it
        // is.
        if (moveDirection == 1) {
            y -= animSpeed;
        } else if (moveDirection == 2) {
            y += animSpeed;
        } else if (moveDirection == 3) {
            x -= animSpeed;
        } else if (moveDirection == 4) {
            x += animSpeed;
        }
        if (x < 0) {
            x = 0;
        } else if (x + width >= GameScreen.displayWidth) {
            // Past the right edge the player steps back by animSpeed instead of snapping: with
            // displayWidth 176, width 40 and x 138, 178 >= 176, so x becomes 132.
            x -= animSpeed;
        }
        if (y < 0) {
            y = 0;
        } else if (y + GameScreen.canvasHeight >= GameScreen.displayHeight) {
            y -= animSpeed;
        }
        return 0;
    }

    /** Draws the player and overlays when paused or animating. */
    public void draw(Graphics g, int offsetX, int offsetY) {
        // One-shot: fire sets effectPending, and each case clears it after a single draw.
        // The lines use screen coordinates, ignore offsetX/offsetY, and all end at (width / 2,
        // baseY). A weaponLevel outside 1 to 5 draws nothing and leaves effectPending set.
        if (effectPending) {
            // Level 1 draws only the low fan, levels 2 and 5 add the side lines, levels 3 to 5 add
            // the bottom fan, and level 3 has no low fan.
            switch (weaponLevel) {
                default:
                    break;
                case 1: {
                    g.setColor(4259648);
                    // Twelve lines fan in from x 0, 2, 3, 4, 5 and 8 and their mirror images from
                    // the right edge, all starting bottomMargin above the canvas bottom.
                    g.drawLine(0, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    effectPending = false;
                    break;
                }
                case 2: {
                    g.setColor(16777024);
                    // Three lines from each side edge start at y 60, 62 and 64 plus bottomMargin,
                    // which is 92 to 96 with the default margin.
                    g.drawLine(0, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 64 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 64 + bottomMargin, width / 2, baseY);
                    g.setColor(4259648);
                    g.drawLine(0, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    effectPending = false;
                    break;
                }
                case 3: {
                    g.setColor(16777024);
                    g.drawLine(0, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 64 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 64 + bottomMargin, width / 2, baseY);
                    g.setColor(12583104);
                    for (int n = 5; n <= 10; ++n) {
                        // Six lines on each side start 5 to 10 pixels from the centre at the
                        // canvas bottom and meet at baseY.
                        g.drawLine(width / 2 - n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    for (int n = 5; n <= 10; ++n) {
                        g.drawLine(width / 2 + n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    effectPending = false;
                    break;
                }
                case 4: {
                    g.setColor(4259648);
                    g.drawLine(0, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.setColor(12583104);
                    for (int n = 5; n <= 10; ++n) {
                        g.drawLine(width / 2 - n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    for (int n = 5; n <= 10; ++n) {
                        g.drawLine(width / 2 + n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    effectPending = false;
                    break;
                }
                case 5: {
                    g.setColor(16777024);
                    g.drawLine(0, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(0, 64 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 60 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 62 + bottomMargin, width / 2, baseY);
                    g.drawLine(width, 64 + bottomMargin, width / 2, baseY);
                    g.setColor(4259648);
                    g.drawLine(0, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 8, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 2, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 5, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 3, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.drawLine(width - 4, GameScreen.canvasHeight - bottomMargin, width / 2, baseY);
                    g.setColor(12583104);
                    for (int n = 5; n <= 10; ++n) {
                        g.drawLine(width / 2 - n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    for (int n = 5; n <= 10; ++n) {
                        g.drawLine(width / 2 + n, GameScreen.canvasHeight, width / 2, baseY);
                    }
                    effectPending = false;
                }
            }
        }
        if (pickingUp) {
            g.setColor(9275246);
            // An 8 pixel wide column centred on the panel runs from baseY to the canvas bottom; it
            // is painted before the panel image, which covers any part that overlaps.
            g.fillRect(image.getWidth() / 2 - 4, baseY, 8, GameScreen.canvasHeight - baseY);
            pickingUp = false;
            g.setColor(16777215);
        }
        // The panel is drawn after the effect lines, over any that it overlaps.
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(16711680);
        g.setFont(GameScreen.boldFont);
        String s = String.valueOf(score);
        // Right-aligns the score so its text ends at x 39.
        g.drawString(s, 40 - GameScreen.boldFont.stringWidth(s) - 1, 44, Graphics.TOP | Graphics.LEFT);
        g.setFont(GameScreen.smallFont);
        // 466 and 233 are literal thirds of 700, so they do not follow a changed MAX_ENERGY.
        if (energy > 466) {
            g.setColor(40470);
        } else if (energy <= 466 && energy >= 233) {
            g.setColor(16777024);
        } else {
            g.setColor(16711680);
        }
        // The bar grows upward from y 168. For example, energy 350 gives 350 * 24 / 700 = 12,
        // which fills y 156 to 167.
        int energyHeight = energy * 24 / MAX_ENERGY;
        g.fillRect(58, 168 - energyHeight, 8, energyHeight);
        g.setColor(0);
        // Super bomb indicator: a red box with a light-red core while superBombs is positive.
        if (superBombs > 0) {
            g.setColor(16711680);
            g.fillRect(147, 136, 28, 5);
            g.setColor(16744576);
            g.fillRect(148, 137, 26, 3);
            g.setColor(0);
        }
        g.setColor(4210943);
        // The progress bar is at most 18 pixels and grows upward from y 69: readPos 50 over a span
        // of 100 gives 9. levelData.length must exceed dataStart, or the division throws
        // ArithmeticException.
        int progressHeight = LevelManager.readPos * 18 / (LevelManager.levelData.length - LevelManager.dataStart);
        g.fillRect(162, 69 - progressHeight, 8, progressHeight);
        g.setColor(0);
        if (LevelManager.hasBoss) {
            // bossSoundPlayed latches, so the boss sound plays once. It is set even when sound is
            // off or playback throws.
            if (!LevelManager.bossSoundPlayed) {
                if (GameScreen.soundEnabled) {
                    try {
                        GameScreen.stopSounds();
                        GameScreen.boss.play(1);
                    } catch (Exception ex) {
                    }
                }
                LevelManager.bossSoundPlayed = true;
            }
            g.setColor(16777024);
            // Gauge of at most 54 pixels: hitPoints 30 with bossMaxHitPoints 60 gives 27. A
            // bossMaxHitPoints of 0 throws ArithmeticException.
            g.fillRect(66, 48, LevelManager.bossSprite.hitPoints * 54 / LevelManager.bossMaxHitPoints, 5);
            g.setColor(0);
        }
        // Hit shake: each draw moves the player by the next offset pair. On the fourth draw
        // frameIndex reaches 0, the origin is restored, paused is cleared and the counter is
        // rewound to 4 for the next hit.
        if (paused && !gameOver) {
            --frameIndex;
            g.setColor(16777215);
            // The position changes during draw, so the shake shows on the following frame, not
            // this one.
            x = originX + shakeOffsets[frameIndex];
            y = originY + shakeOffsets[4 - frameIndex];
            if (frameIndex == 0) {
                x = originX;
                y = originY;
                paused = false;
                frameIndex = 4;
            }
        } else if (gameOver) {
            g.setFont(GameScreen.boldFont);
            g.setColor(16711680);
            // Passing the last level shows a two-line message centred near mid-canvas; otherwise a
            // single game-over line is shown. Each x is half the text width left of centre.
            if (LevelManager.gamelevel > GameScreen.maxLevel) {
                g.drawString(GameResources.getString(GameResources.MISSION), GameScreen.canvasWidth / 2 - GameScreen.boldFont.stringWidth(GameResources.getString(GameResources.MISSION)) / 2, GameScreen.canvasHeight / 2 - 40, Graphics.TOP | Graphics.LEFT);
                g.drawString(GameResources.getString(GameResources.ACCOMPLISHED), GameScreen.canvasWidth / 2 - GameScreen.boldFont.stringWidth(GameResources.getString(GameResources.ACCOMPLISHED)) / 2, GameScreen.canvasHeight / 2 - 20, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(GameResources.getString(GameResources.GAME_OVER) + " !", GameScreen.canvasWidth / 2 - GameScreen.boldFont.stringWidth(GameResources.getString(GameResources.GAME_OVER) + " !") / 2, GameScreen.canvasHeight / 2 - 30, Graphics.TOP | Graphics.LEFT);
                g.setColor(16777215);
            }
        }
    }

    public void fire() {
        // No drawing happens here; the lines appear on the next draw call, chosen by the
        // weaponLevel at that time.
        effectPending = true;
    }
}
