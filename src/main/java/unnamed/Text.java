/*
 * Builds the game's menu screens from a table of strings and a list of level entries, and handles
 * every command on them in commandAction. Strings are read from new.gmf. Entries come from record
 * 2, or, when that record is missing or at most one byte long, from loading the level resources
 * and custom records and saving the result back. enterMenu must run before any other screen is
 * shown, because display is assigned there. Starting play ends in game.startLevel with a slot once
 * a difficulty is set, or in game.resumeGame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class Text implements CommandListener {

    private Command backCommand;
    private Command okCommand;
    /**
     * saveEntries allocates this buffer and MenuEntry.writeTo fills it through owner; it is null
     * outside saveEntries.
     */
    public byte[] saveData = null;
    /**
     * Number of lines read from new.gmf, so valid indices of strings run from 0 to 42.
     */
    private static int STRING_COUNT = 43;
    private Vector entries;
    /**
     * Slot recorded before the difficulty list is shown; choosing a difficulty starts it.
     */
    public int pendingSlot;
    private Display display;
    private List mainList;
    private List slotList;
    private List modeList;
    private List difficultyList;
    private Form optionsForm;
    private Form textForm;
    private Form helpForm;
    private GameCanvas game;
    /**
     * Last value passed to enterMenu, which the OK command re-enters the menu with.
     */
    private boolean inGame;
    /**
     * Static, so the table loaded by one instance serves getString and later instances.
     */
    private static String[] strings;

    /**
     * Entries load before strings, with progress reported to the canvas around each step. Commands
     * and strings are only created when initStrings is true.
     */
    public Text(GameCanvas gameCanvas, boolean initStrings) {

        game = gameCanvas;

        game.advanceProgress();

        loadEntries();

        game.advanceProgress();

        if (initStrings) {

            loadStrings();
            GameCanvas.loadingText = strings[18];

            okCommand = new Command(strings[1], Command.SCREEN, 1);
            backCommand = new Command(strings[2], Command.BACK, 1);

            // strings[2] has already labeled the back command, so blanking it here leaves that
            // label unchanged.
            strings[2] = "";
            strings[29] = "";
            strings[28] = "";
        }

        game.advanceProgress();
        buildMainList();
    }

    /**
     * Returns the slot that follows level when some entry has it; otherwise returns -1.
     */
    public int nextLevel(int level) {

        int slot = level + 1;

        // With entries for slots 1 to 5, nextLevel(4) returns 5 and nextLevel(5) returns -1.
        for (int idx = 0; idx < entries.size(); idx++) {

            if (slot == ((MenuEntry) entries.elementAt(idx)).slot) {
                return slot;
            }
        }

        return -1;
    }

    private void loadStrings() {

        // The whole resource is decoded to one String and then cut into lines.
        String str2 = GameCanvas.readUtf16(GameCanvas.readResource("new.gmf", game.midlet));

        strings = new String[STRING_COUNT];

        // one string per CRLF-terminated line, '|' stands for a line break
        for (int idx = 0; idx < STRING_COUNT; idx++) {

            int pos = str2.indexOf("\r\n");

            String temp;

            // If the file holds fewer lines than STRING_COUNT, str2 stops shrinking once no CRLF
            // is left, so the last line fills every remaining entry.
            if (pos < 0) {
                temp = str2;
            } else {

                temp = str2.substring(0, pos);
                str2 = str2.substring(pos + 2);
            }

            strings[idx] = temp.replace('|', '\n');
        }

        str2 = null;
    }

    /**
     * commandAction matches items by label, not position, because enterMenu can insert a resume
     * item at index 0.
     */
    private void buildMainList() {

        mainList = new List(strings[1], List.IMPLICIT);
        mainList.append(strings[10], null);
        mainList.append(strings[11], null);
        mainList.append(strings[5], null);
        mainList.append(strings[6], null);
        mainList.append(strings[8], null);
        mainList.append(strings[9], null);

        buildSlotList();
    }

    private void buildSlotList() {

        // With no entries the previous slotList, possibly null, is kept.
        if (entries.size() > 0) {

            slotList = new List(strings[11], List.IMPLICIT);

            for (int idx = 0; idx < entries.size(); idx++) {

                slotList.append(((MenuEntry) entries.elementAt(idx)).name, null);
            }
        }
    }

    /**
     * Record 2 holds a count byte and then, per entry, a slot byte, a length byte and two bytes
     * per character, as saveEntries writes it.
     */
    private void loadEntries() {

        entries = new Vector();

        byte[] saveBytes = GameCanvas.readRecord(2);

        if (saveBytes == null || saveBytes.length <= 1) {

            // Level resources from 1 upward (at most 19) are tried in order, stopping at the first
            // missing or empty one, so 1.glf to 4.glf with no 5.glf gives four entries.
            for (int lvl = 1; lvl < 20; lvl++) {

                byte[] levelData = GameCanvas.readResource(lvl + ".glf", game.midlet);

                if (levelData == null || levelData.length == 0) {
                    break;
                }

                levelData = null;
                MenuEntry ne = readEntry(new GameWorld(game), lvl);
                entries.addElement(ne);
            }

            // Custom levels live in records 6 to 10 and get negative slots, -6 to -10, which
            // readEntry passes on to loadLevelFile.
            for (int lvl = 6; lvl < 11; lvl++) {

                if (GameCanvas.readRecord(lvl) != null) {

                    saveBytes = null;
                    MenuEntry ne = readEntry(new GameWorld(game), -lvl);
                    entries.addElement(ne);
                }
            }

            // Once saved with at least one entry the record is over one byte long, so later calls
            // decode it instead of loading every level.
            saveEntries();

        } else {

            int pos = 0;
            // The count is a signed byte, matching saveEntries casting entries.size() to byte.
            int count = saveBytes[pos++];

            for (int n = 0; n < count; n++) {

                byte slot = saveBytes[pos++];

                byte len = saveBytes[pos++];

                String sName = "";

                // each character is stored as two 7-bit parts, low part first
                for (int c = 0; c < len; c++) {

                    // Reverses MenuEntry.writeTo: the low part plus 128 times the high part.
                    char ch = (char) (saveBytes[pos++] + (saveBytes[pos++] * 128));
                    sName = sName + ch;
                }

                int type;

                // The record stores no kind, so it is derived from the slot sign as readEntry does:
                // 1 for a positive slot, 2 otherwise.
                if (slot > 0) {
                    type = 1;
                } else {
                    type = 2;
                }

                entries.addElement(new MenuEntry(this, slot, sName, type));
            }
        }

        saveBytes = null;
        System.gc();
    }

    /**
     * Loads the whole level only to take its levelName as the entry name. loadState is held at -1
     * during the load and set to 1 afterwards.
     */
    private MenuEntry readEntry(GameWorld world, int slot) {

        GameCanvas.loadState = -1;

        world.loadLevelFile(slot);

        MenuEntry ne = new MenuEntry(this, slot, world.levelName, (slot > 0) ? 1 : 2);
        world = null;

        GameCanvas.loadState = 1;

        return ne;
    }

    /**
     * slotList exists only once buildSlotList has found entries, and display must already be set
     * by enterMenu.
     */
    private void showSlotList() {

        slotList.addCommand(backCommand);
        slotList.setCommandListener(this);
        display.setCurrent(slotList);
    }

    /**
     * Sizes the buffer as one count byte plus each entry's byteSize, then threads pos through
     * writeTo so each entry follows the one before. Entries named A and BC need 1 + 4 + 6 = 11
     * bytes.
     */
    private void saveEntries() {

        int size = 1;
        int pos = 0;

        for (int n = 0; n < entries.size(); n++) {
            size += ((MenuEntry) entries.elementAt(n)).byteSize();
        }

        saveData = new byte[size];
        saveData[pos++] = (byte) entries.size();

        for (int n = 0; n < entries.size(); n++) {
            pos = ((MenuEntry) entries.elementAt(n)).writeTo(pos);
        }

        GameCanvas.writeRecord(2, saveData);
        saveData = null;
    }

    /**
     * Scans from the last item and returns the highest index whose text equals label, or -1.
     */
    private int indexOfMainItem(String label) {

        int index = -1;

        for (int idx = mainList.size() - 1; idx >= 0; idx--) {

            if (mainList.getString(idx).equals(label)) {
                index = idx;
                break;
            }
        }

        return index;
    }

    /**
     * Dispatches on the command and the screen it came from. The OK test and the options block are
     * separate ifs, so OK on the options form both re-enters the menu and saves the options.
     */
    public void commandAction(Command command, Displayable displayable) {

        if (command == okCommand) {
            enterMenu(inGame);
        }

        if (displayable == optionsForm) {

            // Choice indices follow the order showOptionsForm appends them; options are saved on
            // any command from the form, back included.
            ChoiceGroup group = (ChoiceGroup) optionsForm.get(0);

            GameCanvas.lightsOn = group.isSelected(0);
            GameCanvas.soundOn = group.isSelected(1);
            GameCanvas.musicOn = group.isSelected(2);
            GameCanvas.vibrationOn = group.isSelected(3);
            GameCanvas.subtitlesOn = group.isSelected(4);
            GameCanvas.saveOptions();

            if (command == backCommand) {
                display.setCurrent(mainList);
            }
        }

        if (displayable == difficultyList) {

            if (command == backCommand) {

                display.setCurrent(mainList);
                mainList.setCommandListener(this);

            } else {

                // Difficulty indices 0 to 3 match strings[22] to strings[25] and the difficulty
                // values that the mode list uses.
                GameCanvas.difficulty = difficultyList.getSelectedIndex();

                // started is cleared before each startLevel call made from these menus.
                game.started = false;
                game.startLevel(pendingSlot);
                return;
            }

        } else if (displayable == slotList) {

            if (command == backCommand) {
                display.setCurrent(mainList);
                mainList.setCommandListener(this);

            } else {

                game.playMode = GameCanvas.modeSingleLevel;
                // The list holds the entries in order, so the selection names the entry whose slot
                // is started; a custom entry's slot is negative.
                showDifficultyList(((MenuEntry) entries.elementAt(slotList.getSelectedIndex())).slot);
                return;
            }

        } else if (displayable == modeList) {

            if (command == backCommand) {

                modeList = null;
                mainList.setCommandListener(this);
                display.setCurrent(mainList);

            } else {

                String str = modeList.getString(modeList.getSelectedIndex());
                game.started = false;
                game.playMode = GameCanvas.modeCampaign;

                // Record 4 holds a start level per difficulty in bytes 1 to 4, and showModeList
                // only lists a difficulty whose byte is above 0.
                byte[] unlockData = GameCanvas.readRecord(4);

                // Each difficulty's label is rebuilt to find which was chosen; the remaining item,
                // strings[4], goes to the difficulty list from slot 1.
                if (str.equals(strings[3] + " (" + strings[22] + ")")) {

                    GameCanvas.difficulty = 0;
                    game.startLevel(unlockData[1]);

                } else if (str.equals(strings[3] + " (" + strings[23] + ")")) {

                    GameCanvas.difficulty = 1;
                    game.startLevel(unlockData[2]);

                } else if (str.equals(strings[3] + " (" + strings[24] + ")")) {

                    GameCanvas.difficulty = 2;
                    game.startLevel(unlockData[3]);

                } else if (str.equals(strings[3] + " (" + strings[25] + ")")) {

                    GameCanvas.difficulty = 3;
                    game.startLevel(unlockData[4]);

                } else {
                    showDifficultyList(1);
                    return;
                }

                return;
            }

        } else if (displayable == mainList) {

            String str = mainList.getString(mainList.getSelectedIndex());

            // strings[10] leads to campaign play and strings[11] to the slot list; either first
            // removes the resume item strings[3] from index 0 when a game was in progress.
            if (str.equals(strings[10]) || str.equals(strings[11])) {

                if (strings[3].equals(mainList.getString(0))) {
                    mainList.setCommandListener(null);
                    mainList.delete(0);
                }

                if (str.equals(strings[11])) {
                    showSlotList();
                    return;
                }

                // A record 4 longer than one byte offers the mode list; otherwise play starts from
                // slot 1 after a difficulty is picked.
                if (GameCanvas.readRecord(4) != null && GameCanvas.readRecord(4).length != 1) {
                    showModeList();
                    return;
                }

                game.playMode = GameCanvas.modeCampaign;
                showDifficultyList(1);
                return;

            } else if (str.equals(strings[9])) {

                game.midlet.quit();
                return;

            } else if (str.equals(strings[5])) {

                showOptionsForm();
                return;

            } else if (str.equals(strings[8])) {

                showHelpForm();
                return;

            } else if (str.equals(strings[6])) {

                showTextForm();
                return;

            } else {

                // Any other label is the resume item strings[3], which enterMenu inserts at index
                // 0.
                mainList.setCommandListener(null);
                mainList.delete(0);

                game.resumeGame();
                return;
            }

        } else if (command == backCommand) {

            // Back from the help, text or options forms drops their references and returns to the
            // main list.
            helpForm = null;
            textForm = null;
            optionsForm = null;
            difficultyList = null;

            mainList.setCommandListener(this);
            display.setCurrent(mainList);
        }
    }

    /**
     * Drops every secondary screen so each is rebuilt when next shown; mainList and entries are
     * kept.
     */
    public void clearForms() {

        helpForm = null;
        textForm = null;
        optionsForm = null;

        slotList = null;
        modeList = null;
        difficultyList = null;
    }

    /**
     * Stores slot for the difficulty command, then shows the four difficulties.
     */
    private void showDifficultyList(int slot) {

        pendingSlot = slot;

        difficultyList = new List(strings[21], List.IMPLICIT);
        difficultyList.append(strings[22], null);
        difficultyList.append(strings[23], null);
        difficultyList.append(strings[24], null);
        difficultyList.append(strings[25], null);

        difficultyList.addCommand(backCommand);
        difficultyList.setCommandListener(this);
        display.setCurrent(difficultyList);
    }

    /**
     * Valid only after loadStrings has run, for index 0 to 42.
     */
    public static String getString(int index) {
        return strings[index];
    }

    private void showHelpForm() {

        helpForm = new Form(strings[8]);
        helpForm.append(strings[16]);

        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }

    /**
     * The caller checks that record 4 exists; its bytes 1 to 4 decide which campaign difficulties
     * are listed, and strings[4] is appended last in every case.
     */
    private void showModeList() {

        modeList = new List(strings[10], List.IMPLICIT);

        byte[] unlockData = GameCanvas.readRecord(4);

        if (unlockData.length == 5) {

            if (unlockData[1] > 0) {
                modeList.append(strings[3] + " (" + strings[22] + ")", null);
            }
            if (unlockData[2] > 0) {
                modeList.append(strings[3] + " (" + strings[23] + ")", null);
            }
            if (unlockData[3] > 0) {
                modeList.append(strings[3] + " (" + strings[24] + ")", null);
            }
            if (unlockData[4] > 0) {
                modeList.append(strings[3] + " (" + strings[25] + ")", null);
            }

        } else {
            // Any other record length sets difficulty to 1 and offers only strings[4].
            GameCanvas.difficulty = 1;
        }

        modeList.append(strings[4], null);
        modeList.addCommand(backCommand);
        modeList.setCommandListener(this);
        display.setCurrent(modeList);
    }

    /**
     * The five flags are set from and read back into GameCanvas in the same order.
     */
    private void showOptionsForm() {

        optionsForm = new Form(strings[5]);

        ChoiceGroup cg = new ChoiceGroup("", ChoiceGroup.MULTIPLE);

        cg.append(strings[12], null);
        cg.append(strings[13], null);
        cg.append(strings[14], null);
        cg.append(strings[33], null);
        cg.append(strings[34], null);

        cg.setSelectedFlags(new boolean[]{GameCanvas.lightsOn, GameCanvas.soundOn, GameCanvas.musicOn, GameCanvas.vibrationOn, GameCanvas.subtitlesOn});

        optionsForm.append(cg);

        optionsForm.addCommand(okCommand);
        optionsForm.addCommand(backCommand);
        optionsForm.setCommandListener(this);
        display.setCurrent(optionsForm);
    }

    private void showTextForm() {

        textForm = new Form(strings[6]);

        textForm.append(strings[15]);
        textForm.addCommand(backCommand);
        textForm.setCommandListener(this);
        display.setCurrent(textForm);
    }

    /**
     * Shows the main list, adding or selecting the resume item strings[3] when inGame is true and
     * removing it otherwise. The listener is detached while the list changes and reattached
     * afterwards, and slotList is rebuilt at the end so it reflects the current entries.
     */
    public void enterMenu(boolean inGame) {

        mainList.setCommandListener(null);

        int idx = indexOfMainItem(strings[3]);

        if (inGame) {

            if (idx < 0) {

                mainList.insert(0, strings[3], null);
                mainList.setSelectedIndex(0, true);

            } else {
                mainList.setSelectedIndex(idx, true);
            }

        } else {

            if (idx != -1) {
                mainList.delete(idx);
            }

            mainList.setSelectedIndex(0, true);
        }

        this.inGame = inGame;
        display = Display.getDisplay(game.midlet);

        mainList.setCommandListener(this);
        display.setCurrent(mainList);

        buildSlotList();
    }
}
