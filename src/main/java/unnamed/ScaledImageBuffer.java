package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image buffer capable of scaling source images to a given target size
 * using various interpolation methods.
 */
public final class ScaledImageBuffer implements Drawable {
    /** Current scaling / rendering mode. 0 = nearest neighbor, 1 = bilinear interpolation, 2 = mipmap + bilinear. */
    private int mode = 0;
    /** Original RGB pixel data of the loaded source image. */
    private int[] sourcePixels;
    /** Scaled output pixel buffer. */
    private int[] buffer;
    /** Current target width in pixels. */
    private int width = 0;
    /** Current target height in pixels. */
    private int height = 0;
    /** Width of the source image in pixels. */
    private int sourceWidth;
    /** Height of the source image in pixels. */
    private int sourceHeight;
    /** True if the buffer needs to be re-scaled before rendering. */
    private boolean dirty;
    /** True if the source image has non-opaque pixels. */
    private boolean hasAlpha;

    /**
     * Loads pixel data from the given {@link Image} as the source for scaling.
     *
     * @param src the source image; null is silently ignored
     */
    public final void setSourceImage(Image src) {
        // A null image leaves the previous source, size and alpha flag untouched.
        if (src == null) return;
        int imgWidth  = src.getWidth();
        int imgHeight = src.getHeight();
        int[] pixels  = new int[imgWidth * imgHeight];
        src.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        sourcePixels = pixels;
        this.sourceWidth  = imgWidth;
        this.sourceHeight = imgHeight;
        this.hasAlpha     = false;
        this.dirty        = true;
        int total         = imgWidth * imgHeight;
        for (int i = 0; i < total; i++) {
            // Any pixel whose top byte is not 0xFF makes the image count as translucent; the scan
            // stops at the first such pixel.
            if ((pixels[i] & 0xFF000000) != 0xFF000000) {
                hasAlpha = true;
                break;
            }
        }
        // The image size becomes the target only when no target size exists yet, so a size set
        // earlier survives loading a new source.
        if (this.width == 0 || this.height == 0) {
            setSize(imgWidth, imgHeight);
        }
    }

    /**
     * Creates an {@link Image} from the current scaled pixel buffer.
     *
     * @return a new {@code Image} containing the scaled pixels
     */
    public final Image toImage() {
        // Uses whatever the last rescale produced at width x height; call draw or rescale after
        // changing size or mode.
        return Image.createRGBImage(buffer, width, height, hasAlpha);
    }

    /**
     * Returns the current target width.
     *
     * @return width in pixels
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the current target height.
     *
     * @return height in pixels
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Switches the scaling mode to bilinear interpolation ({@code mode = 1}).
     */
    public final void setScaleMode() {
        mode  = 1;
        dirty = true;
    }

    /**
     * Sets the target output size. The buffer is marked dirty and will be
     * re-scaled on the next draw call.
     *
     * @param newWidth  target width in pixels
     * @param newHeight target height in pixels
     */
    public final void setSize(int newWidth, int newHeight) {
        // Setting the same size again is a no-op and leaves the dirty flag as it was.
        if (newWidth == this.width && newHeight == this.height) return;
        this.width  = newWidth;
        this.height = newHeight;
        dirty       = true;
    }

