/*
 * Bombs a target in Practice, then opens the main menu with the left soft key. Its first entry,
 * Continue, must bring back the same world with position, score, targets left and the hit tile
 * unchanged, and the ship must still move. After the right soft key, a new game builds a fresh
 * world with score 0, and the same menu list shows Play first again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class ResumeTest extends MidletHarness {

    /** The phone's left and right soft keys, as MicroEmulator sends them. */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @Test
    public void softKeyOffersContinueWhichResumesTheLevelAndPlayStartsANewOne() {
        toMainMenu();
        newGame("Practice");
        startPlay();
        GameWorld world = GameCanvas.world;
        Player ship = world.player;
        ship.speed = 0;
        // target tile (3, 2); the bomb falls at the ship's centre
        ship.x = 3 * 32;
        ship.y = 2 * 32;
        press(Canvas.FIRE);
        waitFor(() -> GameCanvas.score == 1);
        int targets = GameCanvas.targetsLeft;

        canvas.keyPressed(LEFT_SOFT);
        List menu = (List) screen("OK");
        // The game loop stops while the menu is up, so the values checked after Continue are the
        // ones held here.
        waitFor(() -> !GameCanvas.loopRunning);
        assertEquals("Continue", menu.getString(0));
        assertEquals(0, menu.getSelectedIndex());
        choose("Continue");
        waitFor(() -> GameCanvas.loopRunning && canvas.isShown());
        assertSame(world, GameCanvas.world);
        assertEquals(3 * 32, ship.x);
        assertEquals(2 * 32, ship.y);
        assertEquals(1, GameCanvas.score);
        assertEquals(targets, GameCanvas.targetsLeft);
        assertEquals(12, world.tiles[3][2]);
        // Moving off the spot shows that the loop takes input again after resuming.
        holdUntil(Canvas.UP, () -> ship.x != 3 * 32 || ship.y != 2 * 32);

        canvas.keyPressed(RIGHT_SOFT);
        screen("OK");
        waitFor(() -> !GameCanvas.loopRunning);
        newGame("Practice");
        // The menu list object is reused, and once a new game has started its first entry is Play
        // again.
        assertEquals("Play", menu.getString(0));
        assertNotSame(world, GameCanvas.world);
        assertEquals(0, GameCanvas.score);
    }
}
