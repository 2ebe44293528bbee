package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for laid-out items. The static fields are screen metrics shared by every item.
 */
public abstract class LayoutItem {
    public static int originX;
    public static int screenHeight;
    public static int screenWidth;
    public static int padding;
    public static int marginTop;
    public static int marginBottom;
    public static int marginLeft;
    public static int marginRight;
    public int x;
    public int y;
    private int depthOffset;
    public int width;
    public int height;
    public int depth;
    public LayoutItem parent;
    public boolean visible;
    private boolean enabled = true;

    /**
     * Adds x + width of this item and of every ancestor, not just the ancestors' x.
     */
    public final int getAbsoluteRight() {
        return this.parent == null ? this.x + this.width : this.parent.getAbsoluteRight() + this.x + this.width;
    }

    /**
     * Adds y + height of this item and of every ancestor.
     */
    public final int getAbsoluteBottom() {
        return this.parent == null ? this.y + this.height : this.parent.getAbsoluteBottom() + this.y + this.height;
    }

    /**
     * Sums depthOffset + depth over the whole parent chain.
     */
    public final int getAbsoluteDepth() {
        return this.parent == null
                ? this.depthOffset + this.depth
                : this.parent.getAbsoluteDepth() + this.depthOffset + this.depth;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPositionAndDepth(int x, int y, int depthOffset) {
        this.x = x;
        this.y = y;
        this.depthOffset = depthOffset;
    }

    public final void setSizeAndDepth(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public void setParent(LayoutItem parent) {
        this.parent = parent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True only when this item and every ancestor are enabled.
     */
    public final boolean isShownInTree() {
        if (this.parent != null) {
            return this.enabled && this.parent.isShownInTree();
        } else {
            return this.enabled;
        }
    }

    /**
     * True when this item or any ancestor is visible.
     */
    public final boolean isVisibleInTree() {
        if (this.parent != null) {
            return this.visible || this.parent.isVisibleInTree();
        } else {
            return this.visible;
        }
    }

    public abstract void layout(TouchState touch);

    public abstract int getPreferredHeight();

    public abstract int getSpan();

    public abstract void paint(Graphics g);
}
