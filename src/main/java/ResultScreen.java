/*
 * Shows a Form that either asks for a name to store with a score, or lists the stored high scores.
 * The static members keep a Vector of "name=score" strings that mirrors a record store. configure
 * must run first: it names the store, sets the entry limit and sort order, and loads records in
 * comparator order. addEntry then inserts into the Vector at its sorted place, trims the Vector to
 * maxEntries while deleting the dropped record, and stores the new one. canQualify and
 * formatEntries read only the Vector.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ResultScreen extends Form implements CommandListener {
    private Game game;
    private MainMenu returnScreen;
    /**
     * The priorities keep Save ahead of Cancel and Continue in the menu.
     */
    private Command saveCommand = new Command(GameResources.getString(GameResources.SAVE), Command.SCREEN, 12);
    private Command cancelCommand = new Command(GameResources.getString(GameResources.CANCEL), Command.BACK, 13);
    private Command exitCommand = new Command(GameResources.getString(GameResources.CONTINUE), Command.BACK, 14);
    private TextField nameField;
    private int score = 0;
    public static final byte SORT_DESC = 1;
    public static final byte SORT_ASC = 2;
    private static RecordStore store;
    private static int maxEntries;
    private static String storeName;
    private static byte unusedSortFlag;
    private static byte sortOrder;
    private static Vector entries;
    /**
     * Orders records by the integer after the first '=' byte; text that does not parse counts as
     * 0, so such entries tie with a score of 0.
     */
    static RecordComparator entryComparator = new RecordComparator() {
        /** Compares two score entries based on sort order. */
        public int compare(byte[] a, byte[] b) {
            int indexA = 0;
            for (; indexA <= a.length; ++indexA) {
                if (a[indexA] == 61) break;
            }
            ++indexA;
            String entryA = new String(a, indexA, a.length - indexA);
            int scoreA = 0;
            try {
                scoreA = Integer.parseInt(entryA);
            } catch (NumberFormatException e) {
            }
            int indexB = 0;
            for (; indexB <= b.length; ++indexB) {
                if (b[indexB] == 61) break;
            }
            ++indexB;
            String entryB = new String(b, indexB, b.length - indexB);
            int scoreB = 0;
            try {
                scoreB = Integer.parseInt(entryB);
            } catch (NumberFormatException e) {
            }
            if (scoreA == scoreB) {
                return 0;
            } else if (scoreA > scoreB) {
                // With SORT_DESC, a higher score returns 1 (follows), so the enumeration lists the
                // lowest score first; SORT_ASC gives the reverse.
                return sortOrder == SORT_DESC ? 1 : -1;
            } else {
                return sortOrder == SORT_DESC ? -1 : 1;
            }
        }
    };

    public ResultScreen(Game game, MainMenu menu, String title, int mode, int score) {
        super(title);
        this.game = game;
        this.returnScreen = menu;
        String name = "";
        this.score = score;
        // Mode 0 asks for a name, mode 1 lists the scores, and any other mode leaves the form with
        // only its title.
        if (mode == 0) {
            append(GameResources.getString(GameResources.SCORE_LABEL) + this.score);
            // The field starts with a single space and accepts at most 10 characters.
            nameField = new TextField(GameResources.getString(GameResources.NAME_LABEL), " ", 10, TextField.ANY);
            append(nameField);
            addCommand(saveCommand);
            addCommand(cancelCommand);
        }
        if (mode == 1) {
            append(GameResources.getString(GameResources.SCORE_PROMPT) + this.score + "\n\r");
            append(formatEntries());
            addCommand(exitCommand);
        }
        setCommandListener(this);
    }

    /** Handles commands from the user interface. */
    public void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            String name = nameField.getString();
            // Names of 11 or more characters are cut to 11 before saving.
            if (name.length() >= 11) {
                name = name.substring(0, 11);
            }
            addEntry(name, score);
            removeCommand(saveCommand);
            removeCommand(cancelCommand);
            addCommand(exitCommand);
            // Item 1 is deleted before item 0 because deleting 0 first would shift the name field
            // to index 0, and delete(1) would then fail.
            delete(1);
            delete(0);
            setTitle(GameResources.getString(GameResources.HISCORES));
            append(formatEntries());
        }
        if (c == cancelCommand) {
            game.display.setCurrent(returnScreen);
        }
        if (c == exitCommand) {
            game.display.setCurrent(returnScreen);
        }
    }

    /** Configures storage and sorting for score entries. */
    public static void configure(String storeNameParam, int maxEntriesParam, byte sortOrderParam) {
        storeName = storeNameParam;
        maxEntries = maxEntriesParam;
        sortOrder = sortOrderParam;
        // A new Vector replaces the old one, so calling configure again reloads the entries
        // instead of adding duplicates.
        entries = new Vector(maxEntries);
        loadEntries();
    }

    /** Checks if a score qualifies to be added to high scores. */
    public static boolean canQualify(int score) {
        int i = 0;
        // While the table has free slots, any score qualifies.
        if (entries.size() < maxEntries) return true;
        for (; i < entries.size(); i++) {
            String entry = (String) entries.elementAt(i);
            String scoreStr = entry.substring(entry.indexOf(61) + 1, entry.length());
            int entryScore = 0;
            try {
                entryScore = Integer.parseInt(scoreStr);
            } catch (NumberFormatException e) {
            }
            // Under SORT_DESC the Vector runs lowest first, so a score qualifies when it is no
            // greater than some entry; with 10, 20, 30 stored and full, 5 qualifies and 35 does
            // not.
            if (sortOrder == SORT_DESC ? score <= entryScore : score >= entryScore) break;
        }
        if (i >= entries.size()) return false;
        return true;
    }

    /** Adds a new entry to the high scores and updates storage. */
    public static void addEntry(String playerName, int score) {
        try {
            int i = 0;
            // A null name is stored as "player"; the score follows the '=' separator that all
            // parsing here splits on.
            String newEntry = (playerName == null ? "player" : playerName) + "=" + score;
            if (entries.size() != 0) {
                for (i = 0; i < entries.size(); i++) {
                    String entry = (String) entries.elementAt(i);
                    String entryScore = entry.substring(entry.indexOf(61) + 1, entry.length());
                    int existingScore = 0;
                    try {
                        existingScore = Integer.parseInt(entryScore);
                    } catch (NumberFormatException e) {
                    }
                    if (sortOrder == SORT_DESC) {
                        // The new entry goes before the first entry that it ties or that ranks
                        // after it, so it comes ahead of equal scores.
                        if (score <= existingScore) {
                            entries.insertElementAt(newEntry, i);
                            break;
                        }
                    } else if (score >= existingScore) {
                        entries.insertElementAt(newEntry, i);
                        break;
                    }
                }
                // The loop ended without inserting, so the entry ranks last and is appended.
                if (i == entries.size()) {
                    entries.addElement(newEntry);
                }
            } else {
                entries.addElement(newEntry);
            }
            store = RecordStore.openRecordStore(storeName, true);
            // Once over the limit, the last element of the Vector is dropped, and the first stored
            // record with exactly the same text is deleted, so the store keeps maxEntries records.
            if (entries.size() > maxEntries) {
                String lastEntry = (String) entries.elementAt(entries.size() - 1);
                entries.removeElementAt(entries.size() - 1);
                RecordEnumeration re = store.enumerateRecords(null, entryComparator, false);
                while (re.hasNextElement()) {
                    int recId = re.nextRecordId();
                    String storedString = new String(store.getRecord(recId));
                    if (storedString.equals(lastEntry)) {
                        store.deleteRecord(recId);
                        break;
                    }
                }
            }
            // Stored with the platform default encoding, which loadEntries and the comparator use
            // when reading.
            byte[] entryBytes = newEntry.getBytes();
            store.addRecord(entryBytes, 0, entryBytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Loads entries from the record store into memory. */
    private static void loadEntries() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Reading through entryComparator loads the Vector in the same order that addEntry
            // keeps.
            RecordEnumeration re = store.enumerateRecords(null, entryComparator, false);
            while (re.hasNextElement()) {
                entries.addElement(new String(re.nextRecord()));
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Formats entries for display. */
    public static String formatEntries() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            String s = (String) entries.elementAt(i);
            // Each entry becomes a numbered line, so "ann=120" in first place gives "1. ann ...
            // 120".
            sb.append((i + 1) + ". ");
            sb.append(s.substring(0, s.indexOf(61)));
            sb.append(" ... ");
            sb.append(s.substring(s.indexOf(61) + 1, s.length()));
            sb.append("\n");
        }
        return sb.toString();
    }
}
