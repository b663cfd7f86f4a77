/*
 * Checks single rules of GameCanvas, GameWorld, Text and MenuEntry by calling them directly, while
 * the launched MIDlet stays on its first splash. The exception is the level list test, which opens
 * the menu from its own Text. Records written here stay in the class's in-memory store, so statics
 * such as targetsLeft, difficulty and musicOn are set or put back by hand. Private text layout
 * state is read through reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.nokia.mid.ui.DirectUtils;

/** The rules the jobs rest on, with the MIDlet started but left on its first splash. */
public class RulesTest extends MidletHarness {

    /**
     * A 20 by 20 actor of the given type at (x, y); the other constructor arguments are null or
     * zero.
     */
    static GameActor actor(int type, int x, int y) {
        return new GameActor(null, type, 0, x, y, 20, 20, (byte) 0, 0, 0);
    }

    @Test
    public void collisionNeedsOverlapOnBothAxesAndAPickupReachesFurtherDown() {
        // Boxes at (0, 0) and (19, 19) share one pixel; at 20 on either axis they only touch,
        // which does not count.
        assertTrue(GameCanvas.collides(actor(0, 0, 0), actor(0, 19, 19)));
        assertFalse(GameCanvas.collides(actor(0, 0, 0), actor(0, 20, 0)));
        assertFalse(GameCanvas.collides(actor(0, 0, 0), actor(0, 0, 20)));
        assertFalse(GameCanvas.collides(actor(0, 30, 0), actor(0, 0, 0)));
        // type 4 counts 120 pixels more below itself
        assertTrue(GameCanvas.collides(actor(4, 0, 0), actor(0, 0, 139)));
        // 139 is 20 + 120 - 1, the last row that still overlaps; 140 is just outside.
        assertFalse(GameCanvas.collides(actor(4, 0, 0), actor(0, 0, 140)));
    }

    @Test
    public void utf16ReaderDropsTheMarkAndTheFirstByteOfAnOddLength() {
        // The FF FE mark is dropped at the start, and each pair is read low byte first, so 0C 01
        // gives U+010C.
        assertEquals("Ab", GameCanvas.readUtf16(new byte[] {(byte) 0xFF, (byte) 0xFE, 'A', 0, 'b', 0}));
        assertEquals("\u010c", GameCanvas.readUtf16(new byte[] {0x0C, 0x01}));
        // With three bytes the leading x is skipped, and A, 0 is read as one character.
        assertEquals("A", GameCanvas.readUtf16(new byte[] {'x', 'A', 0}));
        // the mark counts only at the start
        assertEquals("A\ufeff", GameCanvas.readUtf16(new byte[] {'A', 0, (byte) 0xFF, (byte) 0xFE}));
        // null gives an empty string rather than an error.
        assertEquals("", GameCanvas.readUtf16(null));
    }

