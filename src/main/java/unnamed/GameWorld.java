/*
 * Loads a level from a byte array into a tile grid and actor lists, then scrolls, updates and
 * draws it each frame. loadLevelFile reads the level's .gtf text and .glf bytes, and loadLevel
 * decodes a header, a run-length tile grid and a sequence of typed records that create the rival,
 * pending objects and the player's position. The view position is kept three ways at once:
 * scrollX/scrollY in map pixels, offsetX/offsetY as the draw origin of the first tile, and
 * firstTileX/firstTileY as that tile's index. scrollHorizontal, scrollVertical and centerOn keep
 * these in step for draw. update moves actors between pendingObjects and visibleObjects as they
 * enter or leave view, then steps the player, the bullets and, when difficulty is not 0, the
 * rival.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one level's tile map, scroll state and actor lists. tiles is indexed [x][y], and
 * firstTileX and firstTileY index the first visible tile.
 */
public class GameWorld {

    /**
     * Static, so the notes of the most recently loaded level are shared by every instance;
     * loadLevelFile overwrites it.
     */
    public static String levelNotes = "";
    public String levelName;
    public int mapWidth = 0;
    public int mapHeight = 0;
    public byte[][] tiles;
    public GameCanvas canvas;
    public int offsetX = 0;
    public int offsetY = 0;
    public int scrollY = 0;
    public int scrollX = 0;
    public int firstTileX = 0;
    public int firstTileY = 0;
    public GameActor rival;
    public Vector pendingObjects;
    public Vector visibleObjects;
    public GameActor lastSprite;
    public int pauseTicks;
    public int spawnCounter;
    public Vector bullets;
    public Player player;
    public int score;
    /**
     * Static and set by each constructor to three screen widths (limitY to three heights), so the
     * last GameWorld built decides both.
     */
    public static int limitX;
    public static int limitY;
    public int tickInterval;
    public Vector pickups;
    public GameActor spareSprite;
    public Vector tempObjects;
    public int animFrame;
    public int stepCount;
    public Vector targetCells;
    public boolean finished;
    public boolean ready;
    public boolean dirty;
    public int[] tileCoords;
    public int collected;
    public long startTime;
    public int activeCount;
    /**
     * Static flag that update toggles to pick which visibility pass runs; being static, it is
     * shared across instances.
     */
    public static boolean swapped;
    /**
     * Set by update to one screen width left of scrollX (lastScrollY one screen height above
     * scrollY); scrollX 200 with a 128-pixel screen gives 72.
     */
    public static int lastScrollX = 0;
    public static int lastScrollY = 0;
    // The rival's state, and the level time that Player.loadPosition reads.
    public int ammo, turnRate, turnAccumulator, speedDelay, targetX, targetY, minutes, seconds;
    public boolean hasTarget;
    public int[] targetCell;
    public GameActor targetMarker, chaseTarget;

    /**
     * Starts with empty actor lists and a new Player bound to this world; tiles stays null until
     * loadLevel runs, so draw needs a loaded level first.
     */
    public GameWorld(GameCanvas canvas) {

        finished = false;
        activeCount = 0;
        stepCount = 0;
        pauseTicks = 0;
        animFrame = 0;

        this.canvas = canvas;
        bullets = new Vector();
        pendingObjects = new Vector();
        tempObjects = new Vector();
        pickups = new Vector();
        targetCells = new Vector();
        visibleObjects = new Vector();

        player = new Player(this);
        levelName = "";

        ready = false;
        dirty = false;
        // gameState is static on GameCanvas, so building any world sets it to 1, including the
        // short-lived worlds that Text.readEntry creates.
        GameCanvas.gameState = 1;
        canvas.resetText(false);

        tickInterval = 10;
        score = 0;

        limitX = GameCanvas.screenWidth * 3;
        limitY = GameCanvas.screenHeight * 3;

        tileCoords = new int[2];
    }

