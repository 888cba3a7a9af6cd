/*
 * Runs the play screen on a Nokia full-screen canvas. A nested GameLoop thread repeats a frame:
 * updateEnemies resolves contact between the player and the level's sprites, then paint draws the
 * background, moving stars, sprites, ship and radar into an off-screen buffer and copies it to the
 * screen. Key presses, on the event thread, set the player's direction or call shoot, pickUp and
 * useSpecial, which change hit points, energy, score and level.completed. The two threads share
 * plain fields such as player, level.completed, bannerShown and the static paused flag. Ending a
 * level takes two frames, and zero energy leads to a ResultScreen and a reset to level 1.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas
{
	
	/**
	 * Milliseconds GameLoop sleeps after each frame. While the static paused flag is set it sleeps
	 * four times this instead, which is 120 ms at the default.
	 */
	public static int delay = 30; 
	/**
	 * Set to a per-direction value in keyPressed and cleared to 0 in keyReleased.
	 */
	int moveSpeed = 0;
	/**
	 * paused here is the screen-wide flag, separate from GameLoop.paused. When it is set, paint
	 * draws the legend view instead of sprites and the loop only repaints. toggle flips on every
	 * legend frame, so the icons alternate between two frames.
	 */
	public static boolean soundEnabled = true, music = true, paused = false, toggle = true;
	/**
	 * Taken from the background image size in the constructor.
	 */
	public static int displayWidth, displayHeight;
	// 0 while playing, 1 after game over
	public static byte gameState = 0;
	private GameLoop loop;
	private LevelManager level;
	public Player player;
	/**
	 * Off-screen image of canvasWidth by canvasHeight. All drawing goes here, and paint copies it
	 * to the screen with a single drawImage.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	private BackgroundTile background;
	/**
	 * One generator shared by star placement and the random damage check.
	 */
	public static Random rand = new Random();
	public static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * hudX and hudY are the centre of the radar that paint draws.
	 */
	int hudX = 130, hudY = 23, spacing = 18;
	public static int maxLevel = 10;
	int starCount = 20;
	/**
	 * A star at (-1, -1) is hidden. paint treats it as off-screen and respawns it.
	 */
	int starX[] = new int[starCount];
	int starY[] = new int[starCount];
	Command menuCommand = new Command(GameResources.getString(GameResources.BACK), Command.BACK, 15);
    Game game;
    MainMenu menu;
    /**
     * Set by the fire key and cleared by paint once the fire frame has been drawn, so the flash
     * lasts one frame.
     */
    public boolean showFire = false;
	static Sound shoot, coin, boss;
	/**
	 * The buffer is sized from the static canvasWidth and canvasHeight, so those must hold their
	 * values before construction. The loop thread is not started here; startLoop does that.
	 */
	public GameScreen(Game m, MainMenu menu) {
		game = m;
		this.menu = menu;
		buffer = Image.createImage(canvasWidth, canvasHeight);		
		bufferGraphics = buffer.getGraphics();
		background = new BackgroundTile(GameResources.backgroundImage);
		displayWidth = GameResources.backgroundImage.getWidth();
		displayHeight = GameResources.backgroundImage.getHeight();
		player = new Player();
		level.initLevel();
		level.loadLevel(level.gamelevel);
		level.parseLevelObjects();
		initStars();
		loadSounds();
	}

	/**
	 * Every caller wraps this in try, so a failure here only skips that effect. It is called
	 * before each play, so a new effect cuts off one still sounding.
	 */
	public static void stopSounds() {
		shoot.stop();
		coin.stop();
		boss.stop();
	}
	/**
	 * Reads three fixed-length tone sequences from classpath resources into byte arrays and builds
	 * one Sound per array. Any exception ends loading silently.
	 */
	public static void loadSounds() {
		try {
			InputStream stream;
			byte[] audioData;
			// The object exists only to supply a Class for getResourceAsStream. The leading slash
			// resolves each path from the classpath root.
			Object owner = new Object();
			stream = (owner).getClass().getResourceAsStream("/sexp.ott");
			audioData = new byte[21];
			stream.read(audioData, 0, audioData.length);
			stream.close();
			shoot = new Sound(audioData, Sound.FORMAT_TONE);
			shoot.init(audioData, Sound.FORMAT_TONE);

			stream = (owner).getClass().getResourceAsStream("/sbon.ott");
			audioData = new byte[17];
			stream.read(audioData, 0, audioData.length);
			stream.close();
			coin = new Sound(audioData, Sound.FORMAT_TONE);
			coin.init(audioData, Sound.FORMAT_TONE);

			stream = (owner).getClass().getResourceAsStream("/sbos.ott");
			audioData = new byte[21];
			stream.read(audioData, 0, audioData.length);
			stream.close();
			boss = new Sound(audioData, Sound.FORMAT_TONE);
			boss.init(audioData, Sound.FORMAT_TONE);
			stream = null;
			audioData = null;
		}
		catch(Exception e) {}
	}
	/**
	 * About 69 of every 100 stars are placed near the centre; the rest are hidden at (-1, -1),
	 * because abs(nextInt()) % 100 must be 31..99. rand.nextInt() % 40 gives -39..39, since Java's
	 * remainder keeps the dividend's sign. On the 176 by 208 canvas that puts x in 49..127 and y
	 * in 65..143.
	 */
	public void initStars()
	{
		for(int count = 0; count < starCount; count++)
		{
			if(Math.abs(rand.nextInt()) % 100 > 30)
			{
				starX[count] = (canvasWidth / 2) + (rand.nextInt() % 40);
				starY[count] = (canvasHeight / 2) + (rand.nextInt() % 40);
			}
			else
			{
				starX[count] = -1;
				starY[count] = -1;
			}
		}
	}
	/**
	 * Each call creates and starts a fresh thread and replaces the reference in loop.
	 */
	public void startLoop()
	{
		loop = new GameLoop(this);
		loop.paused = false;
		loop.start();
	}
	
	/**
	 * Only sets the flag. The loop finishes its current pass and blocks at its next check.
	 */
	public void pauseLoop()
	{
		loop.pause();
	}
	
	/**
	 * Clears the flag and notifies, which ends the loop's wait.
	 */
	public void resumeLoop()
	{
		loop.wakeUp();
	}
	
	public void restartLevel()
	{
		level.reset();
		level.loadLevel(level.gamelevel);
		
		player.reset();
	}
	
	/**
	 * The platform calls this when the canvas leaves the screen. During play it parks the loop and
	 * shows the menu. After game over (gameState 1) it does nothing, so the result screen stays.
	 */
	protected void hideNotify()
	{
		if(gameState == 0)
		{
			loop.pause();
			game.display.setCurrent(menu);
		}
	}
	
	/**
	 * Called from GameLoop.run on the loop thread, so the pause and wakeUp around it never make
	 * that thread wait; the flag ends up cleared. Passing maxLevel or a failed load sets energy to
	 * -1, which triggers the loop's game-over branch. For example, finishing level 10 makes
	 * gamelevel 11 and ends the game.
	 */
	public void nextLevel()
	{
		loop.pause();
		level.reset();
		level.gamelevel++;
		if(level.gamelevel <= maxLevel)
		{
			if(!level.loadLevel(level.gamelevel))
				player.energy = -1;
		}
		else
			player.energy = -1;
		// Clearing both flags makes the next completion wait for its own banner again.
		bannerShown = false;
		level.completed = false;
		loop.wakeUp();
	}
	
	/**
	 * Runs once per loop pass while the level is not completed. Each unpaused sprite that overlaps
	 * the player's box applies an effect chosen by its mode. REVERSE and STOP sprites may randomly
	 * drain energy. Sprites with scale 0 act as pickups or hazards and are then paused.
	 */
	public void updateEnemies()
	{
		// direction: 0 none, 1 up, 2 down, 3 left, 4 right
		if(player.moveDirection != 0)
			player.advanceFrame();

		boolean move = false;
		try {
			level.parseLevelObjects();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for(int count = level.objects.size() - 1; count >= 0; count--)
		{
			// This test runs for every sprite. When a hazard pauses the player mid-loop, the
			// remaining sprites are skipped for this pass.
			if(!player.paused && !level.completed)
			{
				AnimatedSprite temp =(AnimatedSprite)level.objects.elementAt(count);
				temp.advanceFrame();
				// The player's box is offset from the world origin by (50, 40) and is 86 by 108 on
				// the 176 by 208 canvas.
				if(!temp.paused && (temp.intersects(player.x + 50, player.y + 40, (canvasWidth - 90), (canvasHeight - 100))))
				{
					if(temp.mode == AnimatedSprite.MODE_REVERSE || temp.mode == AnimatedSprite.MODE_STOP)
					{
						// Damage is applied only when a random int divided by tileSize is below
						// tileSize minus scale; negative ints always pass, so about half of all
						// contacts or more deal damage.
						if((rand.nextInt() / LevelManager.tileSize) < (LevelManager.tileSize - temp.scale))
						{
							// A STOP sprite drains a tenth of its step, rounded down: a step of 25
							// costs 2 energy, while a REVERSE sprite with step 25 costs 25.
							if(temp.mode == AnimatedSprite.MODE_STOP)
								player.energy -= (temp.step / 10);
							else	
								player.energy -= temp.step;
						}
					}
					// Scale 0 marks a one-use object. Whatever branch runs, it is paused at the
					// end so it acts only once.
					if(temp.scale == 0)
					{
						if(temp.mode == AnimatedSprite.MODE_ONCE)
						{
							player.energy = Player.MAX_ENERGY;
							// The last frame is left showing as the collected state.
							temp.currentFrame = temp.frameCount - 1;
							if(soundEnabled)
							{
								try {
									stopSounds();
									coin.play(1);
								}
								catch (Exception e) {
								}
							}
						}
						else if(temp.mode == AnimatedSprite.MODE_LOOP)
						{
							// Super bombs never exceed 1 through this pickup.
							if(player.superBombs < 1)
								player.superBombs++;
							temp.currentFrame = temp.frameCount - 1;
							if(soundEnabled)
							{
								try {
									stopSounds();
									coin.play(1);
								}
								catch (Exception e) {
								}
							}
						}					
						else if(temp.mode == AnimatedSprite.MODE_PING_PONG)
						{
							// The weapon level rises by one and is clamped at
							// Player.MAX_WEAPON_LEVEL.
							player.weaponLevel++;
							if(player.weaponLevel > Player.MAX_WEAPON_LEVEL)
								player.weaponLevel = Player.MAX_WEAPON_LEVEL;
							temp.currentFrame = temp.frameCount - 1;
							if(soundEnabled)
							{
								try {
									stopSounds();
									coin.play(1);
								}
								catch (Exception e) {
								}
							}
						}
						else
						{
							// Any other scale-0 object is a hazard. It records where the player
							// stopped, freezes the player and costs 20 energy, flagging game over
							// at 0 or below.
							player.originX = player.x;
							player.originY = player.y;
							player.paused = true;
							player.energy -= 20;
							if(player.energy <= 0)
								player.gameOver = true;
						}
						temp.paused = true;
					}
				}
				else
				{
					// A scale-0 sprite that is paused or not touching the player is paused on its
					// last frame. Such a sprite therefore acts only in a pass where it overlaps
					// the box.
					if(temp.scale == 0)
					{
						temp.paused = true;
						temp.currentFrame = temp.frameCount - 1;
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread when the loop calls repaint and serviceRepaints. The g parameter is
	 * used only for one setFont and the final copy of the buffer.
	 */
	public void paint(Graphics g) {		
		// Draw background
		background.draw(bufferGraphics, player.x, player.y);
		
		// Draw stars
		for(int count = 0; count < starCount; count++)
		{
			// The bounds test also catches hidden stars at -1, so they get a new chance to appear
			// each frame.
			if((starX[count] > canvasWidth) || (starX[count] < 0) || (starY[count] < 0) || (starY[count] > canvasHeight))
			{
				if(Math.abs(rand.nextInt()) % 100 > 30)
				{
					// New stars enter from the side the player is heading toward. Moving up puts y
					// in 0..39. Moving down gives 169..247, and moving right gives x in 137..215.
					// Stars that land past the edge are respawned on the next frame.
					if(player.moveDirection == 1)
					{
						starX[count] = (canvasWidth / 2) + (rand.nextInt() % 40);
						starY[count] = Math.abs(0 + (rand.nextInt() % 40));
					} else if(player.moveDirection == 2)
					{
						starX[count] = (canvasWidth / 2) + (rand.nextInt() % 40);
						starY[count] = (canvasHeight + (rand.nextInt() % 40));
					}
					else if(player.moveDirection == 3)
					{
						starX[count] = Math.abs(0 + (rand.nextInt() % 40));
						starY[count] = (canvasHeight / 2) + (rand.nextInt() % 40);
					}
					else if(player.moveDirection == 4)
					{
						starX[count] = (canvasWidth + (rand.nextInt() % 40));
						starY[count] = (canvasHeight / 2) + (rand.nextInt() % 40);
					} 
					else
					{	 
						starX[count] = (canvasWidth / 2) + (rand.nextInt() % 40);
						starY[count] = (canvasHeight / 2) + (rand.nextInt() % 40);
					}
				}
				else
				{
					starX[count] = -1;
					starY[count] = -1;
				}
			}
			bufferGraphics.setColor(0xffffff);
			bufferGraphics.fillRect(starX[count], starY[count], 2, 2);
			// Each star moves 3 pixels away from the centre per axis, shifted by 6 against the
			// direction of travel. Moving right (xInc -6), a star right of centre moves 3 - 6 = -3
			// and one left of centre moves -(3 + 6) = -9, so the field flows left.
			int xInc = 0, yInc = 0;
			if(player.moveDirection == 1)
			{
				yInc = 6;
			} else if(player.moveDirection == 2)
			{
				yInc = -6;
			}
			else if(player.moveDirection == 3)
			{
				xInc = 6;
			}
			else if(player.moveDirection == 4)
			{
				xInc = -6;
			}
			if(starX[count] > (canvasWidth / 2))
				starX[count] += (3 + xInc);
			else
				starX[count] -= (3 - xInc);
			if(starY[count] > (canvasHeight / 2))
				starY[count] += (3 + yInc);
			else
				starY[count] -= (3 - yInc);
		}
		// Setting bannerShown here, after the banner has been drawn once, is what allows GameLoop
		// to call nextLevel.
		if(level.completed)
		{
			bufferGraphics.setFont(boldFont);
			bufferGraphics.setColor(0xff0000);
			// Each line is centred by subtracting half its width from the centre. The two lines
			// sit 40 and 20 pixels above mid-height, at y 64 and 84.
			bufferGraphics.drawString(GameResources.getString(GameResources.LEVEL).toUpperCase() + " " + level.gamelevel, (canvasWidth / 2) - (boldFont.stringWidth(GameResources.getString(GameResources.LEVEL).toUpperCase() + " " + level.gamelevel) / 2), (canvasHeight / 2) - 40, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.COMPLETED), (canvasWidth / 2) - (boldFont.stringWidth(GameResources.getString(GameResources.COMPLETED)) / 2), (canvasHeight / 2) - 20, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setColor(0xffffff);
			g.setFont(smallFont);
			bannerShown = true;
		}
		// While not paused, the frame shows sprites, the ship and the radar. While paused, it
		// shows a legend of the pickups and labels.
		if(!paused)
		{
			// Draw all level objects
			for(int count = level.objects.size() - 1; count >= 0; count--)
			{
				((AnimatedSprite)(level.objects.elementAt(count))).draw(bufferGraphics, player.x, player.y);
			}
	
			// Draw player sprite
			player.draw(bufferGraphics, 0, 0);
	
			// Draw ship frame for the current direction
			if(player.moveDirection == 1)
			{
				// Frame index by direction: up 1, down 2, right 3, left 4, idle 0.
				player.ship.currentFrame = 1;
				player.ship.draw(bufferGraphics, 0, 0);
			}
			else if(player.moveDirection == 2)
			{
				player.ship.currentFrame = 2;
				player.ship.draw(bufferGraphics, 0, 0);
			}
			else if(player.moveDirection == 3)
			{
				player.ship.currentFrame = 4;
				player.ship.draw(bufferGraphics, 0, 0);
			}
			else if(player.moveDirection == 4)
			{
				player.ship.currentFrame = 3;
				player.ship.draw(bufferGraphics, 0, 0);
			}
			else
			{
				player.ship.currentFrame = 0;
				player.ship.draw(bufferGraphics, 0, 0);				
			}
			if(showFire)
			{
				// Frame 5 is drawn over the direction frame as the firing overlay.
				player.ship.currentFrame = 5;
				player.ship.draw(bufferGraphics, 0, 0);
				showFire = false;
			}
			
			// Draw radar dots
			bufferGraphics.setColor(0x0000ff);
			for(int count = level.objects.size() - 1; count >= 0; count--)
			{
				AnimatedSprite temp = (AnimatedSprite)level.objects.elementAt(count);
				{
					int xSize = 2, ySize = 2;
					if(temp.mode == AnimatedSprite.MODE_REVERSE)
					{
						bufferGraphics.setColor(0xff0000);
					}
					else if(temp.mode == AnimatedSprite.MODE_NONE)
					{
						bufferGraphics.setColor(0xff4040);
					}
					else if((temp.mode == AnimatedSprite.MODE_ONCE) || (temp.mode == AnimatedSprite.MODE_LOOP) || (temp.mode == AnimatedSprite.MODE_PING_PONG))
					{
						bufferGraphics.setColor(0xffff40);
					}
					else if(temp.mode == AnimatedSprite.MODE_STOP)
					{
						bufferGraphics.setColor(0x00ff00);
						xSize = 3;
						ySize = 3;						
					}
					int pX = player.x;
					int pY = player.y;
					// The offset between sprite and player centres is divided by 10 and added to
					// the radar centre. It is then clamped to hudX - 17 .. hudX + 16 and hudY ±
					// 17. A sprite 300 pixels to the right gives 130 + 30 = 160, clamped to 146.
					int aX = hudX + ((temp.x + (temp.width/2)) - (pX + (player.width/2)))/10;
					int aY = hudY + ((temp.y + (temp.height/2)) - (pY + (player.height/2)))/10;
					if(aX > (hudX + 16))
						aX = hudX + 16;
					if(aY > (hudY + 17))
						aY = hudY + 17;
					if(aX < (hudX - 17))
						aX = hudX - 17;
					if(aY < (hudY - 17))
						aY = hudY - 17;
					bufferGraphics.fillRect(aX, aY, xSize, ySize);	
				}			
			}
		}
		else
		{
			player.draw(bufferGraphics, 0, 0);
			// The legend sprites are rebuilt on every paused frame. All three share the index from
			// toggle, so they blink together.
			AnimatedSprite ani = new MenuSprite(GameResources.bonusEnergyImage, 40, 52, 200, AnimatedSprite.MODE_ONCE);
			int index = 0;
			if (toggle) {
				index = 0;
				toggle = false;
			} else {
				index = 1;
				toggle = true;
			}
			ani.currentFrame = index;
			ani.draw(bufferGraphics, 0, 0);
			ani = new MenuSprite(GameResources.bonusWeaponImage, 45, 75, 200, AnimatedSprite.MODE_PING_PONG);
			ani.currentFrame = index;
			ani.draw(bufferGraphics, 0, 0);
			ani = new MenuSprite(GameResources.bonusSuperBombImage, 40, 105, 200, AnimatedSprite.MODE_LOOP);
			ani.currentFrame = index;
			ani.draw(bufferGraphics, 0, 0);
			
			// Fixed coordinates laid out for the 176 by 208 canvas.
			bufferGraphics.setColor(0x4040ff);
			bufferGraphics.fillRect(162, 49, 8, 20);
			bufferGraphics.setColor(0xff0000);
			bufferGraphics.fillRect(147, 136, 28, 5);
			bufferGraphics.setColor(0xff8080);
			bufferGraphics.fillRect(148, 137, 26, 3);
			bufferGraphics.setColor(0xff0000);
			bufferGraphics.setFont(smallFont);
			bufferGraphics.drawString(GameResources.getString(GameResources.ENERGY), 70, 57, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.WEAPON), 75, 82, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.SUPER_BOMB), 70, 107, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.ENERGY), 73, 162, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.LEVEL), (canvasWidth - smallFont.stringWidth(GameResources.getString(GameResources.LEVEL)) - 2), 32, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawString(GameResources.getString(GameResources.SUPER_BOMB), (canvasWidth - smallFont.stringWidth(GameResources.getString(GameResources.SUPER_BOMB)) - 2), 147, Graphics.TOP | Graphics.LEFT);
		}
		// One copy of the finished buffer reaches the screen.
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Hits only the first unpaused sprite, in list order, whose area contains the shot point, and
	 * then stops. The shoot sound plays only on a kill.
	 */
	private void shoot()
	{
		if(!player.paused && !level.completed)
		{
			try
			{
				for(int count = 0; count < level.objects.size(); count++)
				{
					AnimatedSprite temp = (AnimatedSprite)level.objects.elementAt(count);
					if(!temp.paused)
					{
						// The shot tests a single point: the horizontal centre of the screen, at
						// Player.baseY below the player origin.
						if(temp.containsPoint(player.x + (canvasWidth / 2), player.y + Player.baseY))
						{
							// Each shot removes weaponLevel hit points.
							temp.hitPoints -= player.weaponLevel;
							if(temp.hitPoints <= 0)
							{
								temp.paused = true;
								temp.resetExplosion();
								player.score += temp.step;
								// Killing a STOP sprite completes the level. That starts the
								// banner-then-nextLevel sequence in GameLoop.
								if(temp.mode == AnimatedSprite.MODE_STOP)
									level.completed = true;
								if(soundEnabled)
								{
									try {
										stopSounds();
										shoot.play(1);
									}
									catch (Exception e) {
									}
								}
							}
							break;
						}
					}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * Uses the same point as shoot but reacts only to the three pickup modes. It has no break, so
	 * every pickup covering the point is collected, each with its own sound.
	 */
	private void pickUp()
	{
		if(!player.paused && !level.completed)
		{
			try
			{
				for(int count = 0; count < level.objects.size(); count++)
				{
					AnimatedSprite temp = (AnimatedSprite)level.objects.elementAt(count);
					if(!temp.paused)
						if((temp.mode == AnimatedSprite.MODE_ONCE) || (temp.mode == AnimatedSprite.MODE_LOOP) || (temp.mode == AnimatedSprite.MODE_PING_PONG))
						{
							if(temp.containsPoint(player.x + (canvasWidth / 2), player.y + Player.baseY))
							{
								if(temp.mode == AnimatedSprite.MODE_ONCE)
								{
									player.energy = Player.MAX_ENERGY;
									temp.currentFrame = temp.frameCount - 1;
									temp.paused = true;
								}
								else if(temp.mode == AnimatedSprite.MODE_LOOP)
								{
									if(player.superBombs < 1)
										player.superBombs++;
									temp.currentFrame = temp.frameCount - 1;
									temp.paused = true;
								}					
								else if(temp.mode == AnimatedSprite.MODE_PING_PONG)
								{
									player.weaponLevel++;
									if(player.weaponLevel > Player.MAX_WEAPON_LEVEL)
										player.weaponLevel = Player.MAX_WEAPON_LEVEL;
									temp.currentFrame = temp.frameCount - 1;
									temp.paused = true;
								}
								if(soundEnabled)
								{
									try {
										stopSounds();
										coin.play(1);
									}
									catch (Exception e) {
									}
								}								
							}
						}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * Affects every unpaused REVERSE, NONE or STOP sprite in the level, wherever it is. A STOP
	 * sprite's hit points are halved with integer division, so 7 becomes 3 and 1 becomes 0, which
	 * kills it.
	 */
	public void useSpecial()
	{
		if(!player.paused && player.superBombs > 0 && !level.completed)
		{
			for(int count = 0; count < level.objects.size(); count++)
			{
				AnimatedSprite temp = (AnimatedSprite)level.objects.elementAt(count);
				if(!temp.paused)
					if((temp.mode == AnimatedSprite.MODE_REVERSE) || (temp.mode == AnimatedSprite.MODE_NONE) || (temp.mode == AnimatedSprite.MODE_STOP))
					{
						if(temp.mode == AnimatedSprite.MODE_STOP)
						{
							temp.hitPoints /= 2;
							if(temp.hitPoints <= 0)
							{
								temp.paused = true;
								temp.resetExplosion();
								player.score += temp.step;
								level.completed = true;
							}
						}
						else
						{
							temp.paused = true;
							temp.resetExplosion();
							player.score += temp.step;
						}					
						if(soundEnabled)
						{
							try {
								stopSounds();
								shoot.play(1);
							}
							catch (Exception e) {
							}
						}
					}
			}
			// One bomb is spent per use, even when no sprite qualified.
			player.superBombs--;
		}
	}
	
	/**
	 * Runs on the event thread while GameLoop runs, so the fields it writes are read by the loop
	 * concurrently. Keys -1 to -4 pair with number keys 2, 8, 4 and 6 as up, down, left and right.
	 */
	public void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
			case -7:
			case -6:
				// Clearing the screen-wide flag ends the loop's idle repaint cycle, and pause then
				// parks the loop for the menu.
				paused = false;
				loop.pause();
				menu.state = 1;
				game.display.setCurrent(menu);
				break;
			case -5:
			// 8 is also accepted as fire.
			case 8:
			case KEY_NUM5:
				moveSpeed = 8;
				player.fire();
				shoot();
				showFire = true;
				break;
			case -4:
			case KEY_NUM6:
				moveSpeed = 5;
				player.moveDirection = 4;
				break;
			case -3:
			case KEY_NUM4:
				moveSpeed = 2;
				player.moveDirection = 3;
				break;
			case -2:
			case KEY_NUM8:
				moveSpeed = 6;
				player.moveDirection = 2;
				break;
			case -1:
			case KEY_NUM2:
				moveSpeed = 1;
				player.moveDirection = 1;
				break;
			case KEY_NUM3:
				useSpecial();
				break;
			case KEY_NUM7:
				// The flag is set before pickUp runs.
				player.pickingUp = true;
				pickUp();
				break;
			default:
				break;
		}
	}
	
	protected void keyReleased(int keyCode)
	{
		// Direction 0 means no movement, so updateEnemies skips player.advanceFrame.
		player.moveDirection = 0;
		moveSpeed = 0;
	}
	
	/**
	 * Written by paint on the UI thread, and read and cleared on the loop thread.
	 */
	public boolean bannerShown = false;
	
	/**
	 * The buffer, star placement, banner and hit box are all laid out from these.
	 */
	public static int canvasWidth = 176;
	public static int canvasHeight = 208;
	
	/**
	 * The thread that drives each frame. It shares the screen's fields with the event thread.
	 */
	public static class GameLoop extends Thread
	{
		private final GameScreen screen;
		/**
		 * Guarded by this thread's monitor in run, pause and wakeUp.
		 */
		boolean paused;
		
		public GameLoop(GameScreen s)
		{
			screen = s;
		}
		
		/**
		 * Loops forever. Each pass waits while paused, clamps a negative score to 0, updates and
		 * repaints, and sleeps. It then advances the level, idles while the game is paused, and
		 * handles game over.
		 */
		public void run()
		{
			while(true)
			{
				// Passes are skipped at once while energy is at or below zero.
				if(screen.player.energy <= 0)
					continue;
				synchronized (this)
				{
					// Re-checks the flag after each wake-up, so only wakeUp's cleared flag lets
					// the loop continue.
					while(paused)
					{
						try
						{
							wait();
						}
						catch (InterruptedException ex)
						{}
					}
				}
				if(screen.player.score < 0)
					screen.player.score = 0;
				if(!screen.level.completed)
				{
					screen.updateEnemies();
				}
				screen.repaint();
				// serviceRepaints blocks until paint has run. The next updateEnemies from this
				// thread therefore never overlaps that paint.
				screen.serviceRepaints();			
				try {
					Thread.sleep(delay);
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Level advance needs two ticks: the kill sets level.completed, the next paint shows
				// the banner and sets bannerShown, then this tick calls nextLevel.
				if(screen.level.completed)
				{
					if(screen.bannerShown)
					{
						screen.nextLevel();
						try {
							Thread.sleep(2000);
						} catch(Exception e) {}
					}			
				}
				// While paused, the loop only repaints every 4 * delay ms. Each repaint flips
				// toggle, so the legend blinks.
				while(GameScreen.paused)
				{
					screen.repaint();
					screen.serviceRepaints();
					try {
						Thread.sleep(4 * delay);
					} catch(Exception e) {}
				}
				// Game over: one last frame is drawn and the loop is marked paused, which takes
				// effect at its next wait. After two seconds the result type is chosen by
				// canQualify, the menu switches to offering play, the game resets to level 1, and
				// the result screen is shown.
				if(screen.player.energy <= 0)
				{
					screen.player.gameOver = true;
					screen.repaint();
					screen.serviceRepaints();
					screen.loop.pause();
					try {
						Thread.sleep(2000);
					} catch (Exception e1) {}
					ResultScreen result;
					if(ResultScreen.canQualify(screen.player.score))
						result = new ResultScreen(screen.game, screen.menu, GameResources.getString(GameResources.TOP_SCORE), 0, screen.player.score);
					else
						result = new ResultScreen(screen.game, screen.menu, GameResources.getString(GameResources.GAME_OVER), 1, screen.player.score);
					// Setting gameState to 1 stops hideNotify from redirecting to the menu when
					// the result screen takes over.
					gameState = 1;
					screen.menu.firstTime = true;
					screen.menu.addCommand(screen.menu.playCommand);
					screen.menu.removeCommand(screen.menu.resumeCommand);
					screen.menu.removeCommand(screen.menu.restartCommand);
					screen.level.gamelevel = 1;
					screen.restartLevel();
					screen.game.display.setCurrent(result);
				}
			}
		}
		
		/**
		 * Both hold the loop's monitor, so the loop sees the flag on its next check.
		 */
		public synchronized void wakeUp()
		{
			// Set and notified under the same monitor the loop waits on, so the waiting thread
			// sees the cleared flag when it wakes.
			paused = false;
			notify();
		}
		
		public synchronized void pause()
		{
			paused = true;
		}
	}
}
