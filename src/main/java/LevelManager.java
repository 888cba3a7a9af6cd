import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// level data: tile count, sprite count, boss image count, then that many
// boss image indices (byte); after that, batches of (type, x, y) object records,
// each batch prefixed by its length in bytes

public class LevelManager
{
	public static String imagePath;
	public static boolean completed = false;
	public static int voidCount = 0;
	public static int readPos = 0;
	public static int frameDelay = 60;
	public static int frameCounter = 0;
	public static int dataStart = 0;
	public static int gamelevel = 1;// the level played; added to a boss's type to get its hit points
	
	public static int tileCount = 1;
	public static int spriteCount = 1;
	public static int nextTileIndex = 0;
	public static int nextSpriteIndex = 0;
					
	public static byte[] levelData;
	public static int tileSize = 400;
	public static Tile[] tiles;
	public static FrameSprite[] sprites;
	public static Pickup energyPickup;
	public static Pickup weaponPickup;
	public static Pickup superBombPickup;
	public static AnimatedTile bossSprite;
	public static boolean hasBoss = false;
	public static boolean bossSoundPlayed = false;
	public static int bossMaxHitPoints = 0;
	static Image tileImage = GameResources.enemyImage1;
	
	/**
	 * objects is a game object list
	 */
	public static Vector objects = new Vector();

	public static void initLevel()
	{
		
		tiles = new Tile[tileCount];
		sprites = new FrameSprite[spriteCount];
		
		for(int i=0; i< tiles.length; i++)
		{
			tiles[i] = new Tile(0,0,400);
		}
		for(int i=0; i< sprites.length; i++)
		{
			sprites[i] = new FrameSprite(GameResources.bonusEnergyImage,0,0,tileSize,2);
		}
		
		energyPickup =  new Pickup(GameResources.bonusEnergyImage,0,0,tileSize, AnimatedSprite.MODE_ONCE);
		weaponPickup =  new Pickup(GameResources.bonusWeaponImage,0,0,tileSize, AnimatedSprite.MODE_PING_PONG);
		superBombPickup =  new Pickup(GameResources.bonusSuperBombImage,0,0,tileSize, AnimatedSprite.MODE_LOOP);
		bossSprite =  new AnimatedTile(GameResources.bossImage,0,0,tileSize, AnimatedSprite.MODE_STOP);
		hasBoss = false;
		bossSoundPlayed = false;
		System.gc();
	}

	/**
	 * loadLevel from resource /l<level>
	 */
	public static boolean loadLevel(int level)
	{
		boolean succeeded = false;
		int size = 0;
		try
		{
			Object o = new Object();
			InputStream input = o.getClass().getResourceAsStream("/l"+String.valueOf(level) );
			DataInputStream dataInputStream = new DataInputStream(input);
			size = dataInputStream.readInt();
			levelData = new byte[size];
			dataInputStream.readFully(levelData, 0, size);
			input.close(); input = null;
			dataInputStream = null;
			o = null;
			System.gc();
			/////////////////////////////////////////
			// SetUP Scene
			/////////////////////////////////////////
			
			/////////////////////
			// 1) read the index in level data to get how many tiles, enemies to create
			/////////////////////
			tileCount = levelData[readPos]; readPos++;
			// The counts are signed bytes; a value of 128 or more comes out negative and the array
			// allocation below throws, making loadLevel return false.
			spriteCount = (levelData[readPos]); readPos++;
			/////////////////////
			// 2) read the boss image index from level data
			/////////////////////
			
			// 2.1) first number is the count
			int bossImageCount = (levelData[readPos]); readPos++;
			// 2.2) the group
			for(int i =0; i< bossImageCount; i++)
			{
			// Only indices 20 to 23 swap the boss image; any other value is consumed and
			// ignored.
			int bossImageIndex = levelData[readPos]; readPos++;
			if(bossImageIndex ==20)
			{
				GameResources.bossImage = Image.createImage("/b1.png"); 
			}
			else if(bossImageIndex ==21)
			{
				GameResources.bossImage = Image.createImage("/b2.png"); 
			}
			else if(bossImageIndex ==22)
			{
				GameResources.bossImage = Image.createImage("/b3.png"); 
			}
			else if(bossImageIndex ==23)
			{
				GameResources.bossImage = Image.createImage("/b4.png"); 
			}
			
			}
			// remember where the object data starts
			dataStart = readPos;
			// fill the tiles array with Tiles
			
			
			tiles = new Tile[tileCount];
			// These arrays are pools reused in a ring, so a level may place more objects than
			// tileCount or spriteCount, and later ones reuse earlier instances.
			sprites = new FrameSprite[spriteCount];
			
			for(int i=0; i< tiles.length; i++)
			{
				tiles[i] = new Tile(0,0,200);
			}
			for(int i=0; i< sprites.length; i++)
			{
				sprites[i] = new FrameSprite(tileImage,0,0,200,2);
			}
			System.gc();
			System.gc();
			succeeded = true;
		}
		catch(Exception e)
		{
			// if it can not read the file
		}
		System.gc();
		return succeeded;
	}
	// call to clear the level
	public static void reset()
	{
		hasBoss = false;
		bossSoundPlayed = false;
		objects.removeAllElements();
		tiles = null;
		sprites = null;
		readPos = 0;
		tileCount = 1;
		spriteCount = 1;
		nextTileIndex = 0;
		nextSpriteIndex = 0;
		frameCounter = 0;
		System.gc();
	}
	
