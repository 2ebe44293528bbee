/*
 * A container LayoutItem that keeps an ordered list of children. It lays out every visible child
 * and paints the visible ones in ascending absolute Z, optionally clipped to a fixed rectangle.
 * Its minimum size is the bounding box of every AnimatedSprite anywhere below it. childArray is a
 * paint-order snapshot that paint rebuilds lazily. Every change to the child list sets it to null
 * under the object's lock, so paint never uses a snapshot that is out of date.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemGroup extends LayoutItem
{
    /**
     * These are the children in insertion order. Layout, the size methods and descendant
     * collection read this list, not the snapshot.
     */
    public Vector           children;
    /**
     * Null means out of date. The next paint copies children into it and then sorts it in place by
     * Z.
     */
    LayoutItem[] childArray;
    /**
     * Clipping is off until setClip is called. Nothing in this class turns it off again.
     */
    private boolean         clipEnabled;
    private int             clipX;
    private int             clipY;
    private int             clipWidth;
    private int             clipHeight;
    
    public ItemGroup()
    {
        this.children = new Vector(3);
        this.clipEnabled = false;
    }
    
    public final void addChild(final LayoutItem baseScreen)
    {
        this.children.addElement(baseScreen);
        baseScreen.setParent(this);
        synchronized (this)
        {
            this.childArray = null;
        }
    }
    
    public final void removeChild(final LayoutItem baseScreen)
    {
        // A null argument is ignored. A removed group is also emptied recursively, so its whole
        // subtree is detached from any parent.
        if (baseScreen != null)
        {
            baseScreen.setParent(null);
            this.children.removeElement(baseScreen);
            if (baseScreen instanceof ItemGroup)
            {
                ((ItemGroup)baseScreen).removeAllChildren(true);
            }
            synchronized (this)
            {
                this.childArray = null;
            }
        }
    }
    
    /**
     * With recursive true, nested groups are emptied as well. With false, they are detached from
     * this group but keep their own children. Null entries are skipped.
     */
    public void removeAllChildren(final boolean recursive)
    {
        for (int i = 0; i < this.children.size(); ++i)
        {
            final LayoutItem baseScreen;
            if ((baseScreen = (LayoutItem)this.children.elementAt(i)) != null)
            {
                baseScreen.setParent(null);
                if (recursive && baseScreen instanceof ItemGroup)
                {
                    ((ItemGroup)baseScreen).removeAllChildren(true);
                }
            }
        }
        // The list is cleared in one step after the loop; removing elements inside the loop would
        // shift the indices it walks.
        this.children.removeAllElements();
        synchronized (this)
        {
            this.childArray = null;
        }
    }
    
    public void clear()
    {
        this.removeAllChildren(true);
    }
    
    public final LayoutItem getChild(final int index)
    {
        return (LayoutItem)this.children.elementAt(index);
    }
    
    public final void layout(final ViewBounds viewBounds)
    {
        // The try wraps the whole loop. If one child's layout throws, the exception is swallowed
        // and the children after it are not laid out in this pass.
        try
        {
            for (int i = 0; i < this.children.size(); ++i)
            {
                final LayoutItem baseScreen;
                if ((baseScreen = (LayoutItem)this.children.elementAt(i)).isVisibleInTree())
                {
                    baseScreen.layout(viewBounds);
                }
            }
        }
        catch (final Exception ex)
        {
        }
    }
    
    /**
     * Returns a flat, depth-first, pre-order list of every descendant, not only the direct
     * children.
     */
    private Vector getTitleView()
    {
        final Vector<LayoutItem> vector = new Vector<LayoutItem>();
        collectDescendants(this, vector);
        return vector;
    }
    
    /**
     * Returns the width of the horizontal span covered by all AnimatedSprite descendants; other
     * items are ignored. Each sprite's absolute X is shifted right by 8 bits (divided by 256), and
     * then its anchor offset is subtracted. Example: a sprite at absolute X 2560 with anchor 0 and
     * width 30 spans 10..40, and one at 12800 with anchor 5 and width 20 spans 45..65, so the
     * result is 65 - 10 = 55.
     */
    public int getMinWidth()
    {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        final Vector titleView;
        for (int size = (titleView = this.getTitleView()).size(), i = 0; i < size; ++i)
        {
            final LayoutItem baseScreen;
            if ((baseScreen = (LayoutItem)titleView.elementAt(i)) instanceof AnimatedSprite)
            {
                final AnimatedSprite animatedSprite;
                final int x = (animatedSprite = (AnimatedSprite)baseScreen).getAbsoluteX() >> 8;
                final int left = x - animatedSprite.anchorOffsetX();
                final int width = animatedSprite.getMinWidth();
                if (left < min)
                {
                    min = left;
                }
                if (left + width > max)
                {
                    max = left + width;
                }
            }
        }
        // With no sprites, max is still Integer.MIN_VALUE and min is still Integer.MAX_VALUE, so
        // the method returns 0.
        if (max > min)
        {
            return max - min;
        }
        return 0;
    }
    
    /**
     * This is the vertical counterpart of getMinWidth. It uses absolute Y shifted right by 8, the
     * anchor Y offset and each sprite's minimum height. With no sprites it returns 0.
     */
    public int getMinHeight()
    {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        final Vector titleView;
        for (int size = (titleView = this.getTitleView()).size(), i = 0; i < size; ++i)
        {
            final LayoutItem baseScreen;
            if ((baseScreen = (LayoutItem)titleView.elementAt(i)) instanceof AnimatedSprite)
            {
                final AnimatedSprite animatedSprite;
                final int y = (animatedSprite = (AnimatedSprite)baseScreen).getAbsoluteY() >> 8;
                final int top = y - animatedSprite.anchorOffsetY();
                final int minHeight = animatedSprite.getMinHeight();
                if (top < min)
                {
                    min = top;
                }
                if (top + minHeight > max)
                {
                    max = top + minHeight;
                }
            }
        }
        if (max > min)
        {
            return max - min;
        }
        return 0;
    }
    
    public void paint(final Graphics graphics)
    {
        // The whole paint holds the object lock, so addChild or removeChild cannot set childArray
        // to null between the rebuild and the loop.
        synchronized (this)
        {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            if (this.clipEnabled)
            {
                // The caller's clip is saved so it can be restored at the end. clipRect intersects
                // with the current clip, so the group clip can only narrow it, never widen it.
                clipX = graphics.getClipX();
                clipY = graphics.getClipY();
                clipWidth = graphics.getClipWidth();
                clipHeight = graphics.getClipHeight();
                graphics.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            }
            if (this.childArray == null)
            {
                this.childArray = new LayoutItem[this.children.size()];
                this.children.copyInto(this.childArray);
            }
            // The sort runs on every paint, not only after a rebuild, so a child whose Z changed
            // later is still drawn in the right order. On an array that is already sorted,
            // insertion sort makes one comparison per element.
            sortChildren(this.childArray);
            for (int length = this.childArray.length, i = 0; i < length; ++i)
            {
                final LayoutItem baseScreen;
                if ((baseScreen = this.childArray[i]).isVisibleInTree())
                {
                    baseScreen.paint(graphics);
                }
            }
            if (this.clipEnabled)
            {
                // The caller's clip is restored, so later drawing on the same Graphics is not
                // limited to this group's rectangle.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }
    
    /**
     * Adds each child, then immediately recurses into it if it is a group. Parents therefore
     * always come before their own descendants.
     */
    private static void collectDescendants(final ItemGroup itemGroup, final Vector vector)
    {
        for (int i = 0; i < itemGroup.children.size(); ++i)
        {
            final LayoutItem child;
            vector.addElement(child = itemGroup.getChild(i));
            if (child instanceof ItemGroup)
            {
                collectDescendants((ItemGroup)child, vector);
            }
        }
    }
    
    // Insertion sort by depth
    static void sortChildren(final LayoutItem[] array)
    {
        for (int length = array.length, i = 1; i < length; ++i)
        {
            final LayoutItem baseScreen = array[i];
            final int absoluteZ = baseScreen.getAbsoluteZ();
            int j;
            for (j = i - 1; j >= 0; --j)
            {
                // Using <= stops at an equal Z, which keeps the sort stable. For example, Z values
                // [3, 1, 3] become [1, 3, 3], and the first 3 stays ahead of the second, so ties
                // paint in list order.
                if (array[j].getAbsoluteZ() <= absoluteZ)
                {
                    break;
                }
                array[j + 1] = array[j];
            }
            array[j + 1] = baseScreen;
        }
    }
    
    /**
     * The rectangle is in the coordinate space of the Graphics passed to paint. Calling this
     * enables clipping for good.
     */
    public final void setClip(final int clipX, final int clipY, final int clipWidth, final int clipHeight)
    {
        this.clipX = clipX;
        this.clipY = clipY;
        this.clipWidth  = clipWidth;
        this.clipHeight = clipHeight;
        this.clipEnabled = true;
    }
}
