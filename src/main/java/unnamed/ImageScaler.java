/*
 * Keeps a copy of the source pixels as an ARGB int array, together with a target size and a cached
 * target buffer. setSource, setSize and markDirty only record changes and raise rescaleNeeded.
 * paint and getImage call rescale first when the flag is raised, and rescale clears it. The state
 * field picks the algorithm: 0, the initial value, means nearest neighbour; 1, set by markDirty,
 * means bilinear; 2 halves the source by 2x2 averaging before the bilinear pass. The alpha flag
 * worked out from the source is passed on to both the blending and the drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds source ARGB pixels and paints them at a target size. The rescale runs lazily on the next
 * paint or getImage after the source, size or mode changes.
 */
public final class ImageScaler implements Renderable {
	private boolean hasAlpha;
	private int srcWidth;
	private int srcHeight;
	/**
	 * A zero target size means no size has been chosen yet, and setSource then adopts the source
	 * dimensions.
	 */
	private int trgWidth = 0;
	private int trgHeight = 0;
	private int[] srcData;
	private int[] trgData;
	private boolean rescaleNeeded;
	/**
	 * Resampling mode read by rescale; markDirty switches it from 0 to 1.
	 */
	private int state = 0;


	public ImageScaler() {
	}

	public ImageScaler(Image source) {
		this.setSource(source);
	}
	public void setSource(Image source) {
		int sw;
		int sh;
		int[] data;

		// A null image is ignored, which leaves any earlier source, size and buffers in place.
		if (source == null) {
			return;
		}
		sw = source.getWidth();
		sh = source.getHeight();
		data = new int[sw * sh];
		// getRGB with scanlength sw packs the rows back to back, so pixel (x, y) sits at y * sw +
		// x, the layout every resample routine here assumes.
		source.getRGB(data, 0, sw, 0, 0, sw, sh);
		this.setSource(data, sw, sh);
	}

	private void setSource(int[] data, int w, int h) {
		this.srcData = data;
		this.srcWidth = w;
		this.srcHeight = h;
		this.hasAlpha = false;
		int count = w * h;
		// flag alpha processing; the top byte is compared against 255
		for (int i = 0; i < count; i++) {
			if ((data[i] >>> 24) != 255) {
				this.hasAlpha = true;
				break;
			}
		}
		// Only a source set while no target size exists fixes the size; later sources keep the
		// chosen size and are rescaled to it.
		if (this.trgWidth == 0 || this.trgHeight == 0) {
			this.setSize(w, h);
		}
		this.rescaleNeeded = true;
	}


	public Image getImage() {
		if (this.rescaleNeeded) {
			rescale();
		}
		// Each call builds a new Image from trgData.
		return Image.createRGBImage(this.trgData, this.trgWidth, this.trgHeight, this.hasAlpha);
	}

	public int getWidth() {
		return this.trgWidth;
	}
	public int getHeight() {
		return this.trgHeight;
	}


	public void markDirty() {
		this.state = 1;
		this.rescaleNeeded = true;
	}
	public void setSize(int w, int h) {
		// An unchanged size leaves rescaleNeeded as it is, so repeated calls with the same size
		// cause no extra rescale.
		if (w == this.trgWidth && h == this.trgHeight) {
			return;
		}
		this.trgWidth = w;
		this.trgHeight = h;
		this.rescaleNeeded = true;
	}


	public void rescale() {
		int[] tmpSrc;
		int tmpSrcWidth;
		int tmpSrcHeight;

		if (this.state == 1) {
			// we need to allocate the target buffer and rescale the image
			this.trgData = new int[this.trgWidth * this.trgHeight];
			this.trgData = resample(this.srcData, this.srcWidth, this.srcHeight,
									this.trgData, this.trgWidth, this.trgHeight, this.hasAlpha);
		} else if (this.state == 2) {
			// first, halve the source repeatedly while the half size stays larger than the target
			tmpSrc = this.srcData;
			tmpSrcWidth = this.srcWidth;
			tmpSrcHeight = this.srcHeight;

			// Halving is used only when the target is under half the source in both dimensions;
			// for a 400x300 source, a 100x70 target qualifies but a 100x200 target does not.
			if (this.trgWidth < this.srcWidth >>> 1 && this.trgHeight < this.srcHeight >>> 1) {
				int targetWidth = tmpSrcWidth >> 1;
				int targetHeight = tmpSrcHeight >> 1;
				while (targetWidth > this.trgWidth && targetHeight > this.trgHeight) {
					this.trgData = tmpSrc;
					int[] tmp = this.trgData;
					int w = tmpSrcWidth;
					int h = tmpSrcHeight;
					tmpSrc = new int[targetWidth * targetHeight];
					// auto-scale to half size
					int halfW = w >> 1;
					int halfH = h >> 1;
					for (int y = 0; y < halfH; y++) {
						int dOff = y * halfW;
						int sOff = y * w;
						for (int x = 0; x < halfW; x++) {
							// Shifting each packed pixel right by 2 and masking with 0x3F3F3F3F
							// quarters all four channels at once and drops the bits that slid in
							// from the channel above. Adding four quarters cannot carry between
							// channels, because each sum stays at most 4 * 63 = 252, so a block of
							// four 255 values averages to 252.
							int sIdx = (sOff + x) << 1;
							// average the 2x2 block, per channel
							tmpSrc[dOff + x] =
									((tmp[sIdx] >> 2)         & 0x3F3F3F3F) +
									((tmp[sIdx + 1] >> 2)     & 0x3F3F3F3F) +
									((tmp[sIdx + w] >> 2)     & 0x3F3F3F3F) +
									((tmp[sIdx + w + 1] >> 2) & 0x3F3F3F3F);
						}
					}
					tmpSrcWidth >>>= 1;
					tmpSrcHeight >>>= 1;
					targetWidth >>>= 1;
					targetHeight >>>= 1;
				}
				this.trgData = new int[this.trgWidth * this.trgHeight];
				this.trgData = resample(tmpSrc, targetWidth << 1, targetHeight << 1,
										this.trgData, this.trgWidth, this.trgHeight, this.hasAlpha);
			} else {
				this.trgData = new int[this.trgWidth * this.trgHeight];
				this.trgData = resample(tmpSrc, this.srcWidth, this.srcHeight,
										this.trgData, this.trgWidth, this.trgHeight, this.hasAlpha);
			}
		} else {
			// straight nearest neighbour resize - not too beautiful, but fast.
			this.trgData = new int[this.trgWidth * this.trgHeight];

			this.trgData = nearestNeighbourResample(	this.srcData, this.srcWidth, this.srcHeight,
														this.trgData, this.trgWidth, this.trgHeight);
		}
		// The flag is cleared only after the target buffer is rebuilt, so if resampling throws,
		// the next paint calls rescale again.
		this.rescaleNeeded = false;
	}

