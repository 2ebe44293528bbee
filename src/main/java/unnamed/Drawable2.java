/*
 * An interface for something drawable that exposes an image, a size, and a draw call at a given
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Drawable2 {
    Image getImage();

    int getWidth();

    int getHeight();

    void draw(Graphics g, int x, int y);
}