    @Test
    public void levelTilesRunAcrossARowEnd255StaysEmptyTargetsAreCounted() {
        GameWorld world = new GameWorld(canvas);
        // levelNotes supplies the name line, and targetsLeft is zeroed because loadLevel counts
        // each target on top of it.
        GameWorld.levelNotes = "Test\r\n";
        GameCanvas.targetsLeft = 0;
        // 3 x 2 tiles: a run of four 1s over the row's end, an empty cell, a target; then the player
        world.loadLevel(new byte[] {16, 0, 32, 3, 2, 64 + 4, 1, (byte) 255, 7, 'p', 70, 0, 40, 0, 60, 0});
        // 3 by 2 tiles give 96 by 64 pixels, 32 to a tile.
        assertEquals(96, world.mapWidth);
        assertEquals(64, world.mapHeight);
        // tiles is indexed [column][row]. The run of four 1s fills all of row 0 and then wraps to
        // (0, 1), so 255 lands on (1, 1) as byte -1 and the target lands on (2, 1).
        assertArrayEquals(new byte[] {1, 1}, world.tiles[0]);
        assertArrayEquals(new byte[] {1, -1}, world.tiles[1]);
        assertArrayEquals(new byte[] {1, 7}, world.tiles[2]);
        assertEquals(1, GameCanvas.targetsLeft);
        assertArrayEquals(new int[] {2, 1}, (int[]) world.targetCells.elementAt(0));
        assertEquals("Test", world.levelName);
        assertEquals(70, world.player.x);
        assertEquals(1, world.minutes);
        // the empty cell in view draws nothing
        canvas.loadImages();
        GameCanvas.difficulty = 0;
        Image image = Image.createImage(96, 64);
        world.draw(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 40, 40, 1, 1);
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void levelListRecordIsReadBackByNameAndAnEntryStartsItsOwnSlot() {
        // Two entries follow a count byte of 2. writeTo takes an offset and returns the next one,
        // so the chained calls must end exactly at the array's length.
        Text text = new Text(canvas, true);
        MenuEntry entry = new MenuEntry(text, 3, "\u010cap", 1);
        MenuEntry custom = new MenuEntry(text, -6, "Own", 2);
        text.saveData = new byte[1 + entry.byteSize() + custom.byteSize()];
        text.saveData[0] = 2;
        assertEquals(text.saveData.length, custom.writeTo(entry.writeTo(1)));
        GameCanvas.writeRecord(2, text.saveData);

        Text read = new Text(canvas, true);
        assertEquals(3, read.nextLevel(2));
        assertEquals(-1, read.nextLevel(0));
        // A menu built from this freshly read Text must list both saved names, the first with its
        // non-ASCII character intact.
        read.enterMenu(false);
        screen("OK");
        choose("Choose level");
        List levels = (List) screen("Choose level");
        assertEquals(2, levels.size());
        assertEquals("\u010cap", levels.getString(0));
        choose("Own");
        screen("Difficulty");
        // Choosing Own keeps its value -6 as the pending slot until a difficulty is picked.
        assertEquals(-6, read.pendingSlot);
    }

    @Test
    public void shortOptionsRecordResetsTheRecordsAndKeepsTheFlags() {
        // Progress is seeded so that the reset shows. A one-byte options record makes loadOptions
        // rewrite record 1 with the default flags and cut record 4 back to a single 0, while
        // musicOn keeps the false set just before.
        GameCanvas.writeRecord(4, new byte[] {0, 2, 0, 0, 0});
        GameCanvas.writeRecord(1, new byte[] {0});
        GameCanvas.musicOn = false;
        GameCanvas.loadOptions();
        assertFalse(GameCanvas.musicOn);
        assertArrayEquals(new byte[] {1, 1, 0, 1, 1}, GameCanvas.readRecord(1));
        assertArrayEquals(new byte[] {0}, GameCanvas.readRecord(4));
        // musicOn is put back for the other tests in this JVM.
        GameCanvas.musicOn = true;
    }

    @Test
    public void hudDigitsKeepTheLastCellsAndPadWithZero() {
        canvas.loadImages();
        Image image = Image.createImage(15, 7);
        int[] rgb = new int[15];
        // 12345 in three cells keeps its last digits 3, 4 and 5, five pixels wide each; row 3 is
        // sampled at x 2, 7 and 12, once per cell.
        GameCanvas.drawNumber(12345, 3, DirectUtils.getDirectGraphics(image.getGraphics()), 0, 0);
        image.getRGB(rgb, 0, 15, 0, 3, 15, 1);
        // each placeholder digit k is a flat grey of k * 0x111111
        assertEquals(0x333333, rgb[2] & 0xFFFFFF);
        assertEquals(0x444444, rgb[7] & 0xFFFFFF);
        assertEquals(0x555555, rgb[12] & 0xFFFFFF);
        // 7 in two cells is padded to 07, so the first cell shows digit 0, which is black.
        GameCanvas.drawNumber(7, 2, DirectUtils.getDirectGraphics(image.getGraphics()), 0, 0);
        image.getRGB(rgb, 0, 15, 0, 3, 15, 1);
        assertEquals(0x000000, rgb[2] & 0xFFFFFF);
        assertEquals(0x777777, rgb[7] & 0xFFFFFF);
    }

    @Test
    public void scrollingStopsAtTheMapEdges() {
        // scrollHorizontal keeps scrollX between 0 and mapWidth - screenWidth and returns the
        // distance actually moved. From 0, a step of -10 moves 0 and a step of 1000 moves 384 -
        // screenWidth. Then -5 moves back the full 5, as long as the screen is narrower than 384.
        GameWorld world = new GameWorld(canvas);
        world.mapWidth = 384;
        assertEquals(0, world.scrollHorizontal(-10));
        assertEquals(0, world.scrollX);
        assertEquals(384 - GameCanvas.screenWidth, world.scrollHorizontal(1000));
        assertEquals(384 - GameCanvas.screenWidth, world.scrollX);
        assertEquals(-5, world.scrollHorizontal(-5));
    }

    @Test
    public void textWrapsWithinTheScreenAndCountsPagesRoundingUp() throws Exception {
        Method layout = GameCanvas.class.getDeclaredMethod("layoutText", String.class);
        layout.setAccessible(true);
        layout.invoke(canvas, "ab\ncd\n\n");
        // a break adds a blank line; trailing breaks are dropped, and an empty text shows a dash
        assertEquals(Arrays.asList("ab", " ", "cd"), lines());
        layout.invoke(canvas, "");
        assertEquals(Arrays.asList("-"), lines());

        // Every wrapped line must be narrower than the screen in the small plain system font, and
        // the long word must be split with a hyphen at least once.
        layout.invoke(canvas, "Bombs fall where the ship stands, so stop over a target first. Unbreakablewordswithvowels");
        Font font = Font.getFont(0, 0, 8);
        boolean hyphen = false;
        for (Object line : lines()) {
            assertTrue(font.stringWidth((String) line) < GameCanvas.screenWidth);
            hyphen |= ((String) line).endsWith("-");
        }
        assertTrue(hyphen);

        // perPage / 2 breaks, each adding a blank line, give 2 * (perPage / 2) + 1 lines. A
        // perPage of 10 gives 11 lines on 2 pages, and a perPage of 9 gives 9 lines on 1 page.
        int perPage = (Integer) field("linesPerPage").get(canvas);
        StringBuilder text = new StringBuilder("x");
        for (int i = 0; i < perPage / 2; i++) {
            text.append("\nx");
        }
        layout.invoke(canvas, text.toString());
        assertEquals(perPage + (perPage % 2 == 0 ? 1 : 0), lines().size());
        assertEquals(perPage % 2 == 0 ? 2 : 1, field("totalPages").get(canvas));
    }

    /**
     * The private lines Vector that layoutText fills, read through reflection.
     */
    static Vector lines() throws Exception {
        return (Vector) field("lines").get(canvas);
    }

    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
