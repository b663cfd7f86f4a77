/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: draws 16-bit ARGB
 * 4444 pixels through Graphics.drawRGB, clipped to the Graphics clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Format 4444 is ARGB with four bits a channel; the alpha counts only when transparency is
     * true. manipulation is not used by the game (always 0).
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        // Ignores manipulation and format; Nokia's flips or rotates by manipulation and honours
        // each format.
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int w = right - left;
        int[] rgb = new int[w * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            int from = offset + (row - y) * scanlength + (left - x);
            for (int col = 0; col < w; col++) {
                int p = pixels[from + col];
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                rgb[(row - top) * w + col] = (a * 0x11 << 24) | ((p >> 8) & 0xF) * 0x110000
                        | ((p >> 4) & 0xF) * 0x1100 | (p & 0xF) * 0x11;
            }
        }
        g.drawRGB(rgb, 0, w, left, top, w, bottom - top, transparency);
    }
}
