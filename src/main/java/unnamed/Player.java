/*
 * Controls the player's actor on a scrolling map: key events set or clear bits in a held-key mask,
 * and update reads that mask each tick to steer, change speed, move, collect ammo and count down
 * the fire cooldown. Movement goes through four helpers that either move the actor or scroll the
 * world's view, keeping the actor inside margins a quarter screen from each edge. loadPosition
 * sets those margins, so it must run before movement.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Player extends GameActor {
    // held keys: 1 up, 2 down, 4 left, 8 right
    protected byte keys = 0;
    /**
     * Static, so one count serves every Player and each constructor resets it to 3; a shot takes
     * one and pickups refill up to 3.
     */
    public static int ammo;
    /**
     * turnAccumulator gathers steering velocity until it passes 224 and causes one turn;
     * throttleDelay counts updates until up or down may act again.
     */
    protected int turnAccumulator, throttleDelay;
    protected int showHint = 0;
    public int marginX, marginY;
    protected int velocity = 0;
    public Player( GameWorld world) {
        super(world, 1, 0, 10, 10, 20, 20, (byte) 9, 0, 0);
        turnAccumulator = 0;
        throttleDelay = 0;
        ammo = 3;
    }
    /**
     * Scans from the end; each live colliding pickup adds a round and sets the hint, stopping once
     * ammo reaches 3.
     */
    private void checkPickups() {
        for (int i = world.pickups.size() - 1; i >= 0; i--) {
            GameActor actor = (GameActor) world.pickups.elementAt(i);
            if (!actor.dead && GameCanvas.collides(this, actor)) {
                showHint = 1;
                if (++ammo == 3)
                    return;
            }
        }
    }
    public void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        screenX = x - world.scrollX;
        screenY = y - world.scrollY;
        // While moving forward the counter passes 2 on every fourth paint, stepping animStep
        // through 0 to 3.
        if (speed > 0 && animCounter++ > 2) {
            if (++animStep > 3)
                animStep = 0;
            animCounter = 0;
        }
        int animIndex = 0;
        // Steps 0, 1, 2, 3 give offsets 0, drawOffset, 2*drawOffset, drawOffset, so frames play
        // forward then back.
        switch (animStep) {
        case 1:
        case 3:
            animIndex = drawOffset;
            break;
        case 2:
            animIndex = drawOffset << 1;
            break;
        }
        // Draws a 22 by 22 block of 4444 ARGB pixels with transparency, starting at animIndex in
        // the array with scan length 22.
        dg.drawPixels(GameCanvas.pixelImages[frameIndex], true, animIndex, 22, screenX, screenY, 22, 22, 0, 4444);
     
        if (showHint != 0) {
            String string = Text.getString(28);
            g.setColor(116, 117, 128);
            int stringWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(string);
            // Shift binds looser than minus, so the position is (screenWidth - stringWidth)/2 and
            // (screenHeight - 20)/2.
            g.drawString(string, GameCanvas.screenWidth - stringWidth >> 1, GameCanvas.screenHeight - 20 >> 1, Graphics.TOP | Graphics.LEFT);
            showHint = 0;
        }
    }
    /**
     * Reads three little-endian unsigned 16-bit values, x, y and a timer in seconds, returning the
     * offset six bytes on; timer bytes 150, 0 give 2 minutes 30 seconds.
     */
    public int loadPosition(byte[] levelData, int offset) {
        x = GameCanvas.unsignedByte(levelData[offset++]) + GameCanvas.unsignedByte(levelData[offset++]) * 256;
        y = GameCanvas.unsignedByte(levelData[offset++]) + GameCanvas.unsignedByte(levelData[offset++]) * 256;
        updateFrame();
        // The scroll window margins are a quarter of the screen.
        marginX = GameCanvas.screenWidth >> 2;
        marginY = GameCanvas.screenHeight >> 2;
        int timer = GameCanvas.unsignedByte(levelData[offset++]) + GameCanvas.unsignedByte(levelData[offset++]) *  256;
        world.minutes = timer / 60;
        world.seconds = timer % 60;
        world.centerOn(this);
        return offset;
    }
    /**
     * rightEdge is the gap from the actor's right side to the right margin line. While it is
     * nonzero and the view can scroll left, a positive gap scrolls the view by distance+5 capped
     * at the gap: scrollX 100, x 200, width 20, screen 240, margin 60 give gap 60, and distance 4
     * scrolls 9 and sets x to 196, leaving 55. With no gap x follows the returned scroll amount.
     */
    private void moveLeft(int distance) {
        int rightEdge = world.scrollX + GameCanvas.screenWidth - x - marginX - width;
        if (rightEdge != 0 && world.scrollX > 0) {
            if (rightEdge > 0)
                world.scrollHorizontal(-(distance+5 > rightEdge? rightEdge: distance+5));
            x -= distance;
        } else if (world.scrollX > 0)
            x += world.scrollHorizontal(-distance);
        else if (x > 0)
            x -= distance;
    }
    /**
     * Mirrors moveLeft: leftEdge is how far the actor sits past the left margin line, and
     * scrollRemain how far the view can still scroll right.
     */
    private void moveRight(int distance) {
        int leftEdge = x - world.scrollX - marginX;
        int scrollRemain = world.mapWidth - world.scrollX - GameCanvas.screenWidth;
        if (leftEdge != 0 && scrollRemain > 0) {
            if (leftEdge > 0)
                world.scrollHorizontal(distance+5> leftEdge? leftEdge: distance+5);
            x += distance;
        } else if (world.scrollX + GameCanvas.screenWidth < world.mapWidth)
            x += world.scrollHorizontal(distance);
        else if (x + width < world.mapWidth)
            x += distance;
    }
    /**
     * Vertical form of moveRight, with y growing downward.
     */
    private void moveDown(int distance) {
        int topEdge = y - world.scrollY - marginY;
        int verticalRemain = world.mapHeight - world.scrollY - GameCanvas.screenHeight;
        if (topEdge != 0 && verticalRemain > 0) {
            if (topEdge > 0)
                world.scrollVertical(distance+5 > topEdge? topEdge: distance+5);
            y += distance;
        } else if (world.scrollY + GameCanvas.screenHeight < world.mapHeight)
            y += world.scrollVertical(distance);
        else if (y + height < world.mapHeight)
            y += distance;
    }
    /**
     * Vertical form of moveLeft, using the gap below the actor's bottom edge.
     */
    private void moveUp(int distance) {
        int bottomEdge = world.scrollY + GameCanvas.screenHeight - y - marginY - height;
        if (bottomEdge != 0 && world.scrollY > 0) {
            if (bottomEdge > 0)
                world.scrollVertical(-(distance+5 > bottomEdge? bottomEdge: distance+5));
            y -= distance;
        } else if (world.scrollY > 0)
            y += world.scrollVertical(-distance);
        else if (y > 0)
            y -= distance;
    }
    /**
     * XOR alone would set a clear bit, so it runs only when the bit is set.
     */
    private void clearBits(byte n) {
        if ((keys & n) > 0)
            keys = (byte) (keys ^ n);
    }
    private void setBits(byte n) {
        keys = (byte) (keys | n);
    }
    /**
     * Ignored while dead; the raw key code is checked only when the game action matches none of
     * the listed ones.
     */
    public void onKeyPressed(int action, int keyCode) {
        if (!dead) {
            switch (action) {
            case Canvas.UP: 
            case Canvas.LEFT: 
            case Canvas.RIGHT: 
            case Canvas.DOWN:
                setDirection(action);
                break;                
            case Canvas.FIRE: 
                // Cooldown starts at 3 and drops once per update, so after a shot four updates
                // pass before the next.
                if (cooldown < 0 && ammo > 0){ 
                    world.bullets.addElement(spawnBullet(0)); 
                    ammo--; 
                    cooldown = 3; } 
                break;            
                default:
                    switch (keyCode) {
                        case Canvas.KEY_POUND:
                            GameCanvas.paused = false;
                            break;
                        case -6:
                        case -7:
                            world.canvas.returnToMenu();
                            break;
                    }
                    break;
                    
            }
        }
    }
    public void onKeyReleased(int action, int keyCode) {
        if (!dead) {
            switch (action) {
            case Canvas.UP:
            case Canvas.LEFT: 
            case Canvas.RIGHT: 
            case Canvas.DOWN:
                clearDirection(action);
                break;
            }
        }
    }
    /**
     * Setting a direction clears its opposite, so up and down, or left and right, are never held
     * together.
     */
    public void setDirection(int direction) {
        switch (direction) {
        case Canvas.UP: 
            clearBits((byte) 2);
            setBits((byte) 1);
            break;
        case Canvas.LEFT: 
            clearBits((byte) 8);
            setBits((byte) 4);
            break;
        case Canvas.RIGHT: 
            clearBits((byte) 4);
            setBits((byte) 8);
            break;
        case Canvas.DOWN: 
            clearBits((byte) 1);
            setBits((byte) 2);
            break;
        }
    }
    public void clearDirection(int direction) {
        switch (direction) {
        case Canvas.UP: 
            clearBits((byte) 1);
            break;
        case Canvas.LEFT: 
            clearBits((byte) 4);
            break;
        case Canvas.RIGHT: 
            clearBits((byte) 8);
            break;
        case Canvas.DOWN: 
            clearBits((byte) 2);
            break;
        }
    }
    /**
     * Angles are tenths of a degree in steps of 225, 0 moving right and 900 moving up; other
     * values move nothing. The 225 offsets use halfStep on the minor axis. A negative speed turns
     * the heading 180 degrees and moves by its magnitude; reverse turns it 180 again.
     */
    public void advance(boolean reverse) {
        if (speed != 0) {
            int direction, workingSpeed, workingStepSize;
            if (speed > 0) {
                direction = angle;
                workingSpeed = speed;
                workingStepSize = halfStep;
            } else {
                direction = angle + (angle >= 1800? -1800: 1800);
                workingSpeed = -speed;
                workingStepSize = -halfStep;
            }
            if (reverse)
                direction += direction > 1800? -1800:1800;
            switch (direction) {
            case 0: 
                moveRight(workingSpeed);
                break;
            case 225:
                moveRight(workingSpeed);
                moveUp(workingStepSize);
                break;
            case 450: 
                moveRight(workingSpeed);
                moveUp(workingSpeed);
                break;
            case 675:
                moveRight(workingStepSize);
                moveUp(workingSpeed);
                break;
            case 900: 
                moveUp(workingSpeed);
                break;
            case 1125:
                moveLeft(workingStepSize);
                moveUp(workingSpeed);
                break;
            case 1350: 
                moveLeft(workingSpeed);
                moveUp(workingSpeed);
                break;
            case 1575:
                moveLeft(workingSpeed);
                moveUp(workingStepSize);
                break;
            case 1800: 
                moveLeft(workingSpeed);
                break;
            case 2025: 
                moveLeft(workingSpeed);
                moveDown(workingStepSize);
                break;
            case 2250: 
                moveLeft(workingSpeed);
                moveDown(workingSpeed);
                break;
            case 2475: 
                moveLeft(workingStepSize);
                moveDown(workingSpeed);
                break;
            case 2700: 
                moveDown(workingSpeed);
                break;
            case 2925: 
                moveRight(workingStepSize);
                moveDown(workingSpeed);
                break;
            case 3150: 
                moveRight(workingSpeed);
                moveDown(workingSpeed);
                break;
            case 3375: 
                moveRight(workingSpeed);
                moveDown(workingStepSize);
                break;
            }
        }
    }
    /**
     * Each side key pushes velocity 12 further, to at most 60 either way. Holding right from rest
     * gives velocities 12, 24, 36, 48, 60 and sums 12, 36, 72, 120, 180, 240, so the first
     * turnLeft comes on the sixth update and leaves 15.
     */
    public void update() {
        if (!dead) {
            hidden = false;
            int steering = 0;
            byte key = keys;
            if ((key & 4) > 0) {
                if (velocity > -60)
                    velocity -= 12;
                steering = 1;
            }
            if ((key & 8) > 0) {
                if (velocity < 60)
                    velocity += 12;
                steering = 1;
            }
            turnAccumulator += velocity;
            if (turnAccumulator > 224) {
                turnLeft();
                turnAccumulator -= 225;
            } else if (turnAccumulator < -224) {
                turnRight();
                turnAccumulator += 225;
            }
            // With no side key velocity returns toward zero by 24 per update without passing it:
            // 60, 36, 12, 0.
            if (steering == 0) {
                if (velocity > 0)
                    velocity -= velocity > 24 ? 24 : velocity;
                else if (velocity < 0)
                    velocity += velocity < -24 ? 24 : -velocity;
            }
            // While held, down acts every fifth update and up every ninth.
            if (throttleDelay > 0)
                throttleDelay--;
            else {
                if ((key & 2) > 0) {
                    decelerate();
                    throttleDelay = 4;
                }
                if ((key & 1) > 0) {
                    accelerate();
                    throttleDelay = 8;
                }
            }
            advance(false);
            if (speed == 0 && ammo < 3)
                checkPickups();
            if (cooldown > -1)
                cooldown--;
            if (x + width > world.mapWidth)
                x = world.mapWidth - width;
        }
    }
}
