/*
 * Base class for items in a parent tree that hold local position, size and depth and derive
 * absolute values by walking up through their parents. Visibility and focusability are also
 * combined along the parent chain, so changing one ancestor affects its whole subtree. Subclasses
 * supply layout, minimum size and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {
    public static int ALIGN_LEFT;
    public static int ALIGN_RIGHT;
    public static int ALIGN_TOP;
    public static int ALIGN_BOTTOM;
    public static int ALIGN_CENTER;
    public static int ALIGN_MIDDLE;
    public static int ANCHOR_DEFAULT;
    public static int ANCHOR_FILL;
    public int x;
    public int y;
    /**
     * Set only through setPositionWithDepth and added into getAbsoluteZ at every level of the
     * chain.
     */
    private int depthOffset;
    public int width;
    public int height;
    public int depth;
    public LayoutItem parent;
    public boolean focusable;
    private boolean enabled = true;

    /**
     * Adds x plus width at every level up to the root. For example, x 10 and width 5 under a root
     * with x 20 and width 30 gives 10 + 5 + 20 + 30 = 65.
     */
    public final int getAbsoluteX() {
        return this.parent == null ? this.x + this.width : this.parent.getAbsoluteX() + this.x + this.width;
    }

    /**
     * Works the same way as getAbsoluteX, adding y plus height at every level.
     */
    public final int getAbsoluteY() {
        return this.parent == null ? this.y + this.height : this.parent.getAbsoluteY() + this.y + this.height;
    }

    /**
     * Adds depthOffset plus depth at every level up to the root.
     */
    public final int getAbsoluteZ() {
        return this.parent == null
                ? this.depthOffset + this.depth
                : this.parent.getAbsoluteZ() + this.depthOffset + this.depth;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPositionWithDepth(int x, int y, int depthOffset) {
        this.x = x;
        this.y = y;
        this.depthOffset = depthOffset;
    }

    public final void setSizeWithDepth(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public void setParent(LayoutItem parent) {
        this.parent = parent;
    }

    public void setVisible(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * An item counts as visible only if it and every one of its ancestors is enabled, so disabling
     * one ancestor hides its whole subtree.
     */
    public final boolean isVisibleInTree() {
        if (this.parent != null) {
            return this.enabled && this.parent.isVisibleInTree();
        } else {
            return this.enabled;
        }
    }

    /**
     * True when this item or any ancestor is focusable.
     */
    public final boolean isFocusableInTree() {
        if (this.parent != null) {
            return this.focusable || this.parent.isFocusableInTree();
        } else {
            return this.focusable;
        }
    }

    public abstract void layout(ViewBounds bounds);

    public abstract int getMinWidth();

    public abstract int getMinHeight();

    public abstract void paint(Graphics g);
}
