package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cuts the image into a grid of cells, the first time it is painted, and keeps one CellPainter per
 * cell. Row heights come from layout.getFirst and column widths from layout.getSecond.
 */
public final class StretchBitmapTemplate {
	public WeightedSplitter layout;

	private String imagePath;
	private Image image;
	private boolean loaded;
	private boolean prepared;
	private Vector pieces;

	public StretchBitmapTemplate(final String filename,
	                             final WeightedSplitter layout,
	                             final byte p_unused) {
		this(filename, layout);
	}

	private StretchBitmapTemplate(final String filename,
	                              final WeightedSplitter layout) {
		imagePath = filename;
		image = null;
		this.layout = layout;
		loaded = false;
		prepared = false;
	}

	private static CellPainter createPiece(final int[] p_image,
	                                       final int p_width,
	                                       final int p_height) {
		//Check if the entire patch is transparent or of the same color
		boolean isAlwaysSameColor = true;
		boolean isAlwaysTransparent = true;
		boolean isAlwaysOpaque = true;

		// Only RGB is compared for sameness, and alpha is tested separately. This needs at least
		// one pixel: a slice with zero width or height makes p_image[0] throw.
		final int firstColor = p_image[0] & 0x00ffffff;

		// Cycle through all of the pixels in the patch.
		for (int i = p_width*p_height-1; i >= 0; --i) {
			final int pixel = p_image[i];
			final int alpha = (pixel >>> 24);

			// Check if the pixel differs from the first color
			if ((pixel & 0x00ffffff) != firstColor)
				isAlwaysSameColor = false;

			// Check if the pixel is not opaque
			if (alpha < 255)
				isAlwaysOpaque = false;

			// Check if the pixel is not completely transparent
			if (alpha > 0)
				isAlwaysTransparent = false;

			// None of the three flags can become true again, so the scan stops once all are false.
			if (!isAlwaysSameColor &&
			    !isAlwaysTransparent &&
			    !isAlwaysOpaque)
				break; // We already have information to allow a good setup
		}
		//Use the information gathered to make the most efficient Sprite
		CellPainter fill = null;
		// A fully transparent patch becomes an EmptyPainter even if its RGB values differ.
		if (isAlwaysTransparent) { // Blank Sprite
			fill = new EmptyPainter();
		} else if (isAlwaysSameColor && isAlwaysOpaque) { // Color Sprite
			fill = new ColorFill(firstColor);
		} else { // Tiled image and Overlay Sprites
			//Clone the image
			final boolean alphaImage = !isAlwaysOpaque;
			final Image cell = Image.createRGBImage(
					p_image,
					p_width, p_height,
					alphaImage);
			fill = new TiledImagePainter(cell);
		}
		return fill;
	}//createPiece

	/**Loads and slices the image on first use, then paints the cells.
	 *
	 * @param g graphics context
	 * @param p_x0 left screen coordinate
	 * @param p_y0 top screen coordinate
	 * @param p_widths widths for each column
	 * @param p_heights heights for each row
	 * @see #layout
	 */
	public final void paint(final Graphics g,
	                        final int p_x0,
	                        final int p_y0,
	                        final Vector p_widths,
	                        final Vector p_heights) {
		// Slicing runs once. The loaded flag means a failed load is not retried, and prepared is
		// set even when the image is null.
		if (!prepared) {
			if (!loaded) {
				image = TextFormatter.loadImage(imagePath);
				loaded = true;
				if (image == null)
					System.out.println("StretchBitmapTemplate: Failed to load image: "+
							imagePath);
			}

			Vector p_pieces;
			if (image == null) {
				p_pieces = null;
			} else {
				// Pieces are stored row-major, so the cell at row r and column c is at index
				// r*cols+c.
				final int rows = layout.firstValues.size();
				final int cols = layout.secondValues.size();
				p_pieces = new Vector(rows*cols);
				int y = 0;

				for (int r = 0; r < rows; ++r) {
					final int sliceHeight = layout.getFirst(r);
					int x = 0;
					for (int c = 0; c < cols; ++c) {
						final int sliceWidth = layout.getSecond(c);

						// With offset 0 and scanlength sliceWidth, the slice's pixels are packed
						// with no gaps in chunk.
						final int[] chunk = new int[sliceWidth*sliceHeight];
						image.getRGB(chunk,
								0, sliceWidth,
								x, y, sliceWidth, sliceHeight);
						p_pieces.addElement(createPiece(
								chunk,
								sliceWidth, sliceHeight));

						x += sliceWidth;
					}
					y += sliceHeight;
				}
				// The slices hold their own pixels from here on.
				image = null;//no longer needed
			}//else not null

			pieces = p_pieces;
			prepared = true;
		}

		//paint the cells
		if (pieces == null) {
			return;
		}
		int y = p_y0;
		int idx = 0;
		// idx walks pieces row-major. p_widths must therefore have as many entries as the layout
		// has columns, and p_heights no more than its rows. All entries must be Integer.
		final int rows = p_heights.size();
		final int cols = p_widths.size();

		for (int r = 0; r < rows; ++r) {
			int x = p_x0;
			final int h = ((Integer)p_heights.elementAt(r)).intValue();
			for (int c = 0; c < cols; ++c) {
				//add a cell
				final int w = ((Integer)p_widths.elementAt(c)).intValue();

				final CellPainter cell = (CellPainter)pieces.elementAt(idx);
				idx++;
				cell.paint(g, x, y, w, h);
				x += w;
			}//end cols

			y += h;
		}//end rows
		return;
	}//paint
}//StretchBitmapTemplate
