/*
 * Acts on a single Practice level that keeps running for the whole class, changing the player's
 * ship directly through its fields. The tests cover throttle, steering, scrolling, bombing a
 * target and refilling ammo from a pickup. No method order is fixed and each test leaves the world
 * changed, so every test sets Player.ammo and the ship's position itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Practice difficulty: no rival, so only the player's ship acts. */
public class PlayTest extends MidletHarness {

    static GameWorld world;
    static Player ship;

    @BeforeClass
    public static void practice() {
        toMainMenu();
        newGame("Practice");
        startPlay();
        world = GameCanvas.world;
        ship = world.player;
    }

    /**
     * Stops the ship and puts it in place, then sleeps so the game loop runs some frames with it
     * there before the test acts.
     */
    static void stopAt(int x, int y) throws InterruptedException {
        ship.speed = 0;
        ship.x = x;
        ship.y = y;
        Thread.sleep(100);
    }

    @Test
    public void throttleMovesAndScrollsSteeringTurns() throws InterruptedException {
        stopAt(40, 40);
        world.centerOn(ship);
        assertEquals(0, world.scrollX);
        holdUntil(Canvas.UP, () -> ship.x > 100 && world.scrollX > 0);
        int angle = ship.angle;
        // LEFT is held until the angle is exactly 225 above where it was, and RIGHT until it is
        // back at the same value. Both waits compare exact numbers.
        holdUntil(Canvas.LEFT, () -> ship.angle == angle + 225);
        holdUntil(Canvas.RIGHT, () -> ship.angle == angle);
        int speed = ship.speed;
        holdUntil(Canvas.DOWN, () -> ship.speed < speed);
    }

    @Test
    public void bombOnATargetChangesTheTileAndCountsForThePlayer() throws InterruptedException {
        Player.ammo = 3;
        // target tile (3, 2); the bomb falls at the ship's centre
        stopAt(3 * 32, 2 * 32);
        int targets = GameCanvas.targetsLeft;
        press(Canvas.FIRE);
        assertEquals(2, Player.ammo);
        // The wait ends once the bomb has changed target tile 6 at (3, 2), and a tile the player
        // hit must read 12.
        waitFor(() -> world.tiles[3][2] != 6);
        assertEquals(12, world.tiles[3][2]);
        assertEquals(1, GameCanvas.score);
        assertEquals(0, GameCanvas.rivalScore);
        assertEquals(targets - 1, GameCanvas.targetsLeft);
    }

    @Test
    public void pickupRefillsAmmoOnlyWhileStoppedAndUpToThree() throws InterruptedException {
        Player.ammo = 1;
        // pickup tile (1, 6), crossed slowly eastwards
        ship.speed = 1;
        ship.x = 32;
        ship.y = 6 * 32;
        // At speed 1 the ship passes over the pickup without a refill, so ammo is still 1 after
        // 200 ms.
        Thread.sleep(200);
        assertEquals(1, Player.ammo);
        ship.speed = 0;
        // Once the ship stops, ammo rises to 3, and another 200 ms on it has not gone past 3.
        waitFor(() -> Player.ammo == 3);
        Thread.sleep(200);
        assertEquals(3, Player.ammo);
    }
}
