package unnamed;

import javax.microedition.lcdui.Graphics;

/** Isolate the interface for painting a StretchBitmapTemplate cell. */
interface CellPainter {

	/**Paint the cell into a rectanglular area.
	 *
	 * @param g Graphics context
	 * @param x left side screen coordinate
	 * @param y top side screen coordinate
	 * @param w width to be drawn.
	 * @param h height to be drawn.
	 */
	void paint(final Graphics g, final int x, final int y, final int w,
						 final int h);
}
