/*
 * Plays both Practice levels in order and checks each way a level can end. A tie counts as a loss
 * and restarts the same level with a new world and no saved progress. A win saves the next level
 * and moves on. Winning the last level shows the closing text and then the main menu, and leaves
 * progress as it was.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelEndTest extends MidletHarness {

    @Test
    public void lossRestartsWinSavesAndGoesOnLastLevelClosesWithTextThenMenu() {
        toMainMenu();
        newGame("Practice");
        GameWorld first = GameCanvas.world;
        // a tie is lost
        endLevel(1, 1);
        waitFor(() -> GameCanvas.gameState == 32);
        press(Canvas.FIRE);
        waitForLevel("Harbour");
        assertNotSame(first, GameCanvas.world);
        // A lost level writes no progress, so record 4 is still a single byte.
        assertEquals(1, GameCanvas.readRecord(4).length);

        endLevel(1, 0);
        waitFor(() -> GameCanvas.gameState == 8);
        press(Canvas.FIRE);
        waitForLevel("Desert Base");
        // Practice keeps its next level in byte 1
        assertArrayEquals(new byte[] {0, 2, 0, 0, 0}, GameCanvas.readRecord(4));

        endLevel(2, 1);
        waitFor(() -> GameCanvas.gameState == 8);
        press(Canvas.FIRE);
        // no further level: the closing text
        waitFor(() -> GameCanvas.gameState == 64);
        press(Canvas.FIRE);
        screen("OK");
        // Winning the last level does not advance byte 1 past 2.
        assertArrayEquals(new byte[] {0, 2, 0, 0, 0}, GameCanvas.readRecord(4));
    }
}
