/*
 * Checks that Play on an empty store goes straight to four difficulties, and that Easy loads
 * Harbour with five targets, two pickups, a 384-pixel-wide map and both ships at their start
 * positions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class NewGameTest extends MidletHarness {

    @Test
    public void playThenDifficultyLoadsTheFirstLevel() {
        toMainMenu();
        choose("Play");
        // With no saved progress there is no Continue or New game list in between.
        assertEquals(4, ((List) screen("Difficulty")).size());
        choose("Easy");
        waitForLevel("Harbour");
        assertEquals(1, GameCanvas.difficulty);
        GameWorld world = GameCanvas.world;
        assertEquals(5, GameCanvas.targetsLeft);
        assertEquals(5, world.targetCells.size());
        assertEquals(2, world.pickups.size());
        assertEquals(384, world.mapWidth);
        assertEquals(40, world.player.x);
        assertEquals(40, world.player.y);
        assertEquals(330, world.rival.x);
        assertEquals(400, world.rival.y);
        assertEquals(1, world.rival.side);
    }
}
