/*
 * Runs a startup sequence: startApp builds the canvas once, and showScreen makes it current and
 * blocks its thread until the first splash has been up for five seconds, then opens the menu.
 * paintScreen draws the splash and loading screens, sharing the phase counter, phase start time
 * and scroll offset with showScreen and animateScroll. In phase 2 a dotted row grows as
 * animateScroll advances the offset.
 */
package RENLANIA;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
    public GameCanvas gameCanvas;
    /**
     * Volatile because showScreen polls it in a loop while painting runs elsewhere.
     */
    public volatile int phase;
    public int screenState = 1, canvasWidth, cellWidth, scrollOffset = 0;
    public Image splashImage;
    /**
     * Stays -1 until the first phase 0 paint; every phase 0 paint resets it, so the five-second
     * wait counts from the latest paint.
     */
    public volatile long phaseStartTime = -1;
    public static boolean started = false;

    /**
     * The width is split into bandCount cells that animateScroll reveals one per call, starting
     * one cell off screen: width 240 and 3 bands give cells of 80 and an offset of -80.
     */
    public void showScreen(int state, int bandCount) {
        screenState = state;
        canvasWidth = gameCanvas.getWidth();        
        cellWidth = canvasWidth / bandCount;
        scrollOffset = -cellWidth;
        Display.getDisplay(this).setCurrent(gameCanvas);
        
        if (phase == 0) {
            // keep the first splash on screen for five seconds after it was painted
            while (phase == 0 &&  (phaseStartTime <= 0 || System.currentTimeMillis()
                    - phaseStartTime <= 5000L)) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
          // Checked again because phase may change while waiting, and showMenu must run only
          // once.
          if(phase == 0)
    {
                phase += 1;
                gameCanvas.showMenu();
    }
           return;
        }
    }
    public void destroyApp(boolean conditional) {
        notifyDestroyed();
    }
    public void quit() {
        destroyApp(true);
    }
    /**
     * Each call moves the offset one cell right, repainting after every pixel; with cells of 80 it
     * goes -80, 0, 80, 160, 240, and later calls do nothing.
     */
    public void animateScroll() {
        if (scrollOffset < canvasWidth) {
            for (int i = cellWidth - 1; i >= 0; i--) {
                scrollOffset++;
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
        }
    }
    private void initGame() {
        GameCanvas.resourceOwner = this;
        gameCanvas = new GameCanvas(this);
        showScreen(1, 3);
    }
    public GameMIDlet() {
    }
    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.paused = true;
        }
    }
    public void paintScreen(Graphics g) {
        int width = gameCanvas.getWidth(), height = gameCanvas.getHeight();
        switch (screenState) {
        case 1:
            if (phase == 0) { 
                phaseStartTime = System.currentTimeMillis();
                
                splashImage = gameCanvas.loadImage("g");
                
                g.setColor(0xFFFFFF);
            } else if (phase == 1 || phase == 3) { 
                
                splashImage = gameCanvas.loadImage("e");
                
                g.setColor(0x9AC7FF);
                // Steps 1 to 2 or 3 to 4, so this splash is loaded and drawn on one paint only.
                phase += 1;
            }
            if (splashImage != null) {
                g.fillRect(0, 0, width, height);
                if (phase == 0) { 
                    g.drawImage(splashImage, (width - splashImage.getWidth()) / 2, (height - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                } else { 
                    g.drawImage(splashImage, width - splashImage.getWidth(), height - splashImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                // Cleared so later paints in the same phase skip the fill and image and draw only
                // the dots.
                splashImage = null;
            } 
            break;
        case 2:
            g.setColor(0xDDE5FF);
            g.fillRect(0, 0, width, height);
            g.setColor(0x8796B6);
            int stringWidth = g.getFont().stringWidth(GameCanvas.loadingText);
            g.drawString(GameCanvas.loadingText, (width - stringWidth) / 2, 20, Graphics.TOP | Graphics.LEFT);
            if (GameCanvas.world != null) {
                g.setColor(0x51B2FF);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                stringWidth = g.getFont().stringWidth(GameCanvas.world.levelName);
                g.drawString(GameCanvas.world.levelName, (width - stringWidth) / 2, 40, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        if (phase == 2) {
            g.setColor(0x8796B6);
            // One 3-pixel dot every 5 pixels, from x 2 up to the current offset.
            for (int i = 2; i < scrollOffset; i += 5)
                g.fillRect(i, height - 5, 3, 3);
        }
    }
    public void startApp() {
        // The static flag keeps a resume after pauseApp from building a second canvas and
        // replaying the splash.
        if (!started) {
            initGame();
            started = true;
        }
    }
}
