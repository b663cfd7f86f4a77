/*
 * Runs an Easy level with the rival's ship and checks how the rival chooses where to go and that
 * its hits are scored for it. The methods run in name order. The first calls update by hand with
 * frozen set, then restores difficulty, pickups and frozen, so the second watches the live game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RivalTest extends MidletHarness {

    static GameWorld world;

    @BeforeClass
    public static void easy() {
        toMainMenu();
        newGame("Easy");
        startPlay();
        world = GameCanvas.world;
    }

    @Test
    public void aimsEasyAtTheTargetFarthestFromThePlayerHardAtTheNearest() {
        // With frozen set, the rival's update is called directly; frozen is cleared at the end so
        // the next test sees the live loop.
        GameCanvas.frozen = true;
        world.ammo = 2;
        world.rival.update();
        // the player is at tile (1, 1)
        assertArrayEquals(new int[] {10, 12}, world.targetCell);
        // hasTarget is cleared so the next update chooses again instead of keeping (10, 12).
        world.hasTarget = false;
        GameCanvas.difficulty = 3;
        world.rival.update();
        assertArrayEquals(new int[] {3, 2}, world.targetCell);
        world.hasTarget = false;
        world.ammo = 0;
        // Normal picks a random crate to fetch ammo from, and none when no crate is left
        GameCanvas.difficulty = 2;
        Vector crates = world.pickups;
        world.pickups = new Vector();
        world.rival.update();
        // With the pickups list emptied there is no crate to go for, so chaseTarget stays null;
        // the real list is put back right after.
        assertNull(world.chaseTarget);
        world.pickups = crates;
        GameCanvas.difficulty = 1;
        GameCanvas.frozen = false;
    }

    @Test
    public void fetchesAmmoThenBombsTargetsThatCountForIt() {
        waitFor(() -> world.ammo > 0);
        waitFor(() -> GameCanvas.rivalScore == 1);
        assertEquals(0, GameCanvas.score);
        assertEquals(4, GameCanvas.targetsLeft);
        int hit = 0;
        for (int[] cell : new int[][] {{3, 2}, {9, 3}, {6, 7}, {2, 11}, {10, 12}}) {
            // Tiles 9 to 11 are taken as a target the rival hit; exactly one of the five target
            // cells must hold one.
            if (world.tiles[cell[0]][cell[1]] >= 9 && world.tiles[cell[0]][cell[1]] <= 11) {
                hit++;
            }
        }
        assertEquals(1, hit);
    }
}
