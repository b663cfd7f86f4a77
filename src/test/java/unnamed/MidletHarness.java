package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import RENLANIA.GameMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, in this JVM. Surefire gives every test
 * class a JVM of its own, and Headless keeps the record store in memory, so each class starts
 * with an empty store and fresh statics.
 */
public abstract class MidletHarness {

    static GameMIDlet midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void launch() {
        // Run on its own thread so this one can poll for the canvas; --usesystemclassloader makes
        // the MIDlet use the classes whose statics the tests read.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "RENLANIA.GameMIDlet"})).start();
        // Ready once the MIDlet has made its canvas and the display shows it.
        waitFor(() -> GameCanvas.resourceOwner != null && GameCanvas.resourceOwner.gameCanvas != null
                && GameCanvas.resourceOwner.gameCanvas.isShown());
        midlet = GameCanvas.resourceOwner;
        canvas = midlet.gameCanvas;
    }

    /** A key on the first splash, then one on the second, brings the main menu. */
    static void toMainMenu() {
        press(Canvas.FIRE);
        // Phase 4 means the menu is built, so the second key reaches the second splash.
        waitFor(() -> midlet.phase == 4);
        press(Canvas.FIRE);
        // Matches the main menu only while its first item is Play, not Continue.
        waitFor(() -> current() instanceof List && "Play".equals(((List) current()).getString(0)));
    }

    /** Play, New game where progress is offered, then the difficulty; waits for the text before the level. */
    static void newGame(String difficulty) {
        choose("Play");
        // Without saved progress Play goes straight to Difficulty; with progress it shows a Play
        // list that offers Continue.
        waitFor(() -> current().getTitle().equals("Difficulty") || current().getTitle().equals("Play"));
        if (current().getTitle().equals("Play")) {
            choose("New game");
            screen("Difficulty");
        }
        choose(difficulty);
        // A new game always starts at Harbour.
        waitForLevel("Harbour");
    }

    /** Waits for the game loop to show the text before the level with this name. */
    static void waitForLevel(String name) {
        // The name check keeps a previous world's state 2 from passing.
        waitFor(() -> GameCanvas.loopRunning && GameCanvas.gameState == 2 && name.equals(GameCanvas.world.levelName));
    }

    /** Presses FIRE on the text before the level, so that play starts. */
    static void startPlay() {
        press(Canvas.FIRE);
        waitFor(() -> GameCanvas.gameState == 4);
    }

    /** Starts play, then ends the level with these hits for the player and the rival. */
    static void endLevel(int player, int rival) {
        startPlay();
        // No targets left lets the loop end the level; the scores decide win or loss, and a tie
        // loses.
        GameCanvas.score = player;
        GameCanvas.rivalScore = rival;
        GameCanvas.targetsLeft = 0;
    }

    /**
     * Pressed and released at once; holdUntil keeps the key down while the loop runs.
     */
    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    static void holdUntil(int gameAction, BooleanSupplier condition) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        waitFor(condition);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Waits until the screen with this title is shown (MicroEmulator shows a new screen a little later). */
    static Displayable screen(String title) {
        waitFor(() -> title.equals(current().getTitle()));
        return current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Selects the item with this label on the current list, as the phone's select key does. */
    static void choose(String label) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                // setSelectedIndex fires nothing, so the listener gets SELECT_COMMAND as on the
                // device.
                listener(list).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no item " + label + " on " + list.getTitle());
    }

    /** Runs the command with this label on the current screen. */
    static void command(String label) {
        Displayable screen = current();
        // Displayable has no public getter for its commands or listener, so call reaches
        // MicroEmulator's non-public methods.
        for (Object c : (Vector) call(screen, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                listener(screen).commandAction((Command) c, screen);
                return;
            }
        }
        fail("no command " + label);
    }

    static CommandListener listener(Displayable screen) {
        return (CommandListener) call(screen, "getCommandListener");
    }

    private static Object call(Displayable screen, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(screen);
        } catch (Exception e) {
            // Any reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Sixty seconds at most, polled every 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
