/*
 * Feeds byte arrays straight to LevelManager's parser through spawn and parse, with the game loop
 * parked, then checks which objects appear, where they are placed, how pooled objects are reused,
 * how collisions treat edges, and that every bundled level loads to its end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest extends GameDriver {

    @Test
    public void parserMapsNegativeBytesAboveOneHundredTwentySeven() throws Exception {
        park();
        objects().clear();
        // One batch of three bytes: a type 0 record whose x and y bytes are negative; the expected
        // 260 and 510 show that they are read above 127, not as negatives.
        spawn(3, 0, -3, -128);
        assertEquals(260, num(objects().get(0), "x"));
        assertEquals(510, num(objects().get(0), "y"));
    }

    @Test
    public void aBatchOfSevenBytesReadsTwoRecordsAndItsSpareByteIsTheNextLength() throws Exception {
        park();
        objects().clear();
        // The length byte 7 covers two 3-byte records and one spare byte, so the first parse adds
        // two objects; the spare 3 is then the length of the next batch, 2, 3, 3.
        spawn(7, 1, 1, 1, 3, 2, 2, 3, 2, 3, 3);
        assertEquals(2, objects().size());
        parse();
        assertEquals(3, objects().size());
        assertEquals(6, num(objects().get(2), "x"));
    }

    @Test
    public void poolsAreReusedInARing() throws Exception {
        park();
        objects().clear();
        int tiles = num("LevelManager", "tileCount");
        // Builds one batch with one more type 0 record than the pool has tiles, record i having x
        // byte i and y byte 0.
        int[] data = new int[1 + 3 * (tiles + 1)];
        data[0] = data.length - 1;
        for (int i = 0; i <= tiles; i++) data[2 + 3 * i] = i;
        spawn(data);
        // The record past the pool's end reuses the first tile, which then carries the last
        // record's x byte, tiles, parsed to the expected 2 * tiles.
        assertSame(objects().get(0), objects().get(tiles));
        assertEquals(2 * tiles, num(objects().get(0), "x"));
    }

    @Test
    public void intersectsExcludesTheEdgesThatContainsPointIncludes() throws Exception {
        park();
        spawn(3, 0, 50, 50);
        Object rock = objects().lastElement();
        // collision bounds from 102 to 130 on both axes
        assertTrue((Boolean) call(rock, "containsPoint", 102, 130));
        assertFalse((Boolean) call(rock, "containsPoint", 101, 130));
        // A 12 x 12 box at 90 reaches 102 and only touches the left edge, so it does not count; at
        // 13 x 13 it reaches 103 and overlaps.
        assertFalse((Boolean) call(rock, "intersects", 90, 90, 12, 12));
        assertTrue((Boolean) call(rock, "intersects", 90, 90, 13, 13));
        // A box starting at the right edge, 130, does not intersect, although containsPoint
        // accepts 130.
        assertFalse((Boolean) call(rock, "intersects", 130, 100, 10, 10));
    }

    @Test
    public void eachOfTheTenLevelsLoadsAndEndsWithItsBoss() throws Exception {
        park();
        for (int level = 1; level <= 10; level++) {
            // reset before each load, so no state from the previous level is carried into
            // loadLevel.
            call("LevelManager", "reset");
            assertTrue((Boolean) call("LevelManager", "loadLevel", level));
            while (!(Boolean) get("LevelManager", "hasBoss")) parse();
            // Once the boss has appeared, the whole level array has been read.
            assertEquals(num("LevelManager", "readPos"), ((byte[]) get("LevelManager", "levelData")).length);
            String enemy = "enemyImage" + level;
            // Checks that the level's own enemy image, named enemyImage plus the level number, is
            // used by at least one object.
            assertTrue(objects().stream().anyMatch(o -> get(o, "image") == get("GameResources", enemy)));
        }
    }
}
