package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class NewGameTest extends MidletHarness {

    @Test
    public void playThenDifficultyLoadsTheFirstLevel() {
        toMainMenu();
        choose("Play");
        assertEquals(4, ((List) screen("Difficulty")).size());
        choose("Easy");
        waitForLevel("Harbour");
        assertEquals(1, GameCanvas.saveSlot);
        GameWorld world = GameCanvas.world;
        assertEquals(5, GameCanvas.ticks);
        assertEquals(5, world.spawnPoints.size());
        assertEquals(2, world.pickups.size());
        assertEquals(384, world.mapWidth);
        assertEquals(40, world.hud.x);
        assertEquals(40, world.hud.y);
        assertEquals(330, world.playerSprite.x);
        assertEquals(400, world.playerSprite.y);
        assertEquals(1, world.playerSprite.side);
    }
}
