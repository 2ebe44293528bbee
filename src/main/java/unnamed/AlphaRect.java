/*
 * Draws a rectangle of one color at the sprite's screen position. The opaque case uses a plain
 * fill. Otherwise an ARGB buffer eight rows tall is filled with the blended color. It is then
 * stamped in strips from the bottom edge upward, with one partial strip covering what is left at
 * the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AlphaRect extends ScreenSprite {

    private int[] shadowCache;

    private int color;

    private int alpha;

    private int rectWidth;

    private int rectHeight;

    public AlphaRect(int color, int width, int height) {
        this.color = color;
        alpha = 255;
        setDimensions(width, height);
    }

    public final void setDimensions(int width, int height) {
        // Negative sizes are taken as their magnitude.
        int w = width < 0 ? -width : width;
        int h = height < 0 ? -height : height;
        // The buffer holds rectWidth*8 pixels, so it is dropped only when the width grows. A
        // narrower rect reuses the larger buffer, reading its first rows.
        if (w > rectWidth) {
            shadowCache = null;
        }
        rectWidth = w;
        rectHeight = h;
    }

    public final int getPreferredHeight() {
        return rectWidth;
    }

    /**
     * Reports the rectangle's height.
     */
    public final int getSpan() {
        return rectHeight;
    }

    public final void paint(Graphics graphics) {
        int argb;
        if (!isOnScreen()) {
            return;
        }
        int x = screenX;
        int y;
        int bottom = (y = screenY) + rectHeight;
        if (alpha < 255) {
            // Translucent fill drawn in 8-pixel-high strips from a reusable ARGB buffer
            argb = alpha << 24 | color;
            if (shadowCache == null) {
                shadowCache = new int[rectWidth << 3];
            }
            // Only element 0 is checked. If the alpha or color changed, the whole buffer is
            // refilled.
            if (shadowCache[0] != argb) {
                for (int k = shadowCache.length - 1; k >= 0; k--) {
                    shadowCache[k] = argb;
                }
            }
            int row;
            for (row = bottom - 8; row >= y; row -= 8) {
                graphics.drawRGB(shadowCache, 0, rectWidth, x, row, rectWidth, 8, true);

            }
            // For example, with y=0 and height 20, strips are drawn at rows 12 and 4. The loop
            // then exits at row -4, and the last draw covers rows 0-3 (-4+8-0=4 rows).
            if (row < bottom) {
                graphics.drawRGB(shadowCache, 0, rectWidth, x, y, rectWidth, row + 8 - y, true);
            }
        } else {


            graphics.setColor(color);
            graphics.fillRect(x, y, rectWidth, rectHeight);
        }
    }
}
