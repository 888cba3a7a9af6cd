/*
 * Checks the MIDlet's menu, its alerts, the first-run records in the gamedata store, the
 * high-score table in tsbase and the licence expiry, driving the game's static classes and the
 * MIDlet itself through GameDriver. Records are written with setRecord or the RMS API before the
 * game reads them, and the tests then check what the game shows or stores.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameDriver {
    /**
     * Milliseconds in a day; 31 * DAY is 2,678,400,000, above the int maximum, so DAY must be a
     * long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void startShowsTheMenuAndWritesTheFirstRunRecords() throws Exception {
        assertEquals(title(), current().getTitle());
        assertTrue(current() instanceof Form);
        assertEquals(new HashSet<String>(Arrays.asList("Play", "Help", "Controls", "About", "Hiscores", "Sound: on", "Quit")),
                new HashSet<String>(commands(current())));
        // On first run record 1 holds two bytes; the later tests show that a first byte of 0 turns
        // sound off and a second byte of 1 terminates the game.
        assertArrayEquals(new byte[] {1, 0}, record("gamedata", 1));
        byte[] stamp = record("gamedata", 2);
        long t = 0;
        // Record 2 is a little-endian time in milliseconds, byte 0 lowest; & 255 stops negative
        // bytes from sign-extending into the higher bits.
        for (int i = 7; i >= 0; i--) t = t << 8 | (stamp[i] & 255);
        assertTrue(Math.abs(System.currentTimeMillis() - t) < 60000);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("gamedata", 3)));
        assertArrayEquals(new int[] {1, 3, 0, 0}, new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()});

        // With the first byte cleared, a restart of the MIDlet must build its menu with sound off.
        setRecord("gamedata", 1, new byte[] {0, 0});
        MIDletBridge.getMIDletAccess().startApp();
        // startApp shows a new displayable, so this waits for something other than the old menu.
        waitFor(() -> current() != menu);
        assertTrue(commands(current()).contains("Sound: off"));
    }

    @Test
    public void controlsAboutAndHiscoresAlerts() throws Exception {
        // The Controls alert text is string 9 of GameResources.
        assertEquals(call("GameResources", "getString", 9), alert("Controls").getString());
        assertTrue(alert("About").getString().startsWith(title() + "\nver:1.6\n"));
        assertEquals("no scores", alert("Hiscores").getString());
        // A score added directly appears in the next Hiscores alert as "rank. name ... score".
        call("ResultScreen", "addEntry", "Ann", 5);
        assertEquals("1. Ann ... 5\n", alert("Hiscores").getString());
    }

    private String title() {
        return (String) call("GameResources", "getString", get("GameResources", "TITLE"));
    }

    /**
     * Opens the alert for a menu command, keeps it, and puts the menu back before returning, so
     * the next call starts from the menu.
     */
    private Alert alert(String label) throws Exception {
        command(menu, label);
        waitFor(() -> current() instanceof Alert);
        Alert a = (Alert) current();
        display().setCurrent(menu);
        waitFor(() -> current() == menu);
        return a;
    }

    @Test
    public void resultScreenSavesOrCancelsTheName() throws Exception {
        // On the result form, item 1 is the name field.
        show(result(50));
        ((TextField) ((Form) current()).get(1)).setString("Ann");
        command("Save");
        // Save stores the entry as the text "name=score" in record 1 of tsbase, then shows the
        // table.
        assertArrayEquals("Ann=50".getBytes(), record("tsbase", 1));
        assertEquals("Hiscores", current().getTitle());
        assertEquals("1. Ann ... 50\n", ((StringItem) ((Form) current()).get(0)).getText());
        command("Continue");
        waitFor(() -> current() == menu);

        // Cancel returns to the menu without storing a second entry.
        show(result(60));
        command("Cancel");
        waitFor(() -> current() == menu);
        RecordStore rs = RecordStore.openRecordStore("tsbase", true);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    private Form result(int score) throws Exception {
        // Builds a result screen for the given score, with the title "Top score" and 0 as the
        // fourth argument, through the class's first public constructor.
        return (Form) type("ResultScreen").getConstructors()[0].newInstance(game, menu, "Top score", 0, score);
    }

    private void show(Form f) throws Exception {
        display().setCurrent(f);
        waitFor(() -> current() == f);
    }

    @Test
    public void tableKeepsTheBestFiveInTheOrderReadBack() throws Exception {
        // Five entries stored in the order 70, 100, 60, 90, 80; configure reads them back and the
        // table lists them by descending score.
        RecordStore rs = RecordStore.openRecordStore("tsbase", true);
        for (int score : new int[] {70, 100, 60, 90, 80}) {
            byte[] entry = ("p" + score + "=" + score).getBytes();
            rs.addRecord(entry, 0, entry.length);
        }
        rs.closeRecordStore();
        call("ResultScreen", "configure", "tsbase", 5, (byte) 2);
        assertEquals("1. p100 ... 100\n2. p90 ... 90\n3. p80 ... 80\n4. p70 ... 70\n5. p60 ... 60\n", call("ResultScreen", "formatEntries"));
        // With five entries, a score must at least equal the lowest, 60: 59 is refused and a tie
        // of 60 qualifies.
        assertFalse((Boolean) call("ResultScreen", "canQualify", 59));
        assertTrue((Boolean) call("ResultScreen", "canQualify", 60));

        // 75 goes between 80 and 70 and pushes 60 out; the second configure re-reads the store, so
        // the stored table is what is checked.
        call("ResultScreen", "addEntry", "new", 75);
        call("ResultScreen", "configure", "tsbase", 5, (byte) 2);
        assertEquals("1. p100 ... 100\n2. p90 ... 90\n3. p80 ... 80\n4. new ... 75\n5. p70 ... 70\n", call("ResultScreen", "formatEntries"));
    }

    @Test
    public void expiredGameRefusesPlay() throws Exception {
        // A stamp 31 days old makes checkExpiration end the licence, so Play shows an error alert
        // instead of the game screen and the menu keeps Play.
        setRecord("gamedata", 2, stamp(System.currentTimeMillis() - 31 * DAY));
        call(game, "checkExpiration");
        command(menu, "Play");
        waitFor(() -> current() instanceof Alert);
        assertEquals("Error", current().getTitle());
        assertEquals("Licence has expired. Please download the game again.", ((Alert) current()).getString());
        assertTrue(commands(menu).contains("Play"));
        assertNotSame(screen, current());
    }

    @Test
    public void checkExpirationReadsTheRecordLayout() throws Exception {
        // a stamp whose low byte is negative, 29 days old: still in force
        setRecord("gamedata", 2, stamp((System.currentTimeMillis() - 29 * DAY) | 255));
        // | 255 sets the stamp's lowest byte to 0xFF, which is negative as a byte, so a misread
        // stamp would fail the 29-day check.
        call(game, "checkExpiration");
        assertFalse((Boolean) get("Game", "gameTerminated"));
        // the terminated flag in record 1
        setRecord("gamedata", 1, new byte[] {1, 1});
        call(game, "checkExpiration");
        assertTrue((Boolean) get("Game", "gameTerminated"));
    }

    /**
     * Writes t little-endian into eight bytes, the layout the first test reads back.
     */
    private static byte[] stamp(long t) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (t >> 8 * i);
        return b;
    }

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        // Quit destroys the MIDlet, so the current MIDlet changes and quit at the end of the test
        // has nothing to exit.
        command("Quit");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
