/*
 * Fills a rectangle with copies of one image, laid out from its top-left corner. A request of
 * exactly the image's size is a single plain draw. Otherwise a clip is set only when the size is
 * not a whole number of tiles, and the previous clip is restored afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image that repeats (tiles) across a region. */
final class TiledImage implements Drawable {
    private Image image;
    private int imageWidth;
    private int imageHeight;

    public TiledImage(Image image2) {
        image = image2;
        imageWidth = image2.getWidth();
        imageHeight = image2.getHeight();
    }

    public final void paint(Graphics graphics, int startX, int startY, int width, int height) {
        if (width == imageWidth && height == imageHeight) {
            graphics.drawImage(image, startX, startY, 20);
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        // An image 16 wide over a width of 40 draws tiles at 0, 16 and 32 and needs the clip to
        // trim the last tile to 8.
        boolean clipNeeded = width % imageWidth != 0 || height % imageHeight != 0;
        int savedClipX = 0;
        int savedClipY = 0;
        int savedClipW = 0;
        int savedClipH = 0;
        if (clipNeeded) {
            savedClipX = graphics.getClipX();
            savedClipY = graphics.getClipY();
            savedClipW = graphics.getClipWidth();
            savedClipH = graphics.getClipHeight();
            // clipRect intersects with the current clip, so drawing stays inside the area the
            // caller already allowed.
            graphics.clipRect(startX, startY, width, height);
        }
        int endX = startX + width;
        int endY = startY + height;
        int y = startY;
        do {
            int x = startX;
            do {
                graphics.drawImage(image, x, y, 20);
                x += imageWidth;
            } while (x < endX);
            y += imageHeight;
        } while (y < endY);
        if (clipNeeded) {
            graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
    }
}