    /**
     * Re-generates the scaled pixel buffer based on the current mode and
     * target size, allocating a new buffer for the result.
     */
    public final void rescale() {
        if (this.mode == 1) {
            // Linear scale mode (mode 1): simple bilinear interpolation
            int[] source;
            int[] result;
            this.buffer = new int[this.width * this.height];
            source      = this.sourcePixels;
            result      = this.buffer;
            this.buffer = interpolateScale(source, this.sourceWidth, this.sourceHeight,
                                           result, this.width, this.height, this.hasAlpha);
        }
        else if (this.mode == 2) {
            // Mipmap scale mode (mode 2): multi-pass downscale then bilinear
            int[] stage    = this.sourcePixels;
            int   srcW     = this.sourceWidth;
            int   srcH     = this.sourceHeight;
            // Mipmapping only pays off when both target dimensions are below half the source.
            // Because width is then below pass, the loop below always runs at least once.
            if (this.width < (this.sourceWidth >>> 1) && this.height < (this.sourceHeight >>> 1)) {
                int pass    = srcW >> 1;
                int passH   = srcH >> 1;
                // Each channel is shifted right by 2 and masked to 6 bits, which drops bits leaked
                // from the channel above. Four quarters sum to at most 4 * 0x3F = 0xFC per byte,
                // so no carry crosses into the next channel, alpha included.
                int colorMask = 0x3F3F3F3F; // mask to prevent overflow in the averaged sum
                // Halving stops as soon as either next-level dimension would be at or below the
                // target.
                while (pass > this.width && passH > this.height) {
                    // Save the current stage buffer as the source for averaging
                    int[] srcBuf = stage;
                    // Allocate a half-sized buffer for this level
                    stage = new int[pass * passH];
                    int[] src  = srcBuf;
                    int[] dst  = stage;
                    // Odd dimensions drop their last column or row; a width of 11 halves to 5.
                    int halfW  = srcW >> 1;
                    int halfH  = srcH >> 1;
                    // 2x2 box filter: average four neighboring pixels
                    for (int y = 0; y < halfH; y++) {
                        int dstOff = y * halfW;
                        int srcRow = y * srcW;
                        for (int x = 0; x < halfW; x++) {
                            // Precedence makes this (x + y * srcW) * 2, the top-left of the 2x2
                            // block at column 2x, row 2y. For example, x = 3, y = 1, srcW = 10
                            // gives 26, which is row 2, column 6.
                            int idx = x + srcRow << 1;
                            dst[x + dstOff] = ((src[idx]         >> 2) & colorMask)
                                            + ((src[idx + 1]     >> 2) & colorMask)
                                            + ((src[idx + srcW]  >> 2) & colorMask)
                                            + ((src[idx + srcW + 1] >> 2) & colorMask);
                        }
                    }
                    srcW   = halfW;
                    srcH   = halfH;
                    // After this update, pass and passH again equal srcW >> 1 and srcH >> 1, the
                    // size the next level would have.
                    pass  >>>= 1;
                    passH >>>= 1;
                }
                // Final bilinear scale from the reduced stage to the target
                this.buffer = new int[this.width * this.height];
                this.buffer = interpolateScale(stage, srcW, srcH,
                                               this.buffer, this.width, this.height, this.hasAlpha);
            }
            else {
                // Source is not more than 2x the target; use direct bilinear
                this.buffer = new int[this.width * this.height];
                int[] src   = this.sourcePixels;
                int[] dst   = this.buffer;
                this.buffer = interpolateScale(src, this.sourceWidth, this.sourceHeight,
                                               dst, this.width, this.height, this.hasAlpha);
            }
        }
        else {
            // Default mode (mode 0): nearest-neighbor scaling for speed
            this.buffer = new int[this.width * this.height];
            int[] src   = this.sourcePixels;
            int srcW    = this.sourceWidth;
            int srcH    = this.sourceHeight;
            int[] dst   = this.buffer;
            int dstW    = this.width;
            int dstH    = this.height;
            // 16.16 fixed-point source step per output pixel. For example, srcW = 100 and dstW =
            // 40 give 163840, which is 2.5 pixels. Source sizes must stay below 32768 or the shift
            // overflows. A zero target size throws ArithmeticException.
            int vScale  = (srcW << 16) / dstW;
            int hScale  = (srcH << 16) / dstH;
            // Starting at half a step samples pixel centres. With a step of 2.5, the first sample
            // sits at 1.25 and reads source pixel 1.
            int acc     = hScale >> 1;
            for (int y = 0; y < dstH; y++) {
                int offset = vScale >> 1;
                int rowOff = y * dstW;
                int srcRow = (acc >> 16) * srcW;
                for (int x = 0; x < dstW; x++) {
                    dst[x + rowOff] = src[(offset >> 16) + srcRow];
                    offset         += vScale;
                }
                acc += hScale;
            }
            this.buffer = dst;
        }
        // Cleared in every mode so draw does not rescale again until the source, size or mode changes.
        this.dirty = false;
    }

