/*
 * Runs one game object whose behaviour depends on its type: type 1 steers itself around the map,
 * type 2 is a short-lived projectile that can convert the target tile under it, and type 32 draws
 * one of three 25×32 frames chosen by level. The world calls update to advance logic and paint to
 * draw. paint also advances animation counters and refreshes screen coordinates, and a
 * projectile's tile check in update fires only at one point in that paint-driven animation.
 * Heading is an angle in tenths of a degree on a 16-step compass, and move, updateFrame and
 * steerToward switch on exactly those values. Turn rate, turn accumulator, speed delay, ammo,
 * targets and the projectile list live on GameWorld, so every actor stepping through steerToward
 * in one world reads and writes the same values.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class GameActor {

    /**
     * cooldown counts updates until the next shot is allowed; it starts at -1, so the first shot
     * is allowed at once, and it is set to 12 after firing.
     */
    protected int side, animStep, angle, cooldown = -1, limit = 3;

    /**
     * speed is the pixels moved per move along the main axis, kept in 0..5 by accelerate and
     * decelerate; drawOffset is the pixel-array offset of one animation frame.
     */
    protected int spawnCount, pendingIndex, drawOffset, speed = 0;

    protected int frameIndex = 0, lastAngle, delay, timer;

    /**
     * level is the constructor variant divided by 450 and picks the type-32 frame; halfStep is the
     * smaller per-move step used on the in-between headings.
     */
    protected int phase, level, counter, pathIndex = -1, halfStep = 0;

    public int x, y, width, height, screenX, screenY, animCounter, type = 0;

    /**
     * A dead actor is drawn no more and is taken out of the projectile list on its next update.
     */
    public boolean active, dead = false;

    protected boolean spawned = false, hidden = false, onScreen = false;

    protected byte imageIndex;

    protected GameWorld world;

    /**
     * variant becomes both the heading and the level, so variant 900 gives angle 900 and level 2.
     */
    public GameActor(GameWorld world, int type, int side, int x, int y, int width, int height, byte imageIndex, int speed, int variant) {
        this.speed = 0;
        this.pendingIndex = -1;
        this.animStep = 0;
        this.animCounter = 5;
        this.type = 0;
        this.frameIndex = 0;
        this.spawnCount = 0;
        this.drawOffset = 0;
        this.counter = 0;
        this.spawned = false;
        this.onScreen = false;
        this.hidden = false;
        this.angle = 0;
        this.timer = 0;
        this.lastAngle = -1;
        this.delay = 5;
        this.level = 0;
        this.dead = false;
        this.active = true;
        this.phase = 1;
        this.world = world;
        this.x = x;
        this.y = y;
        this.imageIndex = imageIndex;
        this.level = variant / 450;
        this.width = width;
        this.height = height;
        this.screenX = this.x;
        this.screenY = this.y;
        this.angle = variant;
        this.type = type;
        this.side = side;
        this.timer = 5;
        this.onScreen = true;
        this.speed = speed;

        // Projectiles get their centre as x and y (see spawnBullet), so the position is moved back
        // to the top-left corner.
        if (this.type == 2) {
            this.centerToCorner();
        }

        this.limit = speed;
        // Picks the sprite frame for the starting heading.
        if (this.type == 1) {
            this.updateFrame();
        }
    }

    // Angles are in tenths of a degree, in steps of 22.5 degrees.
    public void turnRight() {
        this.angle += 225;
        // Steps of 225 from a multiple of 225 hit 3600 exactly, so an equality test is enough to
        // wrap. Raising the angle turns the heading counterclockwise on screen, since move sends 0
        // to the right and 900 up.
        if (this.angle == 3600) {
            this.angle = 0;
        }

        // Keeps the sprite frame in step with the new heading.
        this.updateFrame();
    }

    public void turnLeft() {
        this.angle -= 225;
        if (this.angle < 0) {
            this.angle += 3600;
        }

        this.updateFrame();
    }

    public void accelerate() {
        // Speed is capped at 5.
        if (this.speed < 5) {
            ++this.speed;
        }

        // halfStep is half the speed, rounded down, but never 0 while moving: speed 1 gives 1, 3
        // gives 1, 5 gives 2.
        if (this.speed == 1) {
            this.halfStep = 1;
        } else {
            this.halfStep = this.speed >> 1;
        }

    }

    /**
     * Converts the target tile under a projectile and scores it for the projectile's side.
     */
    private void damageTile() {
        int localX = this.x % 32;
        // Acts only when the top-left corner lies in the first 23 pixels of a 32-pixel span on
        // both axes; negative coordinates give negative remainders and are skipped.
        if (localX < 23 && localX >= 0) {
            int localY = this.y % 32;
            if (localY < 23 && localY >= 0) {
                int tileX = this.x >> GameCanvas.tileShift;
                int tileY = this.y >> GameCanvas.tileShift;
                byte tile = this.world.tiles[tileX][tileY];
                switch (tile) {
                    // Tiles 6 to 8 are live targets. Side 0 turns them into 12 to 14 and other
                    // sides into 9 to 11, so a converted tile no longer matches these cases and
                    // can't be scored twice.
                    case 6:
                    case 7:
                    case 8:
                        GameCanvas.targetsLeft--;
                        if (this.side == 0) {
                            GameCanvas.score++;
                            this.world.tiles[tileX][tileY] = (byte) (tile + 6);
                        } else {
                            GameCanvas.rivalScore++;
                            this.world.tiles[tileX][tileY] = (byte) (tile + 3);
                        }

                        // Drops the cell from the list update picks targets from, scanning from
                        // the end and removing only the first match.
                        for (int u = this.world.targetCells.size() - 1; u >= 0; --u) {
                            int[] cell = (int[]) this.world.targetCells.elementAt(u);
                            if (cell[0] == tileX && cell[1] == tileY) {
                                this.world.targetCells.removeElementAt(u);
                                break;
                            }
                        }

                        // If this was the cell being steered for, the next update picks a new one.
                        if (this.world.hasTarget && this.world.targetCell[0] == tileX && this.world.targetCell[1] == tileY) {
                            this.world.hasTarget = false;
                        }

                        // The projectile is spent after a hit; tiles other than 6 to 8 leave it
                        // alive.
                        this.dead = true;
                    default:
                }
            }
        }
    }

    public void centerToCorner() {
        this.x -= this.width >> 1;
        this.y -= this.height >> 1;
    }

    public void paint(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // isOnScreen runs first even for type 2, so screenX, screenY and onScreen are fresh.
        // Projectiles keep animating off screen and so expire on time, but they are drawn only
        // when onScreen is set.
        if (!this.dead && (this.isOnScreen() || this.type == 2)) {
            int offset;
            switch (this.type) {
                case 1:
                    if (this.speed > 0) {
                        // animCounter passes the test only when it reaches 3, so the frame
                        // advances every fourth paint, and only while moving.
                        if (this.animCounter++ > 2) {
                            ++this.animStep;
                            if (this.animStep > 3) {
                                this.animStep = 0;
                            }

                            this.animCounter = 0;
                        }
                    }

                    offset = 0;
                    // With drawOffset 484 (one 22×22 frame), steps 0 to 3 draw frames 0, 1, 2, 1
                    // of the strip.
                    switch (this.animStep) {
                        case 0:
                            offset = 0;
                            break;
                        case 1:
                        case 3:
                            offset = this.drawOffset;
                            break;
                        case 2:
                            offset = this.drawOffset << 1;
                    }

                    // Draws a 22×22 block from a 22-wide pixel array with transparency, no
                    // manipulation and 4444 ARGB format.
                    directGraphics.drawPixels(GameCanvas.pixelImages[this.frameIndex], true, offset, 22, this.screenX, this.screenY, 22, 22, 0, 4444);
                    break;
                case 2:
                    // Same four-paint timing; once step 4 has run its course the projectile is
                    // marked dead and nothing is drawn.
                    if (this.animCounter++ > 2) {
                        ++this.animStep;
                        if (this.animStep > 4) {
                            this.dead = true;
                            return;
                        }

                        this.animCounter = 0;
                    }

                    if (this.onScreen) {
                        offset = 0;
                        // With drawOffset 100 (one 10×10 frame), steps 0 to 4 draw frames 1, 0, 1,
                        // 2, 3.
                        switch (this.animStep) {
                            case 0:
                                offset = this.drawOffset;
                                break;
                            case 1:
                            default:
                                break;
                            case 2:
                                offset = this.drawOffset;
                                break;
                            case 3:
                                offset = this.drawOffset << 1;
                                break;
                            case 4:
                                offset = (this.drawOffset << 1) + this.drawOffset;
                        }

                        directGraphics.drawPixels(GameCanvas.pixelImages[5], true, offset, 10, this.screenX, this.screenY, 10, 10, 0, 4444);
                    }
                    break;
                case 32:
                    offset = 0;
                    // Level 0, 1 or 2 gives offset 0, 800 or 1600, where 800 = 25×32 is one frame;
                    // any other level draws frame 0.
                    switch (this.level) {
                        case 1:
                            offset = 800;
                            break;
                        case 2:
                            offset = 1600;
                    }

                    directGraphics.drawPixels(GameCanvas.pixelImages[this.imageIndex], true, offset, 25, this.screenX, this.screenY, 25, 32, 0, 4444);
            }

        }
    }

    public void remove() {
        this.removeFromWorld();
    }

    /**
     * Creates a type-2 projectile centred on this actor, raised by offsetY pixels, with the same
     * side, speed and heading. The constructor then moves it to its top-left corner.
     */
    public GameActor spawnBullet(int offsetY) {
        GameActor bullet = new GameActor(this.world, 2, this.side, this.getCenterX(), this.getCenterY() - offsetY, 10, 10, (byte) 5, this.speed, this.angle);
        bullet.drawOffset = 100;
        return bullet;
    }

    /**
     * Moves by speed along the main axis; on the in-between headings the other axis gets halfStep.
     * With speed 4 at angle 225, x grows by 4 and y falls by 2. An angle outside the 16 headings
     * leaves the position alone.
     */
    private void move() {
        int step = this.speed;
        int half = this.halfStep;
        switch (this.angle) {
            case 0:
                this.x += step;
                break;
            case 225:
                this.x += step;
                this.y -= half;
                break;
            case 450:
                this.x += step;
                this.y -= step;
                break;
            case 675:
                this.x += half;
                this.y -= step;
                break;
            case 900:
                this.y -= step;
                break;
            case 1125:
                this.x -= half;
                this.y -= step;
                break;
            case 1350:
                this.x -= step;
                this.y -= step;
                break;
            case 1575:
                this.x -= step;
                this.y -= half;
                break;
            case 1800:
                this.x -= step;
                break;
            case 2025:
                this.x -= step;
                this.y += half;
                break;
            case 2250:
                this.x -= step;
                this.y += step;
                break;
            case 2475:
                this.x -= half;
                this.y += step;
                break;
            case 2700:
                this.y += step;
                break;
            case 2925:
                this.x += half;
                this.y += step;
                break;
            case 3150:
                this.x += step;
                this.y += step;
                break;
            case 3375:
                this.x += step;
                this.y += half;
        }

        // Clamps the box inside the map, so an actor pushing at an edge slides along it.
        if (this.x < 0) {
            this.x = 0;
        } else if (this.x + this.width > this.world.mapWidth) {
            this.x = this.world.mapWidth - this.width;
        }

        if (this.y < 0) {
            this.y = 0;
        } else if (this.y + this.height > this.world.mapHeight) {
            this.y = this.world.mapHeight - this.height;
        }

    }

    /**
     * Adjusts the shared turn rate toward the heading that points at the target's centre, turns in
     * 22.5-degree steps when the accumulated rate passes a threshold, and then nudges speed up or
     * down. Close to the target it also brakes, fires or collects ammo.
     */
    private void steerToward(int targetX, int targetY, int targetWidth, int targetHeight, boolean chasing) {
        boolean turning = false;
        // A positive dx means this actor's centre is right of the target's; a positive dy means it
        // is below.
        int dx = this.x + (this.width >> 1) - (targetX + (targetWidth >> 1));
        int dy = this.y + (this.height >> 1) - (targetY + (targetHeight >> 1));
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        if (absDx < 16 && absDy < 16) {
            if (chasing) {
                // While touching the chase target it brakes by 1 per call. At rest, each call adds
                // one ammo, and the call that brings ammo to 2 ends the chase and returns.
                if (GameCanvas.collides(this, this.world.chaseTarget)) {
                    if (this.speed > 0) {
                        --this.speed;
                    } else if (++this.world.ammo == 2) {
                        this.world.chaseTarget = null;
                        return;
                    }
                } else if (this.speed > 1) {
                    --this.speed;
                }
            } else if (absDx < 5 && absDy < 5) {
                if (this.cooldown <= 0 && this.world.ammo > 0) {
                    GameActor bullet = this.spawnBullet(0);
                    --this.world.ammo;
                    this.world.bullets.addElement(bullet);
                    this.cooldown = 12;
                    return;
                }
            } else if (this.speed > 1) {
                --this.speed;
            }
        }

        int targetAngle;
        int slope;
        // For the axis cases dy == 0 (including dx == 0 as well, which aims for heading 0) and dx
        // == 0, the rate moves by 12 toward the shorter turn and stays within ±60. These cases
        // leave turning false and don't reset the rate when already on the heading.
        if (dy == 0) {
            if (dx > 0) {
                if (this.angle != 1800) {
                    if (this.angle > 1800) {
                        if (this.world.turnRate > -60) {
                            this.world.turnRate -= 12;
                        }
                    } else if (this.world.turnRate < 60) {
                        this.world.turnRate += 12;
                    }
                }
            } else if (this.angle != 0) {
                if (this.angle < 1800) {
                    if (this.world.turnRate > -60) {
                        this.world.turnRate -= 12;
                    }
                } else if (this.world.turnRate < 60) {
                    this.world.turnRate += 12;
                }
            }
        } else if (dx == 0) {
            // A positive dy means the target is above, so heading 900, which moves up; otherwise
            // 2700.
            if (dy > 0) {
                if (this.angle != 900) {
                    if (this.angle > 900 && this.angle < 2700) {
                        if (this.world.turnRate > -60) {
                            this.world.turnRate -= 12;
                        }
                    } else if (this.world.turnRate < 60) {
                        this.world.turnRate += 12;
                    }
                }
            } else if (this.angle != 2700) {
                if (this.angle < 900 || this.angle > 2700) {
                    if (this.world.turnRate > -60) {
                        this.world.turnRate -= 12;
                    }
                } else if (this.world.turnRate < 60) {
                    this.world.turnRate += 12;
                }
            }
        } else {
            // |dy| / |dx| scaled by 256, mapped to the nearest of the 16 headings
            slope = (absDy << 8) / absDx;
            // Example: dx = -40, dy = -20 gives slope 20·256/40 = 128, which falls between 50 and
            // 172, so the heading is 3375 (right and a little down, toward a target lying right
            // and below). The limits are about 256·tan of 11.25°, 33.75°, 56.25° and 78.75°.
            if (dx < 0) {
                if (dy < 0) {
                    if (slope < 50) {
                        targetAngle = 0;
                    } else if (slope < 172) {
                        targetAngle = 3375;
                    } else if (slope < 384) {
                        targetAngle = 3150;
                    } else if (slope < 1287) {
                        targetAngle = 2925;
                    } else {
                        targetAngle = 2700;
                    }
                } else if (slope < 50) {
                    targetAngle = 0;
                } else if (slope < 172) {
                    targetAngle = 225;
                } else if (slope < 384) {
                    targetAngle = 450;
                } else if (slope < 1287) {
                    targetAngle = 675;
                } else {
                    targetAngle = 900;
                }
            } else if (dy < 0) {
                if (slope < 50) {
                    targetAngle = 1800;
                } else if (slope < 172) {
                    targetAngle = 2025;
                } else if (slope < 384) {
                    targetAngle = 2250;
                } else if (slope < 1287) {
                    targetAngle = 2475;
                } else {
                    targetAngle = 2700;
                }
            } else if (slope < 50) {
                targetAngle = 1800;
            } else if (slope < 172) {
                targetAngle = 1575;
            } else if (slope < 384) {
                targetAngle = 1350;
            } else if (slope < 1287) {
                targetAngle = 1125;
            } else {
                targetAngle = 900;
            }

            // The rate is pushed toward the shorter way round. From 3375 to 225 the gap is 3150 >
            // 1800, so the rate rises and turnRight wraps through 0 to 225.
            if (targetAngle == this.angle) {
                this.world.turnRate = 0;
            } else if (targetAngle > this.angle) {
                turning = true;
                if (targetAngle - this.angle < 1800) {
                    if (this.world.turnRate < 60) {
                        this.world.turnRate += 12;
                    }
                } else if (this.world.turnRate > -60) {
                    this.world.turnRate -= 12;
                }
            } else {
                turning = true;
                if (this.angle - targetAngle > 1800) {
                    if (this.world.turnRate < 60) {
                        this.world.turnRate += 12;
                    }
                } else if (this.world.turnRate > -60) {
                    this.world.turnRate -= 12;
                }
            }
        }

        // At the full rate of 60 the accumulator runs 60, 120, 180, 240, which triggers a turn and
        // leaves 15, so a 22.5-degree turn happens about every fourth call.
        this.world.turnAccumulator += this.world.turnRate;
        if (this.world.turnAccumulator > 224) {
            this.turnRight();
            this.world.turnAccumulator -= 225;
        } else if (this.world.turnAccumulator < -224) {
            this.turnLeft();
            this.world.turnAccumulator += 225;
        }

        // speedDelay spaces out speed changes: 4 calls after braking, 8 after speeding up.
        if (this.world.speedDelay > 0) {
            --this.world.speedDelay;
        } else {
            // While turning, speed is cut to 1 so the turn is tighter.
            if (turning) {
                if (this.speed > 1) {
                    this.decelerate();
                    this.world.speedDelay = 4;
                }
            } else {
                // The Chebyshev distance picks a cruising speed cap: under 32 (or in difficulty 1 or
                // 2) the cap is about 2, under 48 (or in difficulty 2) about 3, under 64 about 4, and
                // beyond that speed rises to the maximum of 5.
                int distance = absDx > absDy ? absDx : absDy;
                if (distance < 16 && turning && !chasing) {
                    this.decelerate();
                    this.world.speedDelay = 4;
                } else if (distance >= 32 && GameCanvas.difficulty != 2 && GameCanvas.difficulty != 1) {
                    if (distance >= 48 && GameCanvas.difficulty != 2) {
                        if (distance < 64) {
                            if (this.speed > 4) {
                                this.decelerate();
                                this.world.speedDelay = 4;
                            } else {
                                this.accelerate();
                                this.world.speedDelay = 8;
                            }
                        } else {
                            this.accelerate();
                            this.world.speedDelay = 8;
                        }
                    } else if (this.speed > 3) {
                        this.decelerate();
                        this.world.speedDelay = 4;
                    } else {
                        this.accelerate();
                        this.world.speedDelay = 8;
                    }
                } else {
                    if (this.speed > 2) {
                        this.decelerate();
                        this.world.speedDelay = 4;
                    } else {
                        this.accelerate();
                        this.world.speedDelay = 8;
                    }

                }
            }
        }
    }

    public void decelerate() {
        // Speed never drops below 0, and halfStep follows the same rule as in accelerate.
        if (this.speed > 0) {
            --this.speed;
        }

        if (this.speed == 1) {
            this.halfStep = 1;
        } else {
            this.halfStep = this.speed >> 1;
        }

    }

    /**
     * Maps each of the 16 headings to sprite frames 9 to 24. It sets drawOffset to 484 = 22·22,
     * one frame of the type-1 strip, and clamps x so it is never negative.
     */
    protected void updateFrame() {
        switch (this.angle) {
            case 0:
                this.frameIndex = 9;
                break;
            case 225:
                this.frameIndex = 10;
                break;
            case 450:
                this.frameIndex = 11;
                break;
            case 675:
                this.frameIndex = 12;
                break;
            case 900:
                this.frameIndex = 13;
                break;
            case 1125:
                this.frameIndex = 14;
                break;
            case 1350:
                this.frameIndex = 15;
                break;
            case 1575:
                this.frameIndex = 16;
                break;
            case 1800:
                this.frameIndex = 17;
                break;
            case 2025:
                this.frameIndex = 18;
                break;
            case 2250:
                this.frameIndex = 19;
                break;
            case 2475:
                this.frameIndex = 20;
                break;
            case 2700:
                this.frameIndex = 21;
                break;
            case 2925:
                this.frameIndex = 22;
                break;
            case 3150:
                this.frameIndex = 23;
                break;
            case 3375:
                this.frameIndex = 24;
        }

        this.drawOffset = 484;
        if (this.x < 0) {
            this.x = 0;
        }

    }

    protected boolean isInView() {
        // Tests only the top-left corner, with strict bounds, against the static window at
        // lastScrollX/lastScrollY of size limitX by limitY.
        return this.x > GameWorld.lastScrollX && this.x < GameWorld.limitX + GameWorld.lastScrollX && this.y > GameWorld.lastScrollY && this.y < GameWorld.limitY + GameWorld.lastScrollY;
    }

    protected boolean isOnScreen() {
        // Converts to screen coordinates and records the result in onScreen. screenY is refreshed
        // only when the horizontal test passes.
        this.screenX = this.x - this.world.scrollX;
        if (this.screenX + this.width > 0 && this.screenX < GameCanvas.screenWidth) {
            this.screenY = this.y - this.world.scrollY;
            if (this.screenY + this.height > 0 && this.screenY < GameCanvas.screenHeight) {
                this.onScreen = true;
                return true;
            } else {
                this.onScreen = false;
                return false;
            }
        } else {
            this.onScreen = false;
            return false;
        }
    }

    protected void removeFromWorld() {
        // Removes this actor from the world's projectile list; an actor not in the list is left as
        // is.
        this.world.bullets.removeElement(this);
    }

    protected int getCenterX() {
        return this.x + (this.width >> 1);
    }

    protected int getCenterY() {
        return this.y + (this.height >> 1);
    }

    /**
     * Dead actors are removed; projectiles check their tile; type-1 actors tick the cooldown, pick
     * or follow a target cell or a chase target, then move.
     */
    public void update() {
        if (this.dead) {
            this.remove();
        } else if (this.type == 2) {
            // After paint moves to step 4, two more paints bring animCounter to 2, so the tile
            // check runs on updates seen in that state, shortly before paint marks the projectile
            // dead.
            if (this.animCounter == 2 && this.animStep == 4) {
                this.damageTile();
            }
        } else if (this.type == 1) {
            if (this.cooldown > 0) {
                --this.cooldown;
            }

            // The actor heads for a target cell while ammo is left; in difficulty 3 it prefers chasing
            // once ammo falls below 3 and a chase target exists.
            if (this.world.ammo != 0 && (GameCanvas.difficulty != 3 || this.world.ammo >= 3 || this.world.chaseTarget == null)) {
                // A new cell is picked only when none is held and candidates remain.
                if (!this.world.hasTarget && this.world.targetCells.size() > 0) {
                    int playerTileX = this.world.player.x >> GameCanvas.tileShift;
                    int playerTileY = this.world.player.y >> GameCanvas.tileShift;
                    int[] cell;
                    switch (GameCanvas.difficulty) {
                        case 1: {
                            long best = 0L;
                            cell = new int[2];
                            for (int i = this.world.targetCells.size() - 1; i >= 0; --i) {
                                int[] candidate = (int[]) this.world.targetCells.elementAt(i);
                                // The score grows as a power of two in each tile gap: with the
                                // player at tile (3,4), cell (5,4) scores 8+2 = 10 and cell (3,7)
                                // scores 2+16 = 18. Difficulty 1 keeps the highest score and 3 the
                                // lowest.
                                long score = (2 << Math.abs(playerTileX - candidate[0])) + (2 << Math.abs(playerTileY - candidate[1]));
                                if (best < score) {
                                    best = score;
                                    cell = candidate;
                                }
                            }
                            break;
                        }
                        case 3: {
                            long best = 9999999L;
                            cell = new int[2];
                            for (int i = this.world.targetCells.size() - 1; i >= 0; --i) {
                                int[] candidate = (int[]) this.world.targetCells.elementAt(i);
                                long score = (2 << Math.abs(playerTileX - candidate[0])) + (2 << Math.abs(playerTileY - candidate[1]));
                                if (best > score) {
                                    best = score;
                                    cell = candidate;
                                }
                            }
                            break;
                        }
                        default:
                            // The absolute value of the remainder is always an index from 0 to
                            // size-1.
                            cell = (int[]) this.world.targetCells.elementAt(Math.abs(GameCanvas.random.nextInt() % this.world.targetCells.size()));
                            break;
                    }

                    this.world.targetCell = cell;
                    this.world.targetX = cell[0] << GameCanvas.tileShift;
                    this.world.targetY = cell[1] << GameCanvas.tileShift;
                    this.world.hasTarget = true;
                    // The type-8 marker only carries the target position; steering aims at the
                    // centre of its 32×32 box.
                    this.world.targetMarker = new GameActor(this.world, 8, 2, this.world.targetX, this.world.targetY, 32, 32, (byte) 0, 0, 0);
                    this.world.targetMarker.x = this.world.targetX;
                    this.world.targetMarker.y = this.world.targetY;
                }

                this.steerToward(this.world.targetMarker.x, this.world.targetMarker.y, 32, 32, false);
            } else if (this.world.chaseTarget == null) {
                int maxDistance = 9999;
                GameActor candidate;
                switch (GameCanvas.difficulty) {
                    case 1: {
                        int farthest = 0;
                        // Mode 1 chases the farthest candidate by Manhattan distance, mode 3 the
                        // nearest, mode 2 a random one; other modes, and all with no candidate,
                        // leave chaseTarget null.
                        for (int i = this.world.pickups.size() - 1; i >= 0; --i) {
                            candidate = (GameActor) this.world.pickups.elementAt(i);
                            int distance = Math.abs(candidate.x - this.x) + Math.abs(candidate.y - this.y);
                            if (distance > farthest) {
                                this.world.chaseTarget = candidate;
                                farthest = distance;
                            }
                        }
                        break;
                    }
                    case 2:
                        if (this.world.pickups.size() == 0) {
                            break;
                        }
                        candidate = (GameActor) this.world.pickups.elementAt(Math.abs(GameCanvas.random.nextInt() % this.world.pickups.size()));
                        this.world.chaseTarget = candidate;
                        break;
                    case 3: {
                        int nearest = 9999;
                        for (int i = this.world.pickups.size() - 1; i >= 0; --i) {
                            candidate = (GameActor) this.world.pickups.elementAt(i);
                            int distance = Math.abs(candidate.x - this.x) + Math.abs(candidate.y - this.y);
                            if (distance < nearest) {
                                this.world.chaseTarget = candidate;
                                nearest = distance;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Steers with chasing set, which handles braking and collecting ammo when touching
                // the target.
                this.steerToward(this.world.chaseTarget.x, this.world.chaseTarget.y, 32, 32, true);
            }

            // Moves at whatever speed the steering left for this update.
            if (this.speed > 0) {
                this.move();
            }
        }
    }
}
