/*
 * Plays the game through its menu, keys and soft keys, mostly with the loop parked so that each
 * test steps updateEnemies, advanceFrame or the parser itself and checks player, object and menu
 * state. Objects are placed with spawn and the view is aimed at them with aimAt; crash and
 * killBoss resume the loop to reach game over or level completion. The result screen and the
 * pixels of the level-completed text are checked after the loop has run.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class PlayTest extends GameDriver {

    @Test
    public void playShowsLevelOneWhoseObjectsComeBatchByBatch() throws Exception {
        play();
        // While a game runs, the menu offers Resume and Restart and no longer Play.
        assertTrue(commands(menu).contains("Resume") && commands(menu).contains("Restart"));
        assertFalse(commands(menu).contains("Play"));
        assertEquals(1, num("LevelManager", "gamelevel"));
        waitFor(() -> objects().size() > 0);
        // The first batches of level 1 hold only Tile objects in mode 0.
        for (Object o : objects().toArray()) {
            assertEquals("Tile", o.getClass().getName());
            assertEquals(0, num(o, "mode"));
        }
        int read = num("LevelManager", "readPos");
        // Once the parser has read further, an enemy of class FrameSprite appears.
        waitFor(() -> num("LevelManager", "readPos") > read);
        assertTrue(Arrays.stream(objects().toArray()).anyMatch(o -> o.getClass().getName().equals("FrameSprite")));
    }

    @Test
    public void keysSteerTheViewUntilTheWorldsEdge() throws Exception {
        play();
        park();
        // Each row is a key code and the x and y change it should make in one updateEnemies while
        // held, e.g. key 50 moves y by -6.
        int[][] steps = {{50, 0, -6}, {-1, 0, -6}, {56, 0, 6}, {-2, 0, 6}, {52, -6, 0}, {-3, -6, 0}, {54, 6, 0}, {-4, 6, 0}};
        for (int[] step : steps) {
            int x = num(player, "x"), y = num(player, "y");
            display().keyPressed(step[0]);
            sync();
            call(screen, "updateEnemies");
            assertEquals(x + step[1], num(player, "x"));
            assertEquals(y + step[2], num(player, "y"));
        }
        // After the key is released, an update no longer moves the view.
        display().keyReleased(-4);
        sync();
        int x = num(player, "x");
        call(screen, "updateEnemies");
        assertEquals(x, num(player, "x"));

        // held to each edge: the view covers the 360 x 360 world and stops inside it
        int[][] edges = {{54, 178, 183}, {52, 0, 0}, {50, 0, 0}, {56, 146, 151}};
        for (int[] edge : edges) {
            display().keyPressed(edge[0]);
            sync();
            // 40 frames are enough to reach each edge; each row gives the key and the range of x
            // or y at which the view must stop.
            for (int i = 0; i < 40; i++) call(player, "advanceFrame");
            int at = num(player, edge[0] == 54 || edge[0] == 52 ? "x" : "y");
            assertTrue(at + " after key " + edge[0], at >= edge[1] && at <= edge[2]);
        }
    }

    @Test
    public void fireTakesTheWeaponLevelOffTheTargetsHitPoints() throws Exception {
        play();
        park();
        objects().clear();
        // A type 4 enemy at 100, 100, which starts with 3 hit points.
        spawn(3, 4, 100, 100);
        Object enemy = objects().get(0);
        aimAt(enemy);
        assertEquals(3, num(enemy, "hitPoints"));
        // Key 53 fires at weapon level 1 and takes 1 hit point; key -5 at level 2 then takes the
        // last 2.
        press(53);
        assertEquals(2, num(enemy, "hitPoints"));
        set(player, "weaponLevel", 2);
        press(-5);
        assertEquals(0, num(enemy, "hitPoints"));
        assertTrue((Boolean) get(enemy, "paused"));
        assertSame(get("GameResources", "explosionImage"), get(enemy, "image"));
        // A kill adds the enemy's step to the score, here 3.
        assertEquals(num(enemy, "step"), num(player, "score"));
        assertEquals(3, num(player, "score"));
    }

    @Test
    public void bonusesAreTakenByKeySevenOrByFlyingOverThem() throws Exception {
        play();
        park();
        objects().clear();
        set(player, "energy", 100);
        set(player, "weaponLevel", 4);
        // One batch of three bonuses, of types 1, 3 and 2, side by side; key 55 takes each at the
        // crosshair and leaves it paused on its last frame.
        spawn(9, 1, 100, 100, 3, 60, 100, 2, 130, 100);
        for (Object bonus : objects().toArray()) {
            aimAt(bonus);
            press(55);
            assertTrue((Boolean) get(bonus, "paused"));
            assertEquals(num(bonus, "frameCount") - 1, num(bonus, "currentFrame"));
        }
        // Starting from energy 100 and weapon level 4, the three bonuses give energy 700, weapon
        // level 5 and one super bomb.
        assertEquals(700, num(player, "energy"));
        assertEquals(5, num(player, "weaponLevel"));
        assertEquals(1, num(player, "superBombs"));
        // at most weapon level 5 and one super bomb
        spawn(6, 3, 60, 100, 2, 130, 100);
        // The new bonuses are objects 3 and 4, after the three taken above.
        for (Object bonus : objects().subList(3, 5).toArray()) {
            aimAt(bonus);
            press(55);
        }
        assertEquals(5, num(player, "weaponLevel"));
        assertEquals(1, num(player, "superBombs"));

        objects().clear();
        set(player, "energy", 100);
        spawn(3, 1, 100, 100);
        Object energy = objects().get(0);
        aimAt(energy);
        // Without key 55, flying over the energy bonus for 80 updates also takes it.
        for (int i = 0; i < 80; i++) call(screen, "updateEnemies");
        assertTrue((Boolean) get(energy, "paused"));
        assertEquals(700, num(player, "energy"));
    }

    @Test
    public void superBombDestroysEnemiesAndHalvesTheBoss() throws Exception {
        play();
        park();
        objects().clear();
        // An asteroid, a type 4 enemy and a type 20 boss, which starts with 21 hit points.
        spawn(9, 0, 50, 50, 4, 100, 50, 20, 100, 100);
        Object rock = objects().get(0), enemy = objects().get(1), boss = objects().get(2);
        // With no super bomb, key 51 changes nothing.
        press(51);
        assertFalse((Boolean) get(rock, "paused"));
        assertEquals(21, num(boss, "hitPoints"));
        set(player, "superBombs", 1);
        press(51);
        assertTrue((Boolean) get(rock, "paused") && (Boolean) get(enemy, "paused"));
        // The bomb halves the boss's 21 hit points to 10 by integer division, kills the others and
        // adds both their steps to the score.
        assertEquals(10, num(boss, "hitPoints"));
        assertEquals(0, num(player, "superBombs"));
        assertEquals(num(rock, "step") + num(enemy, "step"), num(player, "score"));
    }

    @Test
    public void contactCostsEnergyUntilTheGameIsOver() throws Exception {
        play();
        park();
        objects().clear();
        spawn(3, 0, 100, 100);
        aimAt(objects().get(0));
        set(objects().get(0), "scale", 5);
        call(screen, "updateEnemies");
        // One contact leaves 680 energy and pauses the player.
        assertEquals(680, num(player, "energy"));
        assertTrue((Boolean) get(player, "paused"));

        // the score 0 enters an empty table: name entry
        crash();
        assertEquals("Top score", current().getTitle());
        command("Cancel");
        waitFor(() -> current() == menu);
        assertTrue(commands(menu).contains("Play"));
        assertFalse(commands(menu).contains("Resume"));
        assertEquals(1, num("LevelManager", "gamelevel"));

        // a full table of better scores: the table
        for (int i = 0; i < 5; i++) call("ResultScreen", "addEntry", "p" + i, 100);
        play();
        park();
        crash();
        assertEquals("GAME OVER", current().getTitle());
        // Among equal scores, the last one added, p4, is listed first.
        assertTrue(((StringItem) ((Form) current()).get(1)).getText().startsWith("1. p4 ... 100"));
        command("Continue");
        waitFor(() -> current() == menu);
    }

    /** Lets the loop run into an asteroid with the last of the energy. */
    private void crash() throws Exception {
        // Energy 20 is all one contact costs, so the next contact ends the game.
        objects().clear();
        set(player, "paused", false);
        set(player, "energy", 20);
        spawn(3, 0, 100, 100);
        aimAt(objects().get(0));
        set(objects().get(0), "scale", 5);
        // The loop itself must detect game over and show the result screen, so it is resumed
        // rather than stepped.
        call(screen, "resumeLoop");
        waitFor(() -> (Boolean) get(player, "gameOver"));
        waitFor(() -> current().getClass().getName().equals("ResultScreen"));
    }

    @Test
    public void killingTheBossCompletesTheLevel() throws Exception {
        play();
        park();
        killBoss();
        // The loop shows the completed level, then moves to level 2 and clears completed.
        waitFor(() -> num("LevelManager", "gamelevel") == 2 && !(Boolean) get("LevelManager", "completed"));
        assertTrue("LEVEL 1 COMPLETED in red", red(20, 62, 156, 100));
        // The new level starts reading at its data start.
        assertEquals(num("LevelManager", "dataStart"), num("LevelManager", "readPos"));
        park();
        set("LevelManager", "gamelevel", 10);
        killBoss();
        // Beating the boss of level 10 raises gamelevel to 11 and ends the game.
        waitFor(() -> (Boolean) get(player, "gameOver") && num("LevelManager", "gamelevel") == 11);
        waitFor(() -> current().getClass().getName().equals("ResultScreen"));
    }

    private void killBoss() throws Exception {
        objects().clear();
        // A type 20 boss has 21 hit points; seven shots at weapon level 5 do 35 damage, which
        // covers them.
        spawn(3, 20, 100, 100);
        aimAt(objects().get(0));
        set(player, "weaponLevel", 5);
        press(53, 53, 53, 53, 53, 53, 53);
        // The kill marks the level completed before the loop runs again.
        assertTrue((Boolean) get("LevelManager", "completed"));
        call(screen, "resumeLoop");
    }

    @Test
    public void softKeysLeaveForTheMenuWhereResumeAndRestartReturn() throws Exception {
        play();
        set(player, "score", 7);
        // Soft key -6 leaves for the menu and pauses the loop; Resume continues with the score
        // intact.
        press(-6);
        waitFor(() -> current() == menu);
        assertTrue((Boolean) get(get(screen, "loop"), "paused"));
        command("Resume");
        waitFor(() -> current() == screen);
        assertFalse((Boolean) get(get(screen, "loop"), "paused"));
        assertEquals(7, num(player, "score"));
        press(-7);
        waitFor(() -> current() == menu);
        set("LevelManager", "gamelevel", 3);
        // Restart starts again at level 1 with score 0, although gamelevel was set to 3.
        command("Restart");
        waitFor(() -> current() == screen);
        assertEquals(1, num("LevelManager", "gamelevel"));
        assertEquals(0, num(player, "score"));
    }

    @Test
    public void helpIsDrawnOnTheCanvasUntilASoftKey() throws Exception {
        command("Help");
        waitFor(() -> current() == screen);
        // Help pauses the game and shows the canvas; a change of toggle shows that the canvas
        // keeps redrawing.
        assertTrue((Boolean) get("GameScreen", "paused"));
        boolean toggle = (Boolean) get("GameScreen", "toggle");
        waitFor(() -> (Boolean) get("GameScreen", "toggle") != toggle);
        press(-7);
        waitFor(() -> current() == menu);
        assertFalse((Boolean) get("GameScreen", "paused"));
    }

    @Test
    public void soundCommandSilencesTheKills() throws Exception {
        // The label shows the current state: choosing "Sound: on" turns sound off, and a kill then
        // writes no sound line.
        command("Sound: on");
        assertTrue(commands(menu).contains("Sound: off"));
        play();
        park();
        objects().clear();
        spawn(3, 4, 100, 100);
        aimAt(objects().get(0));
        set(player, "weaponLevel", 5);
        press(53);
        assertTrue((Boolean) get(objects().get(0), "paused"));
        assertTrue(sounds.isEmpty());
        press(-6);
        waitFor(() -> current() == menu);
        command("Sound: off");
        assertTrue(commands(menu).contains("Sound: on"));
        command("Resume");
        park();
        objects().clear();
        spawn(3, 4, 100, 100);
        aimAt(objects().get(0));
        press(53);
        // With sound back on, the kill plays one sound, whose 21 bytes the Sound stub reports.
        assertEquals("[Sound: 21 bytes]", sounds.toString());
    }
}
