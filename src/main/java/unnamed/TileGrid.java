/*
 * Draws an image over a larger area by repeating source segments instead of scaling them. The
 * layout splits the source into rows and columns of fixed sizes and spreads the target size across
 * them. The resulting distributions are cached until setImage sets dirty again. paint chooses the
 * effect image or the current frame and hands it to drawTiles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileGrid extends AnimatedImage {
   public SpaceDistributor layout;
   public int cols;
   public int rows;
   public boolean dirty = true;
   private Vector columnWidths;
   private Vector rowHeights;

   public final void setImage(Image image) {
      super.setImage(image);
      this.dirty = true;
   }

   public final int getMinWidth() {
      // cols and rows serve as the target width and height given to the layout.
      return this.cols;
   }

   public final int getMinHeight() {
      return this.rows;
   }

   public final void paint(Graphics graphics) {
      // Draws nothing when off screen or when currentFrame is negative. When effects are enabled
      // the effect image is used instead of the frame.
      if(super.frames2 != null || this.effect != null) {
         if(this.isOnScreen()) {
            int x = this.posX;
            int y = this.posY;
            if(this.effectsEnabled && this.effect != null) {
               Image effectImage = this.effect.getImage();
               this.drawTiles(graphics, effectImage, (int[])null, x, y, effectImage.getWidth(), effectImage.getHeight());
            } else {
               int frame;
               if((frame = this.currentFrame()) >= 0) {
                  Image frameImage = super.frames2[frame];
                  this.drawTiles(graphics, frameImage, (int[])null, x, y, frameImage.getWidth(), frameImage.getHeight());
               }
            }
         }
      }
   }

   private void drawTiles(Graphics graphics, Image image, int[] rgb, int x, int y, int width, int height) {
      if(this.dirty) {
         // Recomputes only when the image size equals the layout totals (width against totalB,
         // height against totalA) and the target fits. Otherwise nothing is drawn and dirty stays
         // set.
         if(width != this.layout.totalB || height != this.layout.totalA) {
            return;
         }

         if(!this.layout.fits(this.cols, this.rows)) {
            return;
         }

         this.columnWidths = this.layout.distributeB(this.cols);
         this.rowHeights = this.layout.distributeA(this.rows);
         this.dirty = false;
      }

      int srcY = 0;

      // Each source row/column segment is repeated until its target size is covered.
      for(int row = 0; row < this.rowHeights.size(); ++row) {
         // getSizeA gives the source height of this row, and rowHeights gives the height it must
         // fill in the output.
         int segmentHeight = this.layout.getSizeA(row);
         int remainingHeight = ((Integer)this.rowHeights.elementAt(row)).intValue();

         while(remainingHeight > 0) {
            int srcX = 0;
            // Each repeated strip starts again at the left edge.
            int destX = x;
            // For example, a 4 px source row given 10 px is drawn as strips of 4, 4 and 2 px.
            int drawHeight = remainingHeight > segmentHeight?segmentHeight:remainingHeight;

            for(int column = 0; column < this.columnWidths.size(); ++column) {
               int segmentWidth = this.layout.getSizeB(column);
               int remainingWidth;
               if((remainingWidth = ((Integer)this.columnWidths.elementAt(column)).intValue()) > 0) {
                  do {
                     int drawWidth = remainingWidth > segmentWidth?segmentWidth:remainingWidth;
                     if(image != null) {
                        // Transform 0 means no transform, and anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        graphics.drawRegion(image, srcX, srcY, drawWidth, drawHeight, 0, destX, y, 20);
                     }

                     remainingWidth -= drawWidth;
                     destX += drawWidth;
                  } while(remainingWidth > 0);
               }

               // Advances by the source width even for a column given no output width, so later
               // columns still read from the right source region.
               srcX += segmentWidth;
            }

            remainingHeight -= drawHeight;
            y += drawHeight;
         }

         srcY += segmentHeight;
      }

   }
}
