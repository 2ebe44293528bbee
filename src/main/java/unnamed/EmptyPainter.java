package unnamed;

import javax.microedition.lcdui.Graphics;

// Cell painter that draws nothing
final class EmptyPainter implements Drawable {
   
   // Draws nothing
   public final void paint(final Graphics graphics, final int xPos, final int yPos, final int width, final int height) {
   }
}
