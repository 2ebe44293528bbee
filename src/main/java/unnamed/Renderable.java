/*
 * Contract for drawable items that expose an image and a size and can paint at given coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract interface Renderable {
    public abstract Image getImage();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void paint(Graphics graphics, int x, int y);
}