    /**
     * Moves the view by delta pixels, clamped so scrollX stays between 0 and mapWidth -
     * screenWidth, and returns the delta actually applied. Example: scrollX 5 with delta -8
     * becomes delta -5 and scrollX 0.
     */
    public int scrollHorizontal(int delta) {

        if (scrollX + delta <= 0) {

            delta = -scrollX;

        } else {

            if (scrollX + GameCanvas.screenWidth + delta > mapWidth) {
                delta = mapWidth - scrollX - GameCanvas.screenWidth;
            }
        }

        scrollX += delta;
        offsetX -= delta;

        // offsetX moves opposite to scrollX and is kept in [-tileSize, 0] by at most one tile
        // shift per call, which holds only when delta's size is at most tileSize. With tileSize
        // 32, offsetX -30 and delta 5 give -35, which wraps to -3 and advances firstTileX.
        if (offsetX > 0) {

            offsetX -= GameCanvas.tileSize;
            firstTileX--;

        } else {

            if (offsetX < -GameCanvas.tileSize) {

                offsetX += GameCanvas.tileSize;
                firstTileX++;
            }
        }

        return delta;
    }

    /**
     * Vertical twin of scrollHorizontal: clamps scrollY to 0..mapHeight - screenHeight, returns
     * the applied delta and keeps offsetY and firstTileY in step the same way.
     */
    public int scrollVertical(int delta) {

        if (scrollY + delta <= 0) {

            delta = -scrollY;

        } else {

            if (scrollY + GameCanvas.screenHeight + delta > mapHeight) {
                delta = mapHeight - scrollY - GameCanvas.screenHeight;
            }
        }

        scrollY += delta;
        offsetY -= delta;

        if (offsetY > 0) {

            offsetY -= GameCanvas.tileSize;
            firstTileY--;

        } else {

            if (offsetY < -GameCanvas.tileSize) {

                offsetY += GameCanvas.tileSize;
                firstTileY++;
            }
        }

        return delta;
    }

    /**
     * After this, loadLevel must rebuild tiles before draw runs again.
     */
    public void clearTiles() {
        tiles = null;
    }

    /**
     * Moves every visible actor that isInView reports as out of view back to pendingObjects;
     * activateObjects does the reverse.
     */
    public void moveToHidden() {

        // Walking from the end means removing the current element does not shift any index still
        // to be visited.
        for (int idx = visibleObjects.size() - 1; idx >= 0; idx--) {

            GameActor actor = (GameActor) visibleObjects.elementAt(idx);

            if (!actor.isInView()) {

                visibleObjects.removeElement(actor);
                pendingObjects.addElement(actor);
            }
        }
    }

