import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Entry point. The stored settings and the expiry are read before the first screen is built.
 */
public class Game extends MIDlet {
    /** Set when the game has expired or the stored flag marks it as terminated. */
    public static boolean gameTerminated = false;
    Display display;

    public void startApp() {
        display = Display.getDisplay(this);
        // This must run before MainMenu is created, so that GameScreen.soundEnabled and
        // gameTerminated already hold the stored values.
        checkExpiration(); // Check and expire records as needed
        MainMenu mainMenu = new MainMenu(this, null, (byte) 0);
        display.setCurrent(mainMenu);
    }

    /** Reads or initializes the stored settings and flags the game as terminated once it has expired. */
    public void checkExpiration() {
        try {
            // Record 1 holds two bytes (sound, terminated flag), record 2 the first-run timestamp
            // as 8 little-endian bytes, and record 3 four ints. Records 1 and 2 are read by id,
            // which relies on the first-run branch adding them in that order.
            RecordStore rs = RecordStore.openRecordStore("gamedata", true);
            int numRecords = rs.getNumRecords();
            if (numRecords > 0) {
                byte[] data = rs.getRecord(1);
                GameScreen.soundEnabled = (data[0] == 0) ? false : true;
                if (data[1] == 1) {
                    gameTerminated = true; // Game has been terminated
                }
                data = rs.getRecord(2);
                long expiration = 0;
                // Convert byte array to long
                for (int i = 7; i >= 0; i--) {
                    // Byte i supplies bits 8i to 8i+7. The & 255 stops a negative byte from
                    // sign-extending over the higher bits.
                    expiration = ((long) data[i] & 255L) << (8 * i) | expiration;
                }
                // Terminate game if expired (30 days)
                if ((System.currentTimeMillis() - expiration) > 2592000000L) {
                    gameTerminated = true;
                }
            } else {
                // Initialize record storage for first run
                byte[] data = new byte[8];
                data[0] = 1; // Sound enabled
                data[1] = 0; // Not terminated
                // Only the first two bytes are stored. The same buffer is then reused for the
                // timestamp.
                rs.addRecord(data, 0, 2);
                long timeStamp = System.currentTimeMillis();
                long mask = 255L;
                // Store timestamp as 8 bytes
                for (int i = 0; i < 8; i++) {
                    // Little-endian, to match the read loop: a stamp of 0x0102 gives data[0] =
                    // 0x02 and data[1] = 0x01. The byte cast keeps the low 8 bits, so the sign of
                    // the shifted value at i = 7 does not matter.
                    data[i] = (byte)((timeStamp & mask) >> i * 8);
                    mask <<= 8;
                }
                rs.addRecord(data, 0, 8);
                GameScreen.soundEnabled = true;
                data = null;
                // Third record: four initial int values
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Record 3 is 16 bytes, the big-endian ints 1, 3, 0, 0.
                dos.writeInt(1);
                dos.writeInt(3);
                dos.writeInt(0);
                dos.writeInt(0);
                byte[] playerData = baos.toByteArray();
                baos.close();
                rs.addRecord(playerData, 0, playerData.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        System.gc();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
}
