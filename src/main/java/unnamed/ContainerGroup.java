/*
 * Holds an ordered list of child LayoutItems and paints them back to front. Adding or removing a
 * child sets the cached sortedChildren array to null under this object's lock. paint holds the
 * same lock, rebuilds that array from children when it is null, re-sorts it by absolute depth, and
 * draws each child shown in the tree. Removing a group also detaches its whole subtree. The two
 * size methods walk every descendant but measure only the extent covered by ScreenSprite items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ContainerGroup extends LayoutItem {
   public Vector children = new Vector(3);
   /**
    * Snapshot of children in paint order; null means it is stale and will be rebuilt on the next
    * paint.
    */
   LayoutItem[] sortedChildren;
   /**
    * When true, paint narrows the Graphics clip to the rectangle below and restores the previous
    * clip afterwards; only setClip sets it, and nothing here turns it off.
    */
   private boolean clipEnabled = false;
   private int clipX;
   private int clipY;
   private int clipWidth;
   private int clipHeight;

   public final void addChild(LayoutItem item) {
      this.children.addElement(item);
      item.setParent(this);
      synchronized(this) {
         this.sortedChildren = null;
      }
   }

   /**
    * A null child is ignored. A removed group is also emptied, so every one of its descendants
    * loses its parent.
    */
   public final void removeChild(LayoutItem child) {
      if(child != null) {
         child.setParent(null);
         this.children.removeElement(child);
         if(child instanceof ContainerGroup) {
            ((ContainerGroup)child).setHighlighted(true);
         }

         synchronized(this) {
            this.sortedChildren = null;
         }
      }
   }

   /**
    * The flag is not read. Detaches each non-null child, recursively empties child groups first,
    * then removes all entries here and invalidates the paint order.
    */
   private void setHighlighted(boolean clear) {
      for(int i = 0; i < this.children.size(); ++i) {
         LayoutItem item;
         if((item = (LayoutItem)this.children.elementAt(i)) != null) {
            item.setParent(null);
            if(item instanceof ContainerGroup) {
               ((ContainerGroup)item).setHighlighted(true);
            }
         }
      }

      this.children.removeAllElements();
      synchronized(this) {
         this.sortedChildren = null;
      }
   }

   public void clearChildren() {
      this.setHighlighted(true);
   }

   public final LayoutItem getChild(int index) {
      return (LayoutItem)this.children.elementAt(index);
   }

   /**
    * Only children shown in the tree are laid out; any exception silently ends the loop, so the
    * remaining children are skipped.
    */
   public final void layout(TouchState touchInfo) {
      try {
         for(int i = 0; i < this.children.size(); ++i) {
            LayoutItem item;
            if((item = (LayoutItem)this.children.elementAt(i)).isShownInTree()) {
               item.layout(touchInfo);
            }
         }

      } catch (Exception e) {
      }
   }

   private Vector getContent() {
      Vector items = new Vector();
      collectInto(this, items);
      return items;
   }

   /**
    * A sprite's top is its absolute-right value shifted right by 8, which divides by 256 rounding
    * down, minus its anchor x. Example: 2560 with anchor 2 gives 10 - 2 = 8, and a height of 5
    * puts its bottom at 13.
    */
   public int getPreferredHeight() {
      int minTop = Integer.MAX_VALUE;
      int maxBottom = Integer.MIN_VALUE;
      Vector items;
      int size = (items = this.getContent()).size();

      for(int i = 0; i < size; ++i) {
         LayoutItem item;
         if((item = (LayoutItem)items.elementAt(i)) instanceof ScreenSprite) {
            ScreenSprite sprite;
            int top = ((sprite = (ScreenSprite)item).getAbsoluteRight() >> 8) - sprite.getAnchorX();
            int height = sprite.getPreferredHeight();
            if(top < minTop) {
               minTop = top;
            }

            if(top + height > maxBottom) {
               maxBottom = top + height;
            }
         }
      }

      // With no sprites the sentinels stay in place, so the result is 0.
      if(maxBottom > minTop) {
         return maxBottom - minTop;
      } else {
         return 0;
      }
   }

   /**
    * Same bounding walk on the other axis: offset is the absolute-bottom value shifted right by 8
    * minus anchor y, and the extent is offset plus span. Returns 0 when no sprite is found.
    */
   public int getSpan() {
      int minOffset = Integer.MAX_VALUE;
      int maxOffset = Integer.MIN_VALUE;
      Vector items;
      int size = (items = this.getContent()).size();

      for(int i = 0; i < size; ++i) {
         LayoutItem item;
         if((item = (LayoutItem)items.elementAt(i)) instanceof ScreenSprite) {
            ScreenSprite sprite;
            int offset = ((sprite = (ScreenSprite)item).getAbsoluteBottom() >> 8) - sprite.getAnchorY();
            int span = sprite.getSpan();
            if(offset < minOffset) {
               minOffset = offset;
            }

            if(offset + span > maxOffset) {
               maxOffset = offset + span;
            }
         }
      }

      if(maxOffset > minOffset) {
         return maxOffset - minOffset;
      } else {
         return 0;
      }
   }

   public void paint(Graphics g) {
      synchronized(this) {
         int oldClipX = 0;
         int oldClipY = 0;
         int oldClipWidth = 0;
         int oldClipHeight = 0;
         if(this.clipEnabled) {
            oldClipX = g.getClipX();
            oldClipY = g.getClipY();
            oldClipWidth = g.getClipWidth();
            oldClipHeight = g.getClipHeight();
            g.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
         }

         // Rebuilt only after an add, remove or clear has set it to null.
         if(this.sortedChildren == null) {
            this.sortedChildren = new LayoutItem[this.children.size()];
            this.children.copyInto(this.sortedChildren);
         }

         // Sorted on every paint because depths can change without the array being rebuilt.
         sortByLayer(this.sortedChildren);

         int i = 0;
         for(int len = this.sortedChildren.length; i < len; ++i) {
            LayoutItem item;
            if((item = this.sortedChildren[i]).isShownInTree()) {
               item.paint(g);
            }
         }

         if(this.clipEnabled) {
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
         }
      }
   }

   private static void collectInto(ContainerGroup group, Vector out) {
      for(int i = 0; i < group.children.size(); ++i) {
         LayoutItem item = group.getChild(i);
         out.addElement(item);
         if(item instanceof ContainerGroup) {
            collectInto((ContainerGroup)item, out);
         }
      }

   }

   /**
    * In-place insertion sort by ascending getAbsoluteDepth. The strict comparison keeps equal
    * depths in their existing order, so later-added items paint over earlier ones at the same
    * depth. Example: depths [3, 1, 3] become [1, 3, 3], with the first 3 still ahead of the
    * second.
    */
   static void sortByLayer(LayoutItem[] items) {
      int len = items.length;

      for(int i = 1; i < len; ++i) {
         LayoutItem current;
         int layerKey = (current = items[i]).getAbsoluteDepth();
         int j = i - 1;

         while(j >= 0 && items[j].getAbsoluteDepth() > layerKey) {
            items[j + 1] = items[j];
            --j;
         }

         items[j + 1] = current;
      }
   }

   /**
    * Applies to all later paints; clipRect intersects this rectangle with the current clip rather
    * than replacing it.
    */
   public final void setClip(int x, int y, int width, int height) {
      this.clipX = x;
      this.clipY = y;
      this.clipWidth = width;
      this.clipHeight = height;
      this.clipEnabled = true;
   }
}