    /**
     * Paints the visible tiles, then the actors and the HUD; it reads tiles directly, so a level
     * must be loaded first.
     */
    public void draw(Graphics graphics) {

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

        // cellX advances with each 32-pixel step of x so the two stay matched; starting x at
        // offsetX, which is 0 or negative, lets the first column hang partly off the left edge.
        int cellX = firstTileX;

        // Cells are drawn in 32-pixel steps starting at the first visible tile. Negative indices
        // are skipped, and the width and height limits are the tile counts that loadLevel stores
        // in tilesAcross and tilesDown.
        for (int x = offsetX; x < GameCanvas.screenWidth; x += 32) {

            if (cellX >= 0) {

                if (cellX >= GameCanvas.tilesAcross) {
                    break;
                }

                int cellY = firstTileY;

                for (int y = offsetY; y < GameCanvas.screenHeight; y += 32) {

                    if (cellY >= 0) {

                        if (cellY >= GameCanvas.tilesDown) {
                            break;
                        }

                        byte tile = tiles[cellX][cellY];

                        // A 32x32 block is 1024 pixels, so tile << 10 selects block n of image 0;
                        // tile 3 starts at pixel 3072. An empty cell (-1) draws nothing.
                        if (tile < 0) {
                            // empty
                        } else if (tile < 6) {

                            directGraphics.drawPixels(GameCanvas.pixelImages[0], true, tile << 10, 32, x, y, 32, 32, 0, 4444);

                        } else {

                            // Tiles 6 to 13 pick one of three 32x32 blocks (offset 0, 1024 or
                            // 2048) from image 2, 3 or 4, and any value of 14 or more falls to the
                            // default, the third block of image 4. Tile 10, for example, draws
                            // image 3 from pixel 1024.
                            int offset = 0;
                            int imageIndex;

                            switch (tile) {
                                default:
                                    imageIndex = 4;
                                    offset = 2048;
                                    break;
                                case 6:
                                    imageIndex = 2;
                                    break;
                                case 7:
                                    offset = 1024;
                                    imageIndex = 2;
                                    break;
                                case 8:
                                    offset = 2048;
                                    imageIndex = 2;
                                    break;
                                case 9:
                                    imageIndex = 3;
                                    break;
                                case 10:
                                    imageIndex = 3;
                                    offset = 1024;
                                    break;
                                case 11:
                                    imageIndex = 3;
                                    offset = 2048;
                                    break;
                                case 12:
                                    imageIndex = 4;
                                    break;
                                case 13:
                                    imageIndex = 4;
                                    offset = 1024;
                                    break;
                            }

                            directGraphics.drawPixels(GameCanvas.pixelImages[imageIndex], true, offset, 32, x, y, 32, 32, 0, 4444);
                        }
                    }

                    cellY++;
                }

            }

            cellX++;
        }

        // Paint order sets the layering: objects, then bullets, then the rival, then the HUD and
        // the player's ship on top.
        for (int idx = visibleObjects.size() - 1; idx >= 0; idx--) {
            ((GameActor) visibleObjects.elementAt(idx)).paint(graphics);
        }

        for (int idx = bullets.size() - 1; idx >= 0; idx--) {
            ((GameActor) bullets.elementAt(idx)).paint(graphics);
        }

        // The rival is only painted and updated when difficulty is not 0, so on those levels it
        // must have been created by a type-1 record.
        if (GameCanvas.difficulty != 0) {
            rival.paint(graphics);
        }

        // Each HUD icon is a 9x9 block, 81 pixels, of image 6: offsets 162, 81 and 0 take its
        // third, second and first icons, placed down the left edge at y 1, 11 and 21, with their
        // numbers at x 11 two pixels lower.
        directGraphics.drawPixels(GameCanvas.pixelImages[6], true, 162, 9, 1, 1, 9, 9, 0, 4444);

        GameCanvas.drawNumber(GameCanvas.score, 2, directGraphics, 11, 3);

        directGraphics.drawPixels(GameCanvas.pixelImages[6], true, 81, 9, 1, 11, 9, 9, 0, 4444);

        GameCanvas.drawNumber(GameCanvas.targetsLeft, 2, directGraphics, 11, 13);

        directGraphics.drawPixels(GameCanvas.pixelImages[6], true, 0, 9, 1, 21, 9, 9, 0, 4444);

        GameCanvas.drawNumber(GameCanvas.rivalScore, 2, directGraphics, 11, 23);

        player.paint(graphics);

        // One 9x9 ammo icon is drawn per round, left to right from 28 pixels in from the right
        // edge; three rounds on a 128-pixel screen sit at x 100, 109 and 118.
        if (Player.ammo > 0) {

            int i = GameCanvas.screenHeight - 10;
            int j = 0;
            int k = GameCanvas.screenWidth - 28;

            while (j < Player.ammo) {

                directGraphics.drawPixels(GameCanvas.pixelImages[8], true, 0, 9, k, i, 9, 9, 0, 4444);
                j++;
                k += 9;
            }
        }
    }