    /**
     * Draws the current buffer to the specified graphics context.
     * Triggers a rescale first if the buffer is dirty.
     *
     * @param g graphics to draw into
     * @param x horizontal screen position
     * @param y vertical screen position
     */
    public final void draw(Graphics g, int x, int y) {
        if (dirty) rescale();
        g.drawRGB(buffer, 0, width, x, y, width, height, hasAlpha);
    }

    /**
     * Two-pass bilinear interpolation scale.
     *
     * <p>Pass 1: horizontal interpolation from {@code src} into a temporary
     * buffer at {@code dstW} width and {@code srcH} height.</p>
     *
     * <p>Pass 2: vertical interpolation from the temporary buffer into
     * {@code dst} at {@code dstW x dstH}.</p>
     *
     * @param src      source pixel data
     * @param srcW     source width
     * @param srcH     source height
     * @param dst      output pixel buffer
     * @param dstW     destination width
     * @param dstH     destination height
     * @param hasAlpha true if ARGB blending should be used, false for opaque blending
     * @return the destination buffer
     */
    private static int[] interpolateScale(int[] src, int srcW, int srcH, int[] dst,
                                           int dstW, int dstH, boolean hasAlpha) {
        // The intermediate buffer is dstW wide and srcH tall: rows are already at target width but
        // not yet resampled vertically.
        int[] tmp  = new int[dstW * srcH];
        // The step spans srcW - 1 so that sx + 1 stays inside the row. For example, srcW = 5 and
        // dstW = 10 give 0.4 per pixel; the last sample at 3.8 reads pixels 3 and 4.
        int hStep  = (srcW - 1 << 16) / dstW;
        int vStep  = (srcH - 1 << 16) / dstH;
        int hHalf  = hStep >> 1;
        int vHalf  = vStep >> 1;
        // Pass 1: horizontal linear interpolation
        for (int y = 0; y < srcH; y++) {
            int acc    = hHalf;
            int dstRow = y * dstW;
            int srcRow = y * srcW;
            for (int x = 0; x < dstW; x++) {
                int sx   = acc >> 16;
                // The low 16 bits of the position, reduced to an 8-bit weight in the range 0 to
                // 255.
                int frac = acc - (sx << 16) >> 8;
                if (hasAlpha) {
                    tmp[x + dstRow] = Slot.blendAlpha(src[sx + srcRow], src[sx + 1 + srcRow], frac);
                } else {
                    tmp[x + dstRow] = Slot.blend(src[sx + srcRow], src[sx + 1 + srcRow], frac);
                }
                acc += hStep;
            }
        }
        // Pass 2: vertical linear interpolation
        int acc = vHalf;
        for (int y = 0; y < dstH; y++) {
            int dstRow = y * dstW;
            int sy     = acc >> 16;
            int srcRow1 = sy * dstW;
            // Blends each tmp row with the row below it; vStep spans srcH - 1, so sy + 1 stays
            // within tmp.
            int srcRow2 = srcRow1 + dstW;
            for (int x = 0; x < dstW; x++) {
                int frac = acc - (sy << 16) >> 8;
                if (hasAlpha) {
                    dst[x + dstRow] = Slot.blendAlpha(tmp[x + srcRow1], tmp[x + srcRow2], frac);
                } else {
                    dst[x + dstRow] = Slot.blend(tmp[x + srcRow1], tmp[x + srcRow2], frac);
                }
            }
            acc += vStep;
        }
        return dst;
    }
}
