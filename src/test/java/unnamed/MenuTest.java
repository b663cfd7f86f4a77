/*
 * Drives the main menu's Choose level, Options, Help and About entries on one MIDlet that stays up
 * for the whole class. Each test must return to the menu titled OK, because the next test starts
 * from there. The tests check that a chosen level plays without saving progress, that the option
 * flags are written to record 1 whether Options is left with OK or Back, and that Help and About
 * show texts 16 and 15.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends on the main menu. */
public class MenuTest extends MidletHarness {

    @BeforeClass
    public static void menu() {
        // JUnit runs the harness launch first, so this single walk to the menu serves every test
        // in the class.
        toMainMenu();
    }

    @Test
    public void chooseLevelStartsItAndAWinGoesBackToTheMenu() {
        choose("Choose level");
        List levels = (List) screen("Choose level");
        assertEquals(2, levels.size());
        assertEquals("Harbour", levels.getString(0));
        choose("Desert Base");
        screen("Difficulty");
        choose("Practice");
        waitForLevel("Desert Base");
        endLevel(1, 0);
        waitFor(() -> GameCanvas.gameState == 8);
        press(Canvas.FIRE);
        // The screen titled OK is the main menu; winning a chosen level returns there instead of
        // loading the next level.
        screen("OK");
        // a chosen level saves no progress
        assertEquals(1, GameCanvas.readRecord(4).length);
    }

    @Test
    public void optionsAreSavedWithOkOrBackAndReadAtStart() {
        choose("Options");
        ChoiceGroup flags = (ChoiceGroup) ((Form) screen("Options")).get(0);
        assertEquals(5, flags.size());
        // Flag 2 starts set; clearing it and pressing OK writes five bytes to record 1, one for
        // each flag, with 0 at index 2.
        assertTrue(flags.isSelected(2));
        flags.setSelectedIndex(2, false);
        command("OK");
        screen("OK");
        assertArrayEquals(new byte[] {1, 1, 0, 1, 1}, GameCanvas.readRecord(1));

        choose("Options");
        flags = (ChoiceGroup) ((Form) screen("Options")).get(0);
        assertFalse(flags.isSelected(2));
        flags.setSelectedIndex(3, false);
        // Back saves too: clearing flag 3 shows up as a 0 in byte 3 of record 1.
        command("Back");
        screen("OK");
        assertArrayEquals(new byte[] {1, 1, 0, 0, 1}, GameCanvas.readRecord(1));

        // Both flags are forced on first, so the false values below prove that loadOptions reads
        // them back from the two cleared bytes, while soundOn stays on.
        GameCanvas.musicOn = true;
        GameCanvas.vibrationOn = true;
        GameCanvas.loadOptions();
        assertFalse(GameCanvas.musicOn);
        assertFalse(GameCanvas.vibrationOn);
        assertTrue(GameCanvas.soundOn);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndBackReturns() {
        choose("Help");
        assertEquals(Text.getString(16), ((StringItem) ((Form) screen("Help")).get(0)).getText());
        command("Back");
        screen("OK");
        choose("About");
        assertEquals(Text.getString(15), ((StringItem) ((Form) screen("About")).get(0)).getText());
        command("Back");
        screen("OK");
    }
}