    /**
     * Decodes a 2-byte little-endian position where the records end, then the tile size and the
     * tile counts across and down, then the tile rows, then typed records up to that position.
     * Header bytes 0x40 0x01 give stateEnd 320.
     */
    public void loadLevel(byte[] data) {

        int pos = 0;
        int stateEnd = GameCanvas.unsignedByte(data[pos++]) + GameCanvas.unsignedByte(data[pos++]) * 256;

        GameCanvas.tileSize = GameCanvas.unsignedByte(data[pos++]);
        GameCanvas.tilesAcross = GameCanvas.unsignedByte(data[pos++]);

        mapWidth = GameCanvas.tilesAcross * GameCanvas.tileSize;

        GameCanvas.tilesDown = GameCanvas.unsignedByte(data[pos++]);

        mapHeight = GameCanvas.tilesDown * GameCanvas.tileSize;

        // The grid is [across][down]; its sizes equal tilesAcross and tilesDown because mapWidth
        // and mapHeight are exact multiples of tileSize.
        tiles = new byte[mapWidth / GameCanvas.tileSize][mapHeight / GameCanvas.tileSize];

        // Every cell starts as -1, so cells given 255 in the data stay empty.
        clearTileMap();

        int val = 0;
        int repeat = 0;

        for (int row = 0; row < GameCanvas.tilesDown; row++) {

            for (int col = 0; col < GameCanvas.tilesAcross; col++) {

                // The run counter is not reset at row ends, so a run can continue onto the next
                // row. Bytes 67, 2 give repeat 3: the first cell reads them and the next two reuse
                // 2 while repeat drops to 1.
                if (repeat > 1) {

                    repeat--;

                } else {

                    val = GameCanvas.unsignedByte(data[pos++]);

                    // a value above 64 (other than 255) is a run length, followed by the tile value
                    if (val > 64 && val != 255) {

                        repeat = val - 64;
                        val = GameCanvas.unsignedByte(data[pos++]);
                    }
                }

                // 255 leaves the cell at -1; it can also follow a run byte, giving a run of empty
                // cells.
                if (val != 255) {

                    tiles[col][row] = (byte) val;

                    // targetsLeft is incremented here and never reset in this method.
                    if (val == 6 || val == 7 || val == 8) {

                        GameCanvas.targetsLeft++;

                        int[] coords = new int[2];

                        coords[0] = col;
                        coords[1] = row;
                        targetCells.addElement(coords);

                    } else if (val == 5) {

                        // col << tileShift converts a tile index to pixels, so 1 << tileShift
                        // must equal tileSize; centerOn relies on the same relation.
                        GameActor actor = new GameActor(this, 4, 2, col << GameCanvas.tileShift, row << GameCanvas.tileShift, 32, 32, (byte) 0, 1, 0);

                        // The cell keeps value 5 in tiles as well as getting a pickup actor.
                        pickups.addElement(actor);
                    }
                }
            }
        }

        // levelName comes from GameCanvas.nextLine, taken between the tile grid and the records.
        levelName = GameCanvas.nextLine();

        // Records are read while pos is below stateEnd: an 'x' record takes 8 more bytes, a 'p'
        // record is sized by player.loadPosition, and any other type byte is skipped on its own.
        while (pos < stateEnd) {

            char type = (char) data[pos++];

            if (type == 'x') {

                // The first record byte is read and discarded.
                GameCanvas.unsignedByte(data[pos++]);

                int objX = GameCanvas.unsignedByte(data[pos++]) + (GameCanvas.unsignedByte(data[pos++]) * 256);
                int objY = GameCanvas.unsignedByte(data[pos++]) + (GameCanvas.unsignedByte(data[pos++]) * 256);

                int imageIndex = GameCanvas.unsignedByte(data[pos++]);

                int pointType = GameCanvas.unsignedByte(data[pos++]);

                // Type 1 replaces the rival; types 32 to 34 add a pending object whose last
                // argument is 0, 450 or 900. Other types consume their bytes and create nothing.
                switch (pointType) {

                    case 1:

                        rival = new GameActor(this, 1, imageIndex, objX, objY, 20, 20, (byte) 9, 2, 0);
                        break;

                    case 32:
                    case 33:
                    case 34:

                        GameActor actor = new GameActor(this, 32, imageIndex, objX, objY, 25, 30, (byte) 1, 1, (pointType - 32) * 450);

                        pendingObjects.addElement(actor);
                        break;
                }

            } else if (type == 'p') {

                // loadPosition returns the position after the bytes it consumed, so decoding
                // continues from there.
                pos = player.loadPosition(data, pos);
            }
        }
    }

