/*
 * Runs the game screen: it reads saved options from a record store, builds a GameWorld for a level
 * and drives it from a background thread that updates and repaints about every 40 ms. startLevel,
 * run and setRunning pass control in a cycle. The first startLevel call only starts the thread,
 * which marks the canvas started and calls startLevel again. Each loop ends when threadRunning is
 * cleared, and exitReason then picks what runs next. The static gameState drives the flow: 1 and 2
 * lead into the intro text, 4 is play, 8 and 32 are won and lost, and 64 is the closing text.
 * Between play phases, paint draws a shrinking frame and then types paged text that keys step
 * through.
 */
package unnamed;

import RENLANIA.GameMIDlet;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Stays false until run first executes; startLevel checks it to decide whether to start a thread
   * and return, or to build the level.
   */
  public boolean started = false;
  public static boolean playing;
  /**
   * Condition of run's frame loop; clearing it ends the loop at the next check, and run then acts
   * on exitReason.
   */
  public static boolean threadRunning = false;
  public static boolean loopRunning = false;
  public Thread thread;
  public int playMode;
  /**
   * Compared against playMode in run: a won level in campaign mode goes on through finishLevel,
   * while other modes return to the menu.
   */
  public static int modeCampaign = 1;
  public static int modeSingleLevel = 2;
  /**
   * When targetsLeft is 0 during play, updateGame compares score with rivalScore to choose the won
   * or lost state.
   */
  public static int targetsLeft, rivalScore, score;
  /**
   * Image number to pixels, filled by loadPixelImages; each entry holds 16-bit colour values row
   * by row, and entry 7 is the digit strip read by drawNumber.
   */
  public static short[][] pixelImages;
  private int levelIndex;
  public static String loadingText;
  public static boolean gameOver = false;
  private Text menu;
  public static GameMIDlet resourceOwner;
  public GameMIDlet midlet;
  public static GameWorld world;
  /**
   * Values seen in this class are 1 (frame, then intro), 2 (intro text), 4 (play), 8 (won), 32
   * (lost) and 64 (closing text).
   */
  public static int gameState;
  /**
   * Laid-out text for the paging typewriter; lineIndex is 1-based into lines and charIndex is the
   * next character to type on that line.
   */
  private Vector lines;
  private int lineIndex;
  private int charIndex;
  private int currentPage;
  private int totalPages;
  private int textX, textY;
  private int charWidth, lineHeight;
  private int linesPerPage;
  private int topMargin;
  private boolean textBuilt;
  private long lastCharMillis;
  private boolean firstLine, firstPage, pageEnded;
  public static int screenHeight, screenWidth;
  /**
   * Only the first paint while another screen is shown re-reads the screen size.
   */
  private boolean needResize = true;
  /**
   * Read by run after its loop ends: 0 returns to the menu, 1 means the level was won, 2 restarts
   * it and 3 goes to the menu after the closing text.
   */
  public static int exitReason = 0;
  /**
   * Chooses which byte of record 4 finishLevel writes; byte difficulty+1 is used.
   */
  public static int difficulty = 3;
  public static int tileSize = 32;
  public static int tileShift = 5, tilesAcross = 0, tilesDown = 0;
  public static long frameDuration = 0L;
  public static int unlockMask = 0;
  public int speed;
  /**
   * Frame animation state for the text phases; paint draws frames insetStep pixels in from the
   * edge and resetText sets it back to 0 to restart.
   */
  public int boxHeight, insetStep;
  public static boolean frozen = false;
  public static boolean paused;
  public static Random random;
  public static int loadState = -1;
  /**
   * Record 1 holds the five option flags and record 4 holds the level reached for each difficulty.
   */
  public static String recordStoreName = "RENLANIA";
  public static boolean vibrationOn = true;
  public static boolean lightsOn = true, subtitlesOn = true, musicOn = true, soundOn = true;
  
  public GameCanvas(GameMIDlet midlet)
  {
    this.speed = 1000;
    this.textBuilt = false;
    this.firstLine = true;
    this.firstPage = true;
    this.pageEnded = false;
    this.midlet = midlet;
    // Options load first. measureFont must run after screenHeight is set, because it computes
    // linesPerPage from it.
    loadOptions();
    random = new Random();
    screenHeight = getHeight();
    screenWidth = getWidth();
    measureFont();
  }
  
  public void advanceProgress()
  {
    this.midlet.animateScroll();
  }
  
  /**
   * Draws value right-aligned in a row of cells 5 px wide, padding on the left with the zero
   * glyph. Each 5x7 glyph in pixelImages[7] is 35 shorts long, so digit k starts at offset 35k
   * ((k<<5) + (k<<1) + k); digit 7 starts at 245. With more digits than cells, only the last
   * ones show: 12345 in 3 cells draws 345. The value must be non-negative, since a
   * minus sign would reach parseInt.
   */
  public static void drawNumber(int value, int cells, DirectGraphics directGraphics, int x, int y)
  {
    String digits = String.valueOf(value);
    int length = digits.length();
    for (int i = 0; i < cells; i++)
    {
      int j = 0;
      // Cells left of the number's first digit keep offset 0, so they show the zero glyph.
      if (i >= cells - length)
      {
        int k = Integer.parseInt(digits.substring(i - (cells - length), i + 1 - (cells - length)));
        j = (k << 5) + (k << 1) + k;
      }
      // The offset j selects a glyph inside the strip; scan length 5 with a 5x7 size copies one
      // glyph, and format 4444 is 16-bit ARGB with four bits for each channel.
      directGraphics.drawPixels(pixelImages[7], true, j, 5, x, y, 5, 7, 0, 4444);
      x += 5;
    }
  }
  
  // Decodes little-endian UTF-16, skipping a leading FF FE byte order mark
  public static String readUtf16(byte[] bytes)
  {
    String text = "";
    if (bytes == null) {
      return text;
    }
    // Walks pairs from the end and prepends each char, so the result keeps input order. With an
    // odd length the byte at index 0 is never read. Bytes FF FE 41 00 give "A": the pair at index
    // 3 is 0x0041, and the pair ending at index 1 is the order mark, which is skipped.
    for (int i = bytes.length - 1; i > 0; i -= 2) {
      if ((i != 1) || (unsignedByte(bytes[(i - 1)]) != 255) || (unsignedByte(bytes[i]) != 254)) {
        text = (char)(unsignedByte(bytes[(i - 1)]) + unsignedByte(bytes[i]) * 256) + text;
      }
    }
    return text;
  }
  
  public static String nextLine()
  {
    // Removes the first CRLF-ended line from world.levelNotes and returns it. Once no CRLF is
    // left, the whole remainder is returned and levelNotes stays as it is, so later calls repeat
    // it. Each '|' becomes a newline so that layoutText breaks there.
    int i = world.levelNotes.indexOf("\r\n");
    String str;
    if (i < 0)
    {
      str = world.levelNotes;
    }
    else
    {
      str = world.levelNotes.substring(0, i);
      world.levelNotes = world.levelNotes.substring(i + 2);
    }
    str = str.replace('|', '\n');
    return str;
  }
  
  private static void resetRecords()
  {
    // On an empty store each writeRecord call appends, so this creates ids 1 to 5 in order, each
    // holding one zero byte. loadOptions then overwrites record 1 with five bytes.
    for (int i = 1; i < 6; i++)
    {
      byte[] arrayOfByte = new byte[1];
      arrayOfByte[0] = 0;
      writeRecord(i, arrayOfByte);
      arrayOfByte = null;
      System.gc();
    }
  }
  
  public void loadImages()
  {
    // The -1,-1 range keeps every image in the resource.
    loadPixelImages("images.pir", -1, -1);
    System.gc();
  }
  
  public void showMenu()
  {
    this.midlet.animateScroll();
    // Builds the menu that later calls use through this.menu, so keys that reach the menu phase
    // need this to have run.
    this.menu = new Text(this, true);
    this.midlet.animateScroll();
    this.midlet.animateScroll();
    this.midlet.phase += 1;
    repaint();
    serviceRepaints();
  }
  
  public Image loadImage(String name)
  {
    try
    {
      // Gives null for a missing or unreadable image instead of throwing.
      return Image.createImage("/i/" + name + ".png");
    }
    catch (Exception localException) {}
    return null;
  }
  
  public static void loadOptions()
  {
    byte[] arrayOfByte = readRecord(1);
    // A missing record, or the one-byte record that resetRecords leaves, fails the length check.
    // All five records are then reset and the current flags saved; the flags start as true. The
    // byte order here must match saveOptions.
    if ((arrayOfByte == null) || (arrayOfByte.length != 5))
    {
      resetRecords();
      saveOptions();
    }
    else
    {
      lightsOn = unsignedByte(arrayOfByte[0]) != 0;
      soundOn = unsignedByte(arrayOfByte[1]) != 0;
      musicOn = unsignedByte(arrayOfByte[2]) != 0;
      vibrationOn = unsignedByte(arrayOfByte[3]) != 0;
      subtitlesOn = unsignedByte(arrayOfByte[4]) != 0;
    }
    arrayOfByte = null;
    System.gc();
  }
  
  public void resetText(boolean keepLines)
  {
    // keepLines=true keeps the laid-out lines and lineIndex to move to the next page. false clears
    // textBuilt so that the next paint lays out the text again.
    this.firstLine = true;
    if (!keepLines)
    {
      this.textBuilt = false;
      this.lines = null;
      this.lineIndex = 1;
    }
    this.firstPage = true;
    this.textX = 5;
    // Setting 0 restarts the frame animation, and paint then sets boxHeight back to the full
    // screen height.
    this.insetStep = 0;
    this.textY = this.topMargin;
    this.charIndex = 0;
    this.pageEnded = false;
    System.gc();
  }
  
  public static boolean collides(GameActor first, GameActor second)
  {
    // Overlap test on each axis with edges that only touch not counted. first.x=10, width 5
    // against second.x=14 gives i=-4 and -4+5=1>0, which overlaps. second.x=15 gives 0, which does
    // not overlap.
    int i = first.x - second.x;
    if (((i <= 0) && (i + first.width > 0)) || ((i > 0) && (i - second.width < 0)))
    {
      i = first.y - second.y;
      // For an actor of type 4 that starts at or above the other, its height is stretched by 120
      // for the vertical check.
      if (first.type == 4)
      {
        if (((i <= 0) && (i + first.height + 120 > 0)) || ((i > 0) && (i - second.height < 0))) {
          return true;
        }
      }
      else if (((i <= 0) && (i + first.height > 0)) || ((i > 0) && (i - second.height < 0))) {
        return true;
      }
    }
    return false;
  }
  
  public static void saveOptions()
  {
    byte[] arrayOfByte = new byte[5];
    arrayOfByte[0] = ((byte)(lightsOn ? 1 : 0));
    arrayOfByte[1] = ((byte)(soundOn ? 1 : 0));
    arrayOfByte[2] = ((byte)(musicOn ? 1 : 0));
    arrayOfByte[3] = ((byte)(vibrationOn ? 1 : 0));
    arrayOfByte[4] = ((byte)(subtitlesOn ? 1 : 0));
    writeRecord(1, arrayOfByte);
    arrayOfByte = null;
  }
  
  public static int unsignedByte(byte value)
  {
    // Maps a signed byte to 0..255; for example -2 becomes 254.
    int i = value;
    if (i < 0) {
      i += 256;
    }
    return i;
  }
  
  private static short readShort(byte[] palette, int index)
  {
    // Palette entry index is two bytes, low byte first: entry 3 takes its high byte from index
    // 7 and its low byte from index 6.
    return (short)(((palette[(index * 2 + 1)] & 0xFF) << 8) + (palette[(index * 2)] & 0xFF));
  }
  
  public static byte[] readRecord(int id)
  {
    byte[] arrayOfByte = null;
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(recordStoreName, true);
      // Returns null when the store has fewer than id records or opening fails; the store is
      // opened and closed on every call.
      if ((localRecordStore != null) && (localRecordStore.getNumRecords() >= id)) {
        arrayOfByte = localRecordStore.getRecord(id);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException1) {}
      }
    }
    localRecordStore = null;
    return arrayOfByte;
  }
  
  private void advanceState()
  {
    // Called on FIRE, or on a key once the last page is typed. States 8, 32 and 64 clear
    // threadRunning so that run's loop ends and exitReason chooses the next step.
    switch (gameState)
    {
    case 1: 
      gameState = 2;
      break;
    case 2: 
      gameState = 4;
      // Play timing starts here, when the intro text gives way to play.
      world.startTime = System.currentTimeMillis();
      break;
    case 32: 
      threadRunning = false;
      exitReason = 2;
      break;
    case 8: 
      playing = false;
      threadRunning = false;
      exitReason = 1;
      break;
    // Case 64 has no break, so after setting exitReason it also runs returnToMenu.
    case 64: 
      threadRunning = false;
      exitReason = 3;
    default: 
      returnToMenu();
    }
    // Lines are dropped so that the next text state lays out its own text.
    resetText(false);
  }
  
  protected void hideNotify() {}
  
  public void keyPressed(int keyCode)
  {
    // screenState 0 means the game screen owns input. Otherwise phase 0 moves on to the menu on
    // any key, and phase 4 enters the menu and hands input back to the game.
    if (this.midlet.screenState == 0) {
      handleKey(keyCode);
    } else if (this.midlet.phase == 0) {
      this.midlet.phase += 1;
      showMenu();
    } else if (this.midlet.phase == 4) {
      this.menu.enterMenu(false);
      System.gc();
      this.midlet.screenState = 0;
      this.midlet.phase = 2;
    }
  }
  
  public void handleKey(int keyCode)
  {
    if (world == null) {
      return;
    }
    // Outside play, keys page through the text. During play they go to the player with both the
    // game action and the raw code.
    if (gameState != 4)
    {
      if (this.pageEnded)
      {
        // When more lines and pages remain, the next page starts one line after the line where the
        // last one stopped. With 8 lines per page, page 1 ends at lineIndex 8 and page 2 starts at
        // 9.
        if ((this.lines.size() != this.lineIndex) && (this.currentPage != this.totalPages))
        {
          resetText(true);
          this.lineIndex += 1;
          this.currentPage += 1;
        }
        else
        {
          advanceState();
        }
      }
      else if (getGameAction(keyCode) == FIRE) {
        advanceState();
      }
    }
    else {
      world.player.onKeyPressed(getGameAction(keyCode), keyCode);
    }
  }
  
  public void keyReleased(int keyCode)
  {
    if (this.midlet.screenState == 0) {
      handleKeyReleased(keyCode);
    }
  }
  
  public void handleKeyReleased(int keyCode)
  {
    if (world == null) {
      return;
    }
    // Releases are forwarded in every game state, not only during play.
    world.player.onKeyReleased(getGameAction(keyCode), keyCode);
  }
  
  public static byte[] readResource(String name, Object owner)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    try
    {
      // A missing resource gives a null stream whose read throws; the exception is swallowed, so
      // the result is empty, or holds the bytes read before a failure.
      InputStream localInputStream = owner.getClass().getResourceAsStream(name);
      int i;
      while ((i = localInputStream.read()) != -1) {
        localByteArrayOutputStream.write(i);
      }
      localInputStream.close();
      localInputStream = null;
    }
    catch (Exception localException1) {}
    byte[] arrayOfByte1 = localByteArrayOutputStream.toByteArray();
    try
    {
      localByteArrayOutputStream.close();
    }
    catch (Exception localException2) {}
    localByteArrayOutputStream = null;
    System.gc();
    return arrayOfByte1;
  }
  
  /**
   * Resource layout: two header bytes, a palette count byte, that many little-endian shorts, an
   * image count byte, then for each image a width byte, a height byte and width*height palette
   * index bytes. Only images first..last inclusive are kept; -1,-1 keeps all, and the
   * others stay null in pixelImages. Returns the image count from the header, or 0 if reading
   * failed before it.
   */
  public static int loadPixelImages(String name, int first, int last)
  {
    int i = 0;
    try
    {
      InputStream localInputStream = resourceOwner.getClass().getResourceAsStream(name);
      int k = (localInputStream.read() << 8) + localInputStream.read();
      int paletteSize = localInputStream.read();
      int j = 4;
      byte[] palette = new byte[paletteSize * 2];
      for (int m = 0; m < paletteSize * 2; m++)
      {
        palette[m] = ((byte)localInputStream.read());
        j++;
      }
      i = localInputStream.read();
      // The previous image table is replaced, so images loaded earlier are lost even if they lie
      // outside the range kept now.
      pixelImages = new short[i][];
      short[][] sizes = new short[i][2];
      for (int m = 0; m < i; m++)
      {
        short width = (short)localInputStream.read();
        short height = (short)localInputStream.read();
        int n = width * height;
        if (((first == -1) && (last == -1)) || ((m >= first) && (m <= last)))
        {
          short[] pixels = new short[n];
          sizes[m][0] = width;
          sizes[m][1] = height;
          for (int i1 = 0; i1 < n; i1++)
          {
            // Each pixel byte is a palette index that readShort turns into a 16-bit colour.
            pixels[i1] = readShort(palette, localInputStream.read());
            j++;
          }
          pixelImages[m] = pixels;
        }
        else
        {
          // Images outside first..last are stepped over by their width*height index bytes, and
          // their slot stays null.
          localInputStream.skip(n);
        }
      }
      localInputStream.close();
      localInputStream = null;
      System.gc();
    }
    catch (Exception localException)
    {
      System.out.println("Pixel images resource  \"" + name + "\" not found or is damaged!");
    }
    return i;
  }
  
  public void startLevel(int level)
  {
    targetsLeft = 0;
    this.menu.clearForms();
    System.gc();
    loadState = 1;
    this.levelIndex = level;
    // On the first call no loop has run yet. The new thread's run marks the canvas started and
    // calls back here on that thread.
    if (!this.started)
    {
      setRunning(true);
      return;
    }
    // Keeps asking for the loading screen until the display reports this canvas as current.
    this.midlet.showScreen(2, 4);
    while (!equals(Display.getDisplay(this.midlet).getCurrent())) {
      this.midlet.showScreen(2, 4);
    }
    // The previous level's world and images are released before the new ones are built.
    if (world != null)
    {
      world.clearTiles();
      world = null;
      pixelImages = null;
      System.gc();
    }
    // Each advanceProgress steps the midlet's scroll animation between loading steps.
    advanceProgress();
    if (this.thread != null) {
      try
      {
        this.thread = null;
      }
      catch (Exception localException) {}
    }
    System.gc();
    advanceProgress();
    unlockMask = 511;
    advanceProgress();
    this.insetStep = 0;
    world = new GameWorld(this);
    advanceProgress();
    world.loadLevelFile(this.levelIndex);
    world.swapped = true;
    advanceProgress();
    this.midlet.screenState = 0;
    // Round state is reset. gameState 1 starts the frame animation that leads to the intro text.
    playing = true;
    System.gc();
    score = 0;
    rivalScore = 0;
    gameState = 1;
    exitReason = 0;
    gameOver = false;
    frozen = false;
    // Images must be reloaded here, because pixelImages was cleared when the old world was
    // released.
    loadImages();
    setRunning(true);
  }
  
  public void finishLevel()
  {
    // A positive index names the next level. Its number is stored in byte difficulty+1 of record 4,
    // and the cast keeps values up to 255 recoverable as unsigned. Otherwise state 64 shows the
    // closing text.
    int i = this.menu.nextLevel(this.levelIndex);
    if (i > 0)
    {
      byte[] arrayOfByte = readRecord(4);
      // A valid five-byte record keeps its other difficulty slots. Otherwise a zeroed record is
      // written, so only the current slot is set. For example, difficulty 2 with next level 6 sets
      // byte 3 to 6.
      if ((arrayOfByte != null) && (arrayOfByte.length == 5))
      {
        if (difficulty == 0) {
          arrayOfByte[1] = ((byte)i);
        }
        if (difficulty == 1) {
          arrayOfByte[2] = ((byte)i);
        }
        if (difficulty == 2) {
          arrayOfByte[3] = ((byte)i);
        }
        if (difficulty == 3) {
          arrayOfByte[4] = ((byte)i);
        }
        writeRecord(4, arrayOfByte);
      }
      else
      {
        arrayOfByte = new byte[5];
        arrayOfByte[0] = 0;
        arrayOfByte[1] = 0;
        arrayOfByte[2] = 0;
        arrayOfByte[3] = 0;
        arrayOfByte[4] = 0;
        if (difficulty == 0) {
          arrayOfByte[1] = ((byte)i);
        }
        if (difficulty == 1) {
          arrayOfByte[2] = ((byte)i);
        }
        if (difficulty == 2) {
          arrayOfByte[3] = ((byte)i);
        }
        if (difficulty == 3) {
          arrayOfByte[4] = ((byte)i);
        }
        writeRecord(4, arrayOfByte);
      }
      startLevel(i);
    }
    else
    {
      gameState = 64;
      setRunning(true);
    }
  }
  
  public void paint(Graphics paramGraphics)
  {
    if (this.midlet.screenState == 0)
    {
      if (gameState != 4)
      {
        // Each paint draws two white frames, each one pixel further in and two pixels shorter,
        // over the previous ones without clearing. On a 128-pixel-wide screen, paint 33 leaves
        // width -2, which is below 0 but not below -4, so the screen is filled once; paint 34
        // gives -6 and the text starts.
        if (this.insetStep == 0) {
          this.boxHeight = screenHeight;
        }
        int i = screenWidth - (this.insetStep << 1);
        paramGraphics.setColor(255, 255, 255);
        paramGraphics.drawRect(this.insetStep, this.insetStep, i, this.boxHeight);
        this.insetStep += 1;
        this.boxHeight -= 2;
        i = screenWidth - (this.insetStep << 1);
        paramGraphics.drawRect(this.insetStep, this.insetStep, i, this.boxHeight);
        this.insetStep += 1;
        this.boxHeight -= 2;
        if ((i < -4) || (this.boxHeight < -4))
        {
          switch (gameState)
          {
          case 1: 
            // State 1 only switches to state 2, and the next paint lays out the intro text.
            gameState = 2;
            break;
          case 2: 
            // textBuilt lets the layout happen once for each state; resetText(false) clears it.
            if (!this.textBuilt)
            {
              layoutText(Text.getString(17));
              this.textBuilt = true;
            }
            drawText(paramGraphics, true);
            break;
          case 64: 
            if (!this.textBuilt)
            {
              layoutText(Text.getString(16));
              this.textBuilt = true;
            }
            drawText(paramGraphics, false);
            break;
          case 8: 
            if (!this.textBuilt)
            {
              // Won and lost text begins with "score:rivalScore". It is centred like the intro,
              // while the closing text is drawn from the left margin.
              layoutText(score + ":" + rivalScore + "\n" + Text.getString(19) + "\n" + Text.getString(26));
              this.textBuilt = true;
            }
            drawText(paramGraphics, true);
            break;
          case 32: 
            if (!this.textBuilt)
            {
              layoutText(score + ":" + rivalScore + "\n" + Text.getString(27));
              this.textBuilt = true;
            }
            drawText(paramGraphics, true);
          }
        }
        else if ((i < 0) || (this.boxHeight < 0))
        {
          // Uses the current colour, which is still white from the frames.
          paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
      }
      else
      {
        // Resets the clip, because drawText leaves it narrowed to one character cell.
        paramGraphics.setClip(0, 0, screenWidth, screenHeight);
        world.draw(paramGraphics);
      }
    }
    else
    {
      // Other screens are drawn by the midlet.
      this.midlet.paintScreen(paramGraphics);
      if (this.needResize)
      {
        screenHeight = getHeight();
        screenWidth = getWidth();
        this.needResize = false;
      }
    }
  }
  
  public void returnToMenu()
  {
    // Only clears the loop flag; a running loop stops at its next check.
    setRunning(false);
    this.menu.enterMenu(playing);
  }
  
  public void restartLevel()
  {
    startLevel(this.levelIndex);
  }
  
  public void resumeGame()
  {
    // Makes the canvas current again and restarts the loop with the game state left as it was.
    Display.getDisplay(this.midlet).setCurrent(this);
    this.menu.clearForms();
    unlockMask = 511;
    setRunning(true);
  }
  
  public void run()
  {
    // First entry only: the build is handed back to startLevel with started set, and this thread
    // ends once that call returns.
    if (!this.started)
    {
      this.started = true;
      threadRunning = false;
      startLevel(this.levelIndex);
      return;
    }
    // lastLights starts at 0, so the backlight is set on the first frame.
    long lastLights = 0L;
    long frameStart = System.currentTimeMillis();
    loopRunning = true;
    while (threadRunning)
    {
      // Each frame updates the game and then paints it synchronously, so paint and update never
      // overlap on this thread.
      updateGame();
      repaint();
      serviceRepaints();
      // keep the backlight on every 13 seconds
      if (System.currentTimeMillis() - lastLights > 13000L)
      {
        lastLights = System.currentTimeMillis();
        setLights();
      }
      try
      {
        // Sleeps for whatever is left of 40 ms. When a frame takes 15 ms the sleep is 25 ms. A
        // frame longer than 40 ms gives a negative argument, which makes sleep throw; the
        // exception is caught, and frameDuration is not updated for that frame.
        Thread.sleep(40L - (System.currentTimeMillis() - frameStart));
        Thread.yield();
        frameDuration = System.currentTimeMillis() - frameStart;
      }
      catch (Exception localException) {}
      frameStart = System.currentTimeMillis();
    }
    loopRunning = false;
    this.thread = null;
    // Runs on the old loop thread after its loop; restartLevel and finishLevel start a new thread
    // through startLevel, and this one then returns.
    switch (exitReason)
    {
    case 1: 
      if (this.playMode == modeCampaign) {
        finishLevel();
      } else {
        this.menu.enterMenu(false);
      }
      break;
    case 0: 
      returnToMenu();
      break;
    case 2: 
      restartLevel();
      break;
    case 3: 
      this.menu.enterMenu(false);
    }
  }
  
  public void updateGame()
  {
    // Nothing advances while frozen or outside play, though paint still runs each frame.
    if ((frozen) || (gameState != 4)) {
      return;
    }
    if (targetsLeft == 0)
    {
      // Play ends when targetsLeft reaches 0. Only a score strictly above rivalScore wins; a tie
      // counts as lost.
      if (score > rivalScore) {
        gameState = 8;
      } else {
        gameState = 32;
      }
    }
    // The world still updates on the frame that ends play.
    world.update();
  }
  
  public static void writeRecord(int id, byte[] data)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(recordStoreName, true);
      if (localRecordStore != null) {
        // An appended record gets the store's next id, which matches id only while ids run
        // contiguously from 1. resetRecords relies on this to create ids 1 to 5 in order.
        if ((id == -1) || (localRecordStore.getNumRecords() < id)) {
          // id -1 always appends a record; failures are swallowed without any report.
          localRecordStore.addRecord(data, 0, data.length);
        } else {
          localRecordStore.setRecord(id, data, 0, data.length);
        }
      }
    }
    catch (Exception localException1) {}finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException2) {}
      }
    }
    localRecordStore = null;
  }
  
  private void setRunning(boolean running)
  {
    threadRunning = running;
    // Each true call starts a new thread running run; false only clears the flag.
    if (threadRunning)
    {
      this.thread = new Thread(this);
      this.thread.start();
    }
  }
  
  private void layoutText(String text)
  {
    // Laying out resets paging to the first line and page; textY returns to the top margin.
    this.lines = new Vector();
    this.textY = this.topMargin;
    this.lineIndex = 1;
    this.charIndex = 0;
    this.currentPage = 1;
    Font localFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int i = 0;
    // drop trailing line breaks; an empty text shows a single dash
    int j = text.length();
    while (true)
    {
      if (j == 0)
      {
        this.lines.addElement("-");
        break;
      }
      if (!text.substring(j - 1, j).equals("\n")) {
        break;
      }
      j--;
    }
    String str1 = "";
    while (i != j)
    {
      String str2 = text.substring(i, i + 1);
      // Spaces at the start of a line are dropped, so the space left after a wrap does not indent
      // the next line.
      if ((str1.length() != 0) || (!str2.equals(" "))) {
        str1 = str1 + str2;
      }
      i++;
      if (str2.equals("\n"))
      {
        // The newline is cut off and a blank " " line follows, so "Hi\nYo" becomes "Hi", " ",
        // "Yo".
        this.lines.addElement(str1.substring(0, str1.length() - 1));
        this.lines.addElement(" ");
        str1 = "";
      }
      else
      {
        // Wraps 15 px short of the screen width. It breaks before the next character if that is a
        // space, full stop or comma. Otherwise it breaks at such a character within the last four.
        // Failing that, it breaks after a vowel within the last five and adds a hyphen, and
        // else where it stands. Moving i back by m returns the cut characters to the input for
        // the next line.
        if (localFont.stringWidth(str1) >= screenWidth - 15)
        {
          int k = 0;
          if (i < j)
          {
            str2 = text.substring(i, i + 1);
            if ((str2.equals(" ")) || (str2.equals(".")) || (str2.equals(",")))
            {
              this.lines.addElement(str1);
              k = 1;
            }
          }
          if (k == 0) {
            for (int m = 0; m < 4; m++)
            {
              // m=0 looks at the last character. For "the cat", a space is found at m=3, so "the "
              // is kept and i moves back 3 so that "cat" starts the next line.
              str2 = str1.substring(str1.length() - m - 1, str1.length() - m);
              if ((str2.equals(" ")) || (str2.equals(".")) || (str2.equals(",")))
              {
                i -= m;
                this.lines.addElement(str1.substring(0, str1.length() - m));
                k = 1;
                break;
              }
            }
          }
          // otherwise hyphenate after a vowel
          if (k == 0) {
            for (int m = 1; m < 5; m++)
            {
              // For "planet", m=1 finds 'e', so the line "plane-" is added and 't' is read again.
              str2 = str1.substring(str1.length() - m - 1, str1.length() - m).toLowerCase();
              if ((str2.equals("a")) || (str2.equals("e")) || (str2.equals("i")) || 
                (str2.equals("o")) || (str2.equals("u")) || (str2.equals("y")) || 
                (str2.equals("\u00e1")) || (str2.equals("\u00e9")) || (str2.equals("\u00ed")) || 
                (str2.equals("\u00f3")) || (str2.equals("\u00fa")) || (str2.equals("\u00fd")) || 
                (str2.equals("\u016f")) || (str2.equals("\u011b")))
              {
                i -= m;
                this.lines.addElement(str1.substring(0, str1.length() - m).concat("-"));
                k = 1;
                break;
              }
              if ((str2.equals(" ")) || (str2.equals(".")) || (str2.equals(",")))
              {
                i -= m;
                this.lines.addElement(str1.substring(0, str1.length() - m));
                k = 1;
                break;
              }
            }
          }
          // With no place to break, the line is cut where it stands.
          if (k == 0) {
            this.lines.addElement(str1);
          }
          str1 = "";
        }
      }
    }
    if (!str1.equals("")) {
      this.lines.addElement(str1);
    }
    // Pages are rounded up: 17 lines at 8 per page gives 2 plus 1, so 3 pages.
    this.totalPages = (this.lines.size() / this.linesPerPage);
    if (this.lines.size() % this.linesPerPage != 0) {
      this.totalPages += 1;
    }
  }
  
  private void measureFont()
  {
    Font localFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.lineHeight = localFont.getHeight();
    // The width of 'W' sizes the one-character cell that drawText clears and clips to.
    this.charWidth = localFont.stringWidth("W");
    // One pixel of spacing per line and 5 pixels of margin above and below, minus one line. A
    // screen 208 high with 12-pixel lines gives 198/13 = 15, minus 1, so 14 lines.
    this.linesPerPage = ((screenHeight - 10) / (this.lineHeight + 1) - 1);
    this.topMargin = 5;
  }
  
  protected void showNotify() {}
  
  public static void setLights()
  {
    // Nothing is done when lights are turned off in the options.
    if (!lightsOn) {
      return;
    }
    try
    {
      // Looks up the device control class first, so a device without it throws into the catch
      // below instead of reaching the call.
      Class.forName("com.nokia.mid.ui.DeviceControl");
      if (lightsOn) {
        DeviceControl.setLights(0, 100);
      } else {
        DeviceControl.setLights(0, 0);
      }
    }
    catch (Exception localException) {}
  }
  
  // Types the text one character per 70 ms
  private boolean drawText(Graphics paramGraphics, boolean centered)
  {
    // After a page ends nothing is drawn, and the typed glyphs stay on screen because paint does
    // not clear them.
    if (this.pageEnded) {
      return false;
    }
    // Returns true only for empty lines; paint ignores the result.
    if (this.lines.size() == 0) {
      return true;
    }
    Font localFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    String str = (String)this.lines.elementAt(this.lineIndex - 1);
    int i;
    if (this.firstLine)
    {
      this.firstLine = false;
      if (centered) {
        this.textX = (screenWidth - localFont.stringWidth(str) >> 1);
      }
    }
    if (this.firstPage)
    {
      this.firstPage = false;
      if (centered)
      {
        i = this.lines.size();
        if (i < this.linesPerPage) {
          // Centres a short text vertically: 3 lines with 12-pixel lines on a 160-high screen give
          // (160 - 4*13)/2 = 54.
          this.textY = (screenHeight - (i + 1) * (this.lineHeight + 1) >> 1);
        }
      }
    }
    if (str.length() < this.charIndex + 1)
    {
      // Typing stops at the last line, or at the last line of the current page: with 8 per page,
      // page 1 stops at lineIndex 8 because 1*8 < 9.
      if ((this.lines.size() == this.lineIndex) || (this.currentPage * this.linesPerPage < this.lineIndex + 1))
      {
        this.pageEnded = true;
        return false;
      }
      this.charIndex = 0;
      str = (String)this.lines.elementAt(++this.lineIndex - 1);
      this.textY += this.lineHeight + 1;
      if (centered) {
        this.textX = (screenWidth - localFont.stringWidth(str) >> 1);
      } else {
        this.textX = 5;
      }
    }
    paramGraphics.setFont(localFont);
    // Clips to one character cell so only the new glyph is painted.
    paramGraphics.setClip(this.textX, 5 + this.textY, this.charWidth + 1, this.lineHeight + 1);
    // With 40 ms frames, a character appears about every second frame.
    if (System.currentTimeMillis() - this.lastCharMillis > 70L)
    {
      String ch = str.substring(this.charIndex, this.charIndex + 1);
      paramGraphics.setColor(255, 255, 255);
      // The cell is cleared to white and the glyph drawn in grey; textX then moves by the real
      // width of that character.
      paramGraphics.fillRect(this.textX, 5 + this.textY, this.charWidth, this.lineHeight);
      paramGraphics.setColor(116, 117, 128);
      paramGraphics.drawString(ch, this.textX, 5 + this.textY, Graphics.TOP | Graphics.LEFT);
      this.lastCharMillis = System.currentTimeMillis();
      this.textX += localFont.stringWidth(ch);
      this.charIndex += 1;
    }
    return false;
  }
}
