package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Renders image content into a rectangle.
 */
interface Drawable {

    /**
     * @param g graphics context.
     * @param x the x coordinate of top-left corner.
     * @param y the y coordinate of top-left corner.
     * @param w0 the rectangle width.
     * @param h0 the rectangle height.
     */
    void paint( Graphics g, int x, int y, int w0, int h0);

}