    /**
     * Level 3, for example, reads 3.gtf into levelNotes and then decodes 3.glf.
     */
    public void loadLevelFile(int level) {

        String fileName = level + ".glf";

        String str = fileName.substring(0, fileName.indexOf(".glf")) + ".gtf";

        str = GameCanvas.readUtf16(GameCanvas.readResource(str, canvas.midlet));

        byte[] levelData = GameCanvas.readResource(fileName, canvas.midlet);

        levelNotes = str;
        loadLevel(levelData);
    }

    /**
     * Moves each pending actor that has come into view into visibleObjects, iterating from the end
     * for the same index reason as moveToHidden.
     */
    public void activateObjects() {

        for (int idx = pendingObjects.size() - 1; idx >= 0; idx--) {

            GameActor actor = (GameActor) pendingObjects.elementAt(idx);

            if (actor.isInView()) {

                pendingObjects.removeElement(actor);
                visibleObjects.addElement(actor);
            }
        }
    }

    private void clearTileMap() {

        for (int n = tiles.length - 1; n >= 0; n--) {

            for (int m = tiles[n].length - 1; m >= 0; m--) {
                tiles[n][m] = -1;
            }
        }
    }

    /**
     * Runs one step: one of the two visibility passes, then the player, the bullets and the rival,
     * in that order.
     */
    public void update() {

        lastScrollX = scrollX - GameCanvas.screenWidth;
        lastScrollY = scrollY - GameCanvas.screenHeight;

        // alternate between activating and hiding objects on each update
        if (swapped) {

            // Only one pass runs per call, so an actor can take up to two updates to change lists.
            activateObjects();
            swapped = false;

        } else {

            moveToHidden();
            swapped = true;
        }

        player.update();

        for (int n = bullets.size() - 1; n >= 0; n--) {
            ((GameActor) bullets.elementAt(n)).update();
        }

        if (GameCanvas.difficulty != 0) {
            rival.update();
        }
    }

    /**
     * Centers the actor and clamps to the map, recomputing the offset and tile index directly
     * instead of stepping. With tileSize 32 and tileShift 5, scrollX 70 gives offsetX -6 and
     * firstTileX 2.
     */
    public void centerOn(GameActor actor) {

        // Puts the actor's center at the screen center, the >> 1 halving the spare width. Actor x
        // 100 and width 20 on a 128-pixel screen give scrollX 100 - 54 = 46, then offsetX -14 and
        // firstTileX 1.
        scrollX = actor.x - ((GameCanvas.screenWidth - actor.width) >> 1);

        // The left clamp resets all three values to the map's origin.
        if (scrollX < 0) {

            scrollX = 0;
            offsetX = 0;
            firstTileX = 0;

        } else if (scrollX + GameCanvas.screenWidth > mapWidth) {

            // The right clamp lines the view's right edge up with the map's; offset and tile index
            // are then derived from the clamped scrollX.
            scrollX = mapWidth - GameCanvas.screenWidth;
            offsetX = scrollX % GameCanvas.tileSize * -1;

            if (offsetX > 0) {
                offsetX -= GameCanvas.tileSize;
            }

            firstTileX = scrollX >> GameCanvas.tileShift;

        } else {

            offsetX = -scrollX % GameCanvas.tileSize;

            if (offsetX > 0) {
                offsetX -= GameCanvas.tileSize;
            }

            firstTileX = scrollX >> GameCanvas.tileShift;
        }

        // Vertical placement follows the same three cases as the horizontal one.
        scrollY = actor.y - ((GameCanvas.screenHeight - actor.height) >> 1);

        if (scrollY < 0) {

            scrollY = 0;
            offsetY = 0;
            firstTileY = 0;

        } else if (scrollY + GameCanvas.screenHeight > mapHeight) {

            scrollY = mapHeight - GameCanvas.screenHeight;
            offsetY = -scrollY % GameCanvas.tileSize;

            if (offsetY > 0) {
                offsetY -= GameCanvas.tileSize;
            }

            firstTileY = scrollY >> GameCanvas.tileShift;

        } else {

            offsetY = -scrollY % GameCanvas.tileSize;

            if (offsetY > 0) {
                offsetY -= GameCanvas.tileSize;
            }

            firstTileY = scrollY >> GameCanvas.tileShift;
        }
    }
}
