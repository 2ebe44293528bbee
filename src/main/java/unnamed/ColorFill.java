/*
 * Drawable that fills a rectangle at tx, ty with one fixed color, passing its size and blend
 * arguments to fillRect as width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColorFill
  implements Drawable
{
  private int color;
  
  public ColorFill(int clr)
  {
    color = clr;
  }
  
  public final void paint(Graphics g, int tx, int ty, int size, int blend) {
    g.setColor(color);
    g.fillRect(tx, ty, size, blend);
  }
}
