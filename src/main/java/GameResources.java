/*
 * Holds the game's shared static resources: label strings looked up by the byte constants, and
 * images loaded once when the class initializes. The static block loads each picture from the
 * application's resources. It also builds a 360x360 background by tiling one tile image six times
 * in each direction. Other classes read these fields directly, for example
 * AnimatedSprite.resetExplosion takes explosionImage. unloadEnemyImages clears the enemy and boss
 * images, and nothing here loads them again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameResources {
    /**
     * Version text shown in the menu's About alert.
     */
    public static String VERSION = "1.6";
    
    // strings ------------------------------------------------------------------    
    public static byte
    ABOUT=0,RESUME=1,RESTART=2,HISCORES=3,HELP=4,SOUND_LABEL=5,VIBRA_LABEL=6,
    QUIT=7,PLAY=8,INSTRUCTIONS=9,LEVEL=10,LOADING=11,
    SAVE=12,CANCEL=13,CONTINUE=14,SCORE_LABEL=15,NAME_LABEL=16,
    SCORE_PROMPT=17,TOP_SCORE=18,GAME_OVER=19,ERROR=20,LICENCE_EXPIRED=21,
    COMPLETED=22,ON=23,OFF=24,OK=25,OPTIONS=26,TITLE=27,
    BACK=28,CONTROLS=29,ENERGY=30,WEAPON=31,
    SUPER_BOMB=32,MISSION=33,ACCOMPLISHED=34, NO_SCORES=35;
    
    /**
     * The order of this array must match the byte constants above, because getString indexes it
     * directly; for example OK is 25, and "ok" is the 26th entry.
     */
    private static String[] labels = {
    "About","Resume","Restart","Hiscores","Help","Sound: ","Vibra: ",
    "Quit","Play","By using your NAVI keys (or keys 2, 4, 6 and 8) navigate your ship through space. With FIRE (or key 5) you are destroying enemy ships and asteroids. You pick bonuses by pressing key 7 or by flying over them. Super bomb (if available) is accessed through key 3. LEFT SOFTKEY or RIGHT SOFTKEY - back to menu.","Level","Loading...","Save",
    "Cancel","Continue","Score: ","Name:","your score ... ",
    "Top score","GAME OVER","Error","Licence has expired. Please download the game again.","COMPLETED !",
    "on","off","ok","Options","Battle for Titan","Back","Controls","Energy","Weapon",
    "Super bomb","MISSION","ACCOMPLISHED !", "no scores"    
    };    
    //--------------------------------------------------------------------------
        
    public static Image explosionImage,backgroundImage,spareImage,panelImage,asteroidImage,
                        handImage,enemyImage1=null,enemyImage2=null,
                        enemyImage3 = null,enemyImage4 = null,enemyImage5 = null,
                        enemyImage6 = null,enemyImage7 = null,enemyImage8 = null,
                        enemyImage9 = null,enemyImage10 = null,bossImage = null,
                        bonusEnergyImage,bonusSuperBombImage,bonusWeaponImage;
                        
	static {
        // A failing createImage throws IOException, and the catch only prints it. Images after the
        // failing one then stay null, and class initialization still completes.
        try {
            explosionImage = Image.createImage("/ex.png");
            Image backTileImg = Image.createImage("/bgt.png");
            // A mutable image is created so that its Graphics can be drawn on to compose the tiled
            // background.
            backgroundImage = Image.createImage(360,360);
            Graphics graphics = backgroundImage.getGraphics();    
            // The tiles are placed 60 pixels apart, so six rows and six columns reach 360. The
            // inner loop resets x to 0 for each row, and y advances after each row.
            for (int i=0,y=0;i<6;i++) {
                for (int j=0,x=0;j<6;j++){
                    graphics.drawImage(backTileImg, x, y, Graphics.TOP | Graphics.LEFT );
                    x += 60;
                }
                y += 60;
            }  
            asteroidImage  = Image.createImage("/a.png");          
            bonusEnergyImage = Image.createImage("/be.png");
            bonusSuperBombImage = Image.createImage("/bs.png");
            bonusWeaponImage = Image.createImage("/bw.png");
            panelImage = Image.createImage("/cp.png");
            
            enemyImage1 = Image.createImage("/e1.png");
            enemyImage2 = Image.createImage("/e2.png");
            enemyImage3 = Image.createImage("/e3.png");
            enemyImage4 = Image.createImage("/e4.png");
            enemyImage5 = Image.createImage("/e5.png");
            enemyImage6 = Image.createImage("/e6.png");
            enemyImage7 = Image.createImage("/e7.png");
            enemyImage8 = Image.createImage("/e8.png");
            enemyImage9 = Image.createImage("/e9.png");
            enemyImage10 = Image.createImage("/e10.png");
            bossImage = Image.createImage("/b1.png");            
            handImage = Image.createImage("/hand.png");         
            // Asks the VM to collect garbage after the loading burst; the call is only a hint.
            System.gc();
            
        } catch (IOException e) { e.printStackTrace(); }
	}
    
    /**
     * There is no range check: an index outside 0..35 throws ArrayIndexOutOfBoundsException.
     */
    public static String getString(int index) {
        return labels[index];
    }
    
    /**
     * Releases the enemy and boss images. Nothing here reloads them, so any code that reads them
     * afterwards gets null.
     */
    public static void unloadEnemyImages() {
            enemyImage1 = null;
            enemyImage2 = null;
            enemyImage3 = null;
            enemyImage4 = null;
            enemyImage5 = null;
            enemyImage6 = null;
            enemyImage7 = null;
            enemyImage8 = null;
            enemyImage9 = null;
            enemyImage10 = null;
            bossImage = null;
    }
}
