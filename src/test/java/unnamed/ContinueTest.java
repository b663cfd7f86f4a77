/*
 * Seeds saved Easy progress on a fresh store, then checks that Play offers Continue before New
 * game and that Continue starts the saved level at difficulty 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ContinueTest extends MidletHarness {

    @Test
    public void playOffersContinueForTheSavedDifficultyAndStartsItsLevel() {
        toMainMenu();
        // Record 4 holds progress; byte 2 is set to 2, the slot Desert Base has in the level list,
        // so Continue skips Harbour.
        GameCanvas.writeRecord(4, new byte[] {0, 0, 2, 0, 0});
        choose("Play");
        List modes = (List) screen("Play");
        assertEquals(2, modes.size());
        assertEquals("New game", modes.getString(1));
        choose("Continue (Easy)");
        waitForLevel("Desert Base");
        assertEquals(1, GameCanvas.difficulty);
    }
}