	/**
	 * call to parse the next batch of level objects
	 * @return true when done
	 */
	
	public static boolean parseLevelObjects() {
		boolean done = true;
		// skip frames to control the speed
		if(frameCounter >= frameDelay)// if it has waited
		{
			frameCounter = 0;
			// before trying to read, check if this is the end of data
			if(readPos < levelData.length)
			{
				int batchLength = levelData[readPos];readPos++;
				
				
				// The batch length is in bytes and each record takes three, so a length of 7 reads
				// two records and the spare byte is then read as the next batch length.
				for(int idx =0; idx<batchLength/3; idx++)
				{
					
				byte objectType = levelData[readPos];readPos++;
				int x = levelData[readPos];
				if(x<0)
				{
					// Maps a negative byte to a value above 127; -1 becomes 128 and -128 becomes
					// 255, so coordinates span 0 to 255 before doubling.
					x = 127 - x;
				}
				readPos++;
				int y = levelData[readPos];
				if(y<0)
				{
					y = 127 - y;
				}
				readPos++;
				
				// Doubling gives a placement range of 0 to 510 in steps of 2.
				x= x*2; y = y*2;
				if(objectType ==0)
				{
					// The same Tile may already be in objects from an earlier wrap, so it can be
					// added twice and the earlier placement is moved.
					tiles[nextTileIndex].place(x,y,tileSize);
					objects.addElement(tiles[nextTileIndex]);
					nextTileIndex++;
					if(nextTileIndex>=tileCount)
						nextTileIndex =0;
					
				}
				else if(objectType ==1)
				{
					energyPickup.reset(GameResources.bonusEnergyImage,x,y,tileSize, AnimatedSprite.MODE_ONCE);
					// There is only one energy, super bomb and weapon pickup each, so a later record of
					// the same type moves the one already shown.
					objects.addElement(energyPickup);
				}
				else if(objectType ==2)
				{
					superBombPickup.reset(GameResources.bonusSuperBombImage,x,y,tileSize, AnimatedSprite.MODE_LOOP);
					objects.addElement(superBombPickup);
				}
				else if(objectType ==3)
				{
					weaponPickup.reset(GameResources.bonusWeaponImage,x,y,tileSize, AnimatedSprite.MODE_PING_PONG);
					objects.addElement(weaponPickup);
				}
				
				else if(objectType ==4)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage1, x, y, tileSize, 3);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==5)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage2, x, y, tileSize, 3);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==6)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage3, x, y, tileSize, 3);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==7)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage4, x, y, tileSize, 4);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==8)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage5, x, y, tileSize, 5);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==9)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage6, x, y, tileSize, 5);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==10)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage7, x, y, tileSize, 2);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==11)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage8, x, y, tileSize, 2);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==12)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage9, x, y, tileSize, 2);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				else if(objectType ==13)
				{
					sprites[nextSpriteIndex].spawn(GameResources.enemyImage10, x, y, tileSize, 3);
					objects.addElement(sprites[nextSpriteIndex]);
					nextSpriteIndex++;
					if(nextSpriteIndex >=spriteCount)
						nextSpriteIndex = 0;
					
				}
				
				else if(objectType ==20||
						objectType ==21||
						objectType ==22||
						objectType ==23)
				{
					// The hit points are the type plus gamelevel, so on level 1,
					// type 20 gives 21.
					bossSprite.reset(GameResources.bossImage,x,y,tileSize, objectType + gamelevel);
					objects.addElement(bossSprite);
					hasBoss = true;
					bossMaxHitPoints = bossSprite.hitPoints;
				}
				
				}
				
				
				// Stays false when a batch ends exactly at the end of data only until the check
				// below, so the caller learns it is done on this same call.
				done = false;
				
				if(readPos>= levelData.length)
				{
					done = true;
				}
			}
			else
			{
				done =true;
			}
		}
		else
		{
			// Returns false while waiting, so a batch is parsed only once every frameDelay + 1
			// calls.
			frameCounter++;
			done = false;
		}
		
		return done;
	}
	
	// end class
}
