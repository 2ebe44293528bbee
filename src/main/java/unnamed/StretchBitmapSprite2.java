/*
 * Draws a sprite image stretched to width7 by height8 by splitting it along a row and column
 * template and tiling each cell to its computed size. paint picks the image, and paintFrame
 * computes the sizes once while dirty, then draws cell by cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StretchBitmapSprite2 extends FrameSprite {

	public int height8;

	public int width7;

	public WeightedSplitter template;
	
	private Vector columnSizes;
	private Vector rowSizes;

	/**
	 * Set when the image changes; while set, paintFrame rechecks the template and recomputes row
	 * and column sizes.
	 */
	public boolean dirty = true;
	
	public void setImage(Image image) {
		super.setImage(image);
		dirty = true;
	}
	
	public int getPreferredHeight() {
		return width7;
	}
	
	public int getSpan() {
		return height8;
	}
	
	public void paint(Graphics g) {
		if (frames == null && drawable == null) {
			System.out.println("Warning: StrechBitmapSprite " + this + " displayed with no image");
			return;
		}
		
		if (!isOnScreen())
			return;
		
		int curX = screenX;
		int curY = screenY;

		Image image = null;
		int[] frame = null;
		int w = 0;
		int h = 0;
		
		if (useDrawable && drawable != null) {
			image = drawable.getImage();
			
			w = image.getWidth();
			h = image.getHeight();
			paintFrame(g, image, frame, curX, curY, w, h);
		} else {
			int index = getFrame();
			if (index >= 0) {
				image = frames[index];

				w = image.getWidth();
				h = image.getHeight();
				paintFrame(g, image, frame, curX, curY, w, h);
			}
		}
	}

	// repeats each template cell of the source image to fill the stretched row and column sizes
	private void paintFrame(Graphics g, Image image, int[] frame, int targetX, int targetY, int newWidth, int newHeight) {
		if (dirty) {
			// The template's cell sizes must add up to the source image; otherwise nothing is
			// drawn and dirty stays set.
			if (newWidth != template.totalSecond || newHeight != template.totalFirst) {
				System.out.println("StretchBitmapSprite.paintFrame: Sum of row/column widths in stretch template does not match the source image.\n");
				return;
			}
			
			if (!template.fitsSize(width7, height8)) {
				System.out.println("StretchBitmapSprite.paintFrame: Image cannot be stretched to wanted size.\n");
				return;
			}
			
			columnSizes = template.computeSecond(width7);
			rowSizes = template.computeFirst(height8);
			
			dirty = false;
		}
		
		int y = 0;
		for (int j = 0; j < rowSizes.size(); j++) {
			int bh = template.getFirst(j);

			for (int height = ((Integer)rowSizes.elementAt(j)).intValue(); height > 0; ) {
				// A cell is repeated in strips of its source height: a 4-pixel row stretched to 10
				// draws strips of 4, 4 and 2.
				int sh = height > bh ? bh : height;

				int x = 0;
				// Each strip restarts at the left edge, and targetY moves down after it.
				int cx = targetX;

				for (int k = 0; k < columnSizes.size(); k++) {
					int bw = template.getSecond(k);

					int width = ((Integer)columnSizes.elementAt(k)).intValue();

					if (width > 0) {
						do {
							int sw = width > bw ? bw : width;

							// Anchor 20 is TOP | LEFT, so the region's top-left corner lands at
							// cx, targetY.
							if (image != null)
								g.drawRegion(image, x, y, sw, sh, 0, cx, targetY, 20);

							width -= sw;
							cx += sw;
						} while (width > 0);
					}

					x += bw;
				}

				height -= sh;
				targetY += sh;
			}

			y += bh;
		}
	}
}