	public void paint(Graphics g, int x, int y) {
		if (this.rescaleNeeded) {
			rescale();
		}


		// Draws straight from the cached int buffer with scanlength trgWidth; hasAlpha tells
		// drawRGB whether to honour the top byte.
		g.drawRGB(this.trgData, 0, this.trgWidth, x, y,
					this.trgWidth, this.trgHeight, this.hasAlpha);
	}


	private static int[] nearestNeighbourResample(	final int[] src, final int srcWidth, final int srcHeight,
													int[] trg, final int trgWidth, final int trgHeight) {
		// Steps are 16.16 fixed point and start at half a step, so samples fall on source pixel
		// centres. For 100 source columns into 50, the step is 2 << 16 and the picked columns are
		// 1, 3, 5 ... 99. A zero target dimension makes this division throw ArithmeticException.
		final int scaleXf = (srcWidth << 16) / trgWidth;
		final int scaleYf = (srcHeight << 16) / trgHeight;

		int sy = scaleYf >> 1;
		for (int y = 0; y < trgHeight; y++) {
			int sx = scaleXf >> 1;
			// precompute row
			int trgOff = y * trgWidth;
			int srcOff = (sy >> 16) * srcWidth;
			for (int x = 0; x < trgWidth; x++) {
					trg[x + trgOff] = src[(sx >> 16) + srcOff];
				sx += scaleXf;
			}
			sy += scaleYf;
		}
		return trg;
	}

	// bilinear resize: horizontal pass into a temporary buffer, then vertical pass into trg
	private static int[] resample(	int[] src, int srcWidth, int srcHeight,
									int[] trg, int trgWidth, int trgHeight, boolean alpha) {
		// tmp holds the horizontally scaled rows: it is trgWidth wide and still srcHeight tall, so
		// the vertical pass can blend two adjacent rows of it.
		int[] tmp = new int[trgWidth * srcHeight];
		// Scaling spans srcWidth - 1 so that ix + 1 names a neighbour column, and the blend weight
		// is the 16-bit fraction of sx shifted down to 0..255. For 4 source columns into 2, scaleX
		// is 98304 and the first sample is at 49152, so ix is 0 with weight 192; the second sample
		// is ix 2 with weight 64.
		int scaleX = ((srcWidth - 1) << 16) / trgWidth;
		int scaleY = ((srcHeight - 1) << 16) / trgHeight;
		int startX = scaleX >> 1;
		int startY = scaleY >> 1;
		for (int y = 0; y < srcHeight; y++) {
			int sx = startX;
			int tmpOff = y * trgWidth;
			int srcOff = y * srcWidth;
			for (int x = 0; x < trgWidth; x++) {
				int ix = sx >> 16;
				// The hasAlpha flag from setSource decides between blendArgb and blendRgb for
				// every pixel of both passes.
				if (alpha) {
					tmp[x + tmpOff] = ColorUtil.blendArgb(src[ix + srcOff], src[ix + 1 + srcOff], (sx - (ix << 16)) >> 8);
				} else {
					tmp[x + tmpOff] = ColorUtil.blendRgb(src[ix + srcOff], src[ix + 1 + srcOff], (sx - (ix << 16)) >> 8);
				}
				sx += scaleX;
			}
		}
		int sy = startY;
		// The vertical pass uses the same fixed-point stepping, now blending row iy of tmp with
		// the row below it.
		for (int y = 0; y < trgHeight; y++) {
			int trgOff = y * trgWidth;
			int iy = sy >> 16;
			int tmpOff = iy * trgWidth;
			for (int x = 0; x < trgWidth; x++) {
				if (alpha) {
					trg[x + trgOff] = ColorUtil.blendArgb(tmp[x + tmpOff], tmp[x + tmpOff + trgWidth], (sy - (iy << 16)) >> 8);
				} else {
					trg[x + trgOff] = ColorUtil.blendRgb(tmp[x + tmpOff], tmp[x + tmpOff + trgWidth], (sy - (iy << 16)) >> 8);
				}
			}
			sy += scaleY;
		}
		return trg;
	}
}
