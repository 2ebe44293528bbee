package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Defines an image drawn with a uniform alpha-tint.
 */
public final class TintedImage implements Renderable
{
	/** The non-tinted pixel data for the source image. */
	private int[] pixels;

	/** The buffer used to store re-tinted pixel data. */
	private int[] tintBuffer;

	/** The width of the specified image. */
	private int width;

	/** The height of the specified image. */
	private int height;

	/** The alpha-strength of the tint color. */
	private int alpha;

	/** Dirty tag, used to signal a re-tint of the image is needed. */
	private boolean dirty;

	/** A cached version of this tinted image. */
	private Image cachedImage;

	/**
	 * Creates an empty TintedImage
	 */
	public TintedImage() {}

	/**
	 * Creates a new TintedImage from the specified source image.
	 * 
	 * @param image The source image to be used for this TintedImage.
	 */
	public TintedImage(Image image)
	{
		if(image != null)
		{
			// Obtain image pixels
			int w = image.getWidth();
			int h = image.getHeight();
			int[] pixels = new int[w * h];
			// Pixels are copied once here. Later tints work from this copy, not the source image.
			image.getRGB(pixels, 0, w, 0, 0, w, h);

			// Create buffer to re-use
			this.pixels = pixels;
			this.width = w;
			this.height = h;
			if(this.tintBuffer == null || this.tintBuffer.length != pixels.length)
				this.tintBuffer = new int[pixels.length];
			this.dirty = true;
		}
	}
	
	/**
	 * Provides an Image representing the current version of this tinted 
	 * image.
	 */
	public final Image getImage() {
		// Re-render if this image is dirty
		if(dirty)
			rebuild();
		
		// Return the cached image
		return this.cachedImage;
	}

	/**
	 * Provides the width of this image.
	 */
	public final int getWidth()
	{
		return width;
	}

	/**
	 * Provides the height of this image.
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * Sets the alpha (0-255) strength of the tint this image.
	 */
	public final void setAlpha(int alpha)
	{
		// Skipping an unchanged alpha avoids a full rebuild.
		if(alpha == this.alpha) return;
		this.alpha = alpha;
		this.dirty = true;
	}

	/**
	 * Does the dirty work of tinting this image.
	 */
	private void rebuild()
	{
		// An empty instance is never dirty, so getImage returns null and no rebuild happens.
		if(!dirty) return;
		int[] pixels = this.pixels;
		int[] buffer = this.tintBuffer;
		int w = this.width;
		int h = this.height;
		int a = this.alpha;
		
		int i = w * h - 1;
		int pixel;
		int oa;
		for(; i >= 0; i--)
		{
			pixel = pixels[i];
			// New alpha is (source alpha * a) >> 8, with RGB unchanged. Source 255 with a=128
			// gives 127; a=255 gives 254, not 255.
			oa = (pixel >>> 24) * a;
			buffer[i] = (pixel & 0xFFFFFF) | (oa >> 8 << 24);
		}
		
		this.tintBuffer = buffer;
		// Each rebuild creates a new Image from the buffer.
		this.cachedImage = Image.createRGBImage(tintBuffer, width, height, true);
		this.dirty = false;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void paint(Graphics g, int x, int y)
	{
		if(dirty) rebuild();
		if(cachedImage!=null)
			g.drawImage(cachedImage, x, y, Graphics.TOP|Graphics.LEFT);
		else
			g.drawRGB(tintBuffer, 0, width, x, y, width, height, true);
	}
}
