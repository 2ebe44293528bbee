/*
 * Fills a rectangle by repeating one image from its top-left corner, and clips only when the tiles
 * overhang the rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TiledImagePainter implements CellPainter {
    private Image image;
    private int tileWidth;
    private int tileHeight;

    public TiledImagePainter(Image image) {
        this.image = image;
        this.tileWidth = image.getWidth();
        this.tileHeight = image.getHeight();
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // An area exactly one tile in size needs no loop or clip.
        if (width == this.tileWidth && height == this.tileHeight) {
            g.drawImage(image, x, y, 20);
        } else {
            // Zero or negative sizes draw nothing; without this check, the do-while loops below
            // would draw at least once.
            if (width > 0 && height > 0) {
                // clip only when the area is not a whole number of tiles
                boolean needsClip = width % this.tileWidth != 0 || height % this.tileHeight != 0;
                int clipX = 0;
                int clipY = 0;
                int clipW = 0;
                int clipH = 0;
                if (needsClip) {
                    clipX = g.getClipX();
                    clipY = g.getClipY();
                    clipW = g.getClipWidth();
                    clipH = g.getClipHeight();
                    // clipRect intersects the current clip. The clip is saved first and restored
                    // after drawing.
                    g.clipRect(x, y, width, height);
                }

                int minX = x;
                int endX = x + width;
                int endY = y + height;

                // Example: with a 16 by 16 tile and a 40 by 16 area, 40 % 16 = 8 forces a clip.
                // Tiles go at x, x + 16 and x + 32, and the third is cut to 8 pixels.
                do {
                    int currentX = minX;

                    do {
                        g.drawImage(image, currentX, y, 20);
                        currentX += this.tileWidth;
                    } while (currentX < endX);

                    y += this.tileHeight;
                } while (y < endY);

                if (needsClip) {
                    g.setClip(clipX, clipY, clipW, clipH);
                }

            }
        }
    }

}
