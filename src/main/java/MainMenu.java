/*
 * Acts as the game's main menu Form, showing the title, an optional intro image and command
 * buttons. setState adds the command set for a state. It then configures ResultScreen and builds a
 * GameScreen whose loop is started and paused at once, so the game is ready behind the menu.
 * commandAction sends each command to its handler. Play and Resume switch the display to that
 * GameScreen and resume its loop, and Restart first resets to level 1. Controls, About and
 * Hiscores show alerts that return to this form, and Sound replaces its own command to show the
 * new setting.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainMenu extends Form implements CommandListener {
    
    /**
     * Supplies the Display used for screen switches and the exit call for Quit.
     */
    private Game game;
    private static RecordStore recordStore;
    // commands --------------------------------------------------------------
    Command quitCommand = new Command(GameResources.getString(GameResources.QUIT),
                              Command.BACK,11);
    /**
     * Lower priority numbers rank first, so Play (1), Resume (2) and Restart (3) lead the list
     * once they are shown.
     */
    Command playCommand = new Command(GameResources.getString(GameResources.PLAY),
                              Command.SCREEN,1);    
    Command helpCommand = new Command(GameResources.getString(GameResources.HELP),
                              Command.SCREEN,4);        
    Command controlsCommand = new Command(GameResources.getString(GameResources.CONTROLS),
                              Command.SCREEN,5);                                    
    Command resumeCommand = new Command(GameResources.getString(GameResources.RESUME),
                              Command.SCREEN,2);        

    Command restartCommand = new Command(GameResources.getString(GameResources.RESTART),
                              Command.SCREEN,3);                                                                                                               
     Command aboutCommand = new Command(GameResources.getString(GameResources.ABOUT),
                              Command.SCREEN,6);   
                              
    Command hiscoresCommand = new Command(GameResources.getString(GameResources.HISCORES),
                              Command.SCREEN,7);        
                              
     /**
      * A fresh Command is built on each toggle, because a Command's label cannot be changed after
      * construction.
      */
     Command soundCommand;      

    Command okCommand = new Command(GameResources.getString(GameResources.OK),
                              Command.SCREEN,9); 
                              
    Command cancelCommand = new Command(GameResources.getString(GameResources.CANCEL),
                              Command.SCREEN,10);                                  
    
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL,
                              Font.STYLE_BOLD,Font.SIZE_SMALL);
    // game screen instance                          
    GameScreen gameScreen;    
    
    
    boolean started = false;
    /**
     * Value 0 asks setState for the main commands and 2 for OK/Cancel. setState always leaves the
     * value at 1, and Restart sets 5.
     */
    public byte state = 0;
    /**
     * Makes sure the Play-to-Resume/Restart command swap happens only on the first play.
     */
    boolean firstTime = true;
    /**
     * Refers to this form and is handed to each new GameScreen.
     */
    MainMenu menuForm;

    // canvas
    GameScreen canvas;
    
    public MainMenu(Game game, GameScreen canvas, byte postGameState) {
        super(GameResources.getString(GameResources.TITLE));
        
        this.game = game;        
        menuForm = this;
        
        // A missing intro image is ignored: introImage stays null and the menu shows no image.
        try {
            introImage = Image.createImage("/intro.png");
        }catch (Exception e) {}        
        if (introImage != null) this.append(introImage);
        
        this.canvas = canvas;
        
        // Adds the main-menu commands and creates the paused game screen.
        setState((byte)0);
    }

    
    public static Image introImage;
    
    /**
     * Any state other than 0 or 2 adds no commands. Each call builds a new GameScreen and replaces
     * the previous one in gameScreen.
     */
    public void setState(byte s ) {
        state = s;
        if (state == 0) {            
            this.addCommand(playCommand);
            this.addCommand(helpCommand);
            this.addCommand(controlsCommand);
            this.addCommand(aboutCommand);
            this.addCommand(hiscoresCommand);
            if (GameScreen.soundEnabled) {
                soundCommand = new Command(GameResources.getString(GameResources.SOUND_LABEL) + 
                    GameResources.getString(GameResources.ON), Command.SCREEN,6);
            } else {
                soundCommand = new Command(GameResources.getString(GameResources.SOUND_LABEL) + 
                    GameResources.getString(GameResources.OFF), Command.SCREEN,6);
            }
            this.addCommand(soundCommand);
            this.addCommand(quitCommand);
        } else if (state == 2) {
            this.addCommand(okCommand);
            this.addCommand(cancelCommand);
        }
        
        this.setCommandListener(this);        
        
        // Result storage is configured before the GameScreen is created.
        ResultScreen.configure("tsbase", 5, (byte)2);
        gameScreen = new GameScreen(game, menuForm);
        // The level is prepared and the loop is started and then paused at once, so Play later
        // only needs resumeLoop.
        gameScreen.restartLevel();
        gameScreen.startLoop();
        gameScreen.pauseLoop();
        state = 1;
    }
    
    public void commandAction(Command c, Displayable s ) {
        // The licence check comes first, so Play, Resume and Restart are blocked once the game is
        // terminated, while the other commands still work.
        if (Game.gameTerminated && (c == playCommand || c == resumeCommand || c == restartCommand)) {
            Alert a = new Alert(GameResources.getString(GameResources.ERROR),
                GameResources.getString(GameResources.LICENCE_EXPIRED), null, null);
            a.setTimeout(Alert.FOREVER);
            game.display.setCurrent(a, this);
        } else if (c == quitCommand) {
            game.exit();
            
        } else if (c == playCommand || c == resumeCommand) {
            // After the first play, Play is replaced by Resume and Restart, so returning to the
            // menu offers to continue the current game.
            if (firstTime) {
                this.removeCommand(playCommand);
                this.addCommand(resumeCommand);
                this.addCommand(restartCommand);
                firstTime = false;
            }
            // The static game state is reset before the game screen is shown and its loop resumed.
            GameScreen.gameState = 0;
            game.display.setCurrent(gameScreen);           
            gameScreen.resumeLoop();
        } else if (c == restartCommand) {
            // A restart resets the game state and LevelManager.gamelevel before restartLevel, so
            // the game begins again from level 1.
            GameScreen.gameState = 0;
            state = 5;
            LevelManager.gamelevel = 1;
            gameScreen.restartLevel();
            game.display.setCurrent(gameScreen); 
            gameScreen.resumeLoop();
        } else if (c == helpCommand) {
            // Shows the game screen with GameScreen's static paused flag set before the loop
            // resumes.
            game.display.setCurrent(gameScreen);              
            GameScreen.paused = true;
            gameScreen.resumeLoop();
        } else if (c == controlsCommand) {
            // Shows the instructions text in an alert titled Help. With an infinite timeout the
            // alert stays until dismissed, then the display returns to this form.
            StringBuffer out = new StringBuffer();
            out.append(GameResources.getString(GameResources.INSTRUCTIONS));        
            Alert a =new Alert(GameResources.getString(GameResources.HELP),out.toString(), null, null);
            a.setTimeout(Alert.FOREVER);
            game.display.setCurrent(a, this);
        } else if (c == aboutCommand) {
            // Builds the About text from the title and VERSION plus fixed lines.
            StringBuffer out = new StringBuffer();
            out.append(GameResources.getString(GameResources.TITLE)+"\n");
            out.append("ver:"+GameResources.VERSION+"\n");        
            out.append("(c)2002 Starfield Games d.o.o.\n");
            out.append("www.\n");
            out.append("starfieldgames.example\n");
            Alert a =new Alert(GameResources.getString(GameResources.ABOUT),out.toString(), null, null);
            a.setTimeout(Alert.FOREVER);        
            game.display.setCurrent(a, this);
        }
        else if (c == hiscoresCommand) {
            // A null or empty score listing falls back to the "no scores" label.
            String sc = ResultScreen.formatEntries();
            if (sc == null || sc.length() <= 0) {
                sc = GameResources.getString(GameResources.NO_SCORES);
            }
            Alert a =new Alert(GameResources.getString(GameResources.HISCORES),sc, null, null);
            a.setTimeout(Alert.FOREVER);        
            game.display.setCurrent(a, this);
        } else if (c == soundCommand) {               
            // The old command is removed before the flag is toggled, then a replacement with the
            // same priority 6 is added, so the menu always holds exactly one sound command.
            this.removeCommand(soundCommand);
            GameScreen.soundEnabled = !GameScreen.soundEnabled;
            if (GameScreen.soundEnabled) {
                soundCommand = new Command(GameResources.getString(GameResources.SOUND_LABEL) + 
                    GameResources.getString(GameResources.ON), Command.SCREEN,6);
            } else {
                soundCommand = new Command(GameResources.getString(GameResources.SOUND_LABEL) + 
                    GameResources.getString(GameResources.OFF), Command.SCREEN,6);
            }            
            this.addCommand(soundCommand);
        }        
    }    
    
}
