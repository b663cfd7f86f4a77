/*
 * Runs in name order on one launched MIDlet. The first test walks from the first splash to the
 * main menu and checks the level list saved in record 2, and the second exits from that menu. The
 * exit test therefore relies on the first having reached the menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends MidletHarness {

    @Test
    public void firstSplashesThenMainMenuAndLevelList() {
        // Right after launch the MIDlet reports phase 0 and screenState 1, and a key press moves
        // it on.
        assertEquals(0, midlet.phase);
        assertEquals(1, midlet.screenState);
        press(Canvas.FIRE);
        // the second splash is painted once the menu is built
        waitFor(() -> midlet.phase == 4);
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof List);
        List menu = (List) current();
        assertEquals("OK", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertArrayEquals(new String[] {"Play", "Choose level", "Options", "About", "Help", "Exit"}, items);
        // count, then slot, length and two 7-bit halves a character, for each level by name
        assertArrayEquals(new byte[] {2, 1, 7, 'H', 0, 'a', 0, 'r', 0, 'b', 0, 'o', 0, 'u', 0, 'r', 0,
                2, 11, 'D', 0, 'e', 0, 's', 0, 'e', 0, 'r', 0, 't', 0, ' ', 0, 'B', 0, 'a', 0, 's', 0, 'e', 0},
                GameCanvas.readRecord(2));
    }

    @Test
    public void thenExitDestroysTheMidlet() {
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        choose("Exit");
        // Exit destroys the MIDlet, so MicroEmulator no longer holds a context for it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
