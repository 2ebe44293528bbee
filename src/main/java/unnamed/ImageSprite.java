/*
 * paint draws the top-left region of the image whose size is the smaller of the set size and the
 * image's own size, and draws nothing when either side is zero or less; the no-argument
 * constructor leaves the image null and every size 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws an Image clipped to the set size. The size defaults to the image's
// size (or 0,0 when the image is null).
public final class ImageSprite implements Renderable {
    private Image image;
    /**
     * The image's natural size is kept apart from width and height, so setSize can shrink the
     * drawn area but never enlarge it past the image.
     */
    private int imageWidth;
    private int imageHeight;
    private int width;
    private int height;

    public ImageSprite() {
    }

    public ImageSprite(final Image image2) {
        this.image = image2;
        if (image2 != null) {
            this.imageWidth = image2.getWidth();
            this.imageHeight = image2.getHeight();
        } else {
            this.imageHeight = 0;
            this.imageWidth = 0;
        }
        this.setSize(this.imageWidth, this.imageHeight);
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Example: a 64x32 image with setSize(100, 16) draws a 64x16 region from its corner at x,y,
     * untransformed and anchored top-left.
     */
    public final void paint(final Graphics g, final int x, final int y) {
        int rectWidth = this.width;
        int rectHeight = this.height;
        if (rectWidth > this.imageWidth) {
            rectWidth = this.imageWidth;
        }
        if (rectHeight > this.imageHeight) {
            rectHeight = this.imageHeight;
        }
        if (rectWidth > 0 & rectHeight > 0) {
            g.drawRegion(this.image, 0, 0, rectWidth, rectHeight, 0, x, y, 0);
        }
    }
}
