/*
 * Holds an ARGB copy of an image and produces a version whose per-pixel alpha is scaled by a
 * settable level. Loading pixels or changing the level marks the object dirty. The image is then
 * rebuilt lazily, on the next getImage or paint call. Until a nonzero level is set, the level
 * stays 0 and every pixel comes out fully transparent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TranslucentImage implements Renderable {

    /**
     * pixels keeps the source colours unchanged; buffer receives the scaled output for each
     * rebuild.
     */
    private int[] pixels;
    private int[] buffer;
    private Image image;
    private int width;
    private int height;
    private int alpha;
    private boolean dirty;

    public TranslucentImage() {
    }

    public TranslucentImage(Image image) {
        if (image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            int[] argb = new int[this.width * this.height];
            image.getRGB(argb, 0, this.width, 0, 0, this.width, this.height);

            this.pixels = argb;
            // The buffer is allocated only when it is missing or its size differs from the pixel
            // count.
            if (this.buffer == null || this.buffer.length != this.pixels.length) {
                this.buffer = new int[this.pixels.length];
            }
            this.dirty = true;
        }
    }

    public final Image getImage() {
        if (this.dirty) {
            this.updateImage();
        }
        return this.image;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * A level of 256 keeps the source alpha, and 128 halves it. Setting the current value again
     * does not trigger a rebuild.
     */
    public final void setAlpha(int a) {
        if (a != this.alpha) {
            this.alpha = a;
            this.dirty = true;
        }
    }

    // Scales each pixel's alpha channel by alpha/256 and rebuilds the image.
    private void updateImage() {
        if (!this.dirty) {
            return;
        }

        int index = this.width * this.height - 1;
        int[] pixelArray = this.pixels;
        int pixel = index;
        int[] buffer = this.buffer;
        int currentAlpha = this.alpha;

        int pixelIdx = pixel;
        while (pixelIdx >= 0) {
            final int argb = pixelArray[pixelIdx];
            // For example, a source alpha of 200 at level 128 gives 200*128 = 25600, and 25600 >>
            // 8 = 100. RGB is kept as is.
            final int a = (argb >>> 24) * currentAlpha >> 8;
            final int rgb = argb & 0xFFFFFF;
            buffer[pixelIdx] = rgb | (a << 24);
            pixelIdx--;
        }

        this.image = Image.createRGBImage(this.buffer, this.width, this.height, true);
        this.dirty = false;
    }

    public final void paint(final Graphics g, final int x, final int y) {
        if (this.dirty) {
            this.updateImage();
        }

        if (this.image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // With no image built, the buffer is drawn directly, with alpha processing enabled.
            g.drawRGB(this.buffer, 0, this.width, x, y, this.width, this.height, true);
        }
    }
}
