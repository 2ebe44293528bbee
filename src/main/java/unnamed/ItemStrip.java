/*
 * Places each added item from the position of the item before it, storing the offsets in the
 * item's width and height fields, mostly shifted left by 8. The byte constructor gives one
 * unbroken row (itemsPerRow -1, no rowWidths); the default one breaks rows every 4 items and
 * records each finished row's depth in rowWidths. rightLayer, leftLayer and itemsLayer are added
 * in that order, and leftLayer stays disabled until the first item. The selection index points at
 * the first selectable item and is highlighted through setSelected.
 */
package unnamed;

import java.util.Vector;

// Container that lays out SelectableItems in one row, or in rows of itemsPerRow items.
public final class ItemStrip extends ContainerGroup implements ValueListener, Resettable {
    public ContainerGroup itemsLayer;
    private ContainerGroup leftLayer;
    private ContainerGroup rightLayer;
    private SelectableItem selectedItem;
    /**
     * Index into itemsLayer of the item setSelected highlights; -1 until a selectable item is
     * added.
     */
    private int selectedIndex;
    private boolean highlighted;
    private int itemsPerRow;
    private Vector rowWidths;

    public ItemStrip(final byte b) {
        this.selectedIndex = -1;
        this.buildLayers();
        this.itemsPerRow = -1;
    }

    public ItemStrip() {
        this.selectedIndex = -1;
        this.buildLayers();
        this.itemsPerRow = 4;
        this.rowWidths = new Vector();
    }

    private void buildLayers() {
        this.itemsLayer = new ContainerGroup();
        (this.leftLayer = new ContainerGroup()).setEnabled2(false);
        this.rightLayer = new ContainerGroup();
        this.addChild(this.rightLayer);
        this.addChild(this.leftLayer);
        this.addChild(this.itemsLayer);
    }

    public final void addItem(final SelectableItem item) {
        int x = 0;
        int y = 0;
        // The first item sits half its preferred height in, with no 1024 added, and enables
        // leftLayer.
        if (this.itemsLayer.children.size() == 0) {
            x = item.getPreferredHeight() / 2;
            this.leftLayer.setEnabled2(true);
        } else if (this.itemsPerRow == -1) {
            final SelectableItem prev = (SelectableItem) this.itemsLayer.getChild(this.itemsLayer.children.size() - 1);
            // Example: a previous item at width 10 and preferred heights 20 and 30 give s = 10 +
            // 15 = 25 and x = 10 + 6400 = 6410; the stored width becomes 1024 + 6410 = 7434.
            final int s = prev.getPreferredHeight() / 2 + item.getPreferredHeight() / 2;
            x = prev.width + (s << 8);
        } else if (this.itemsLayer.children.size() % this.itemsPerRow != 0) {
            final SelectableItem prev = (SelectableItem) this.itemsLayer.getChild(this.itemsLayer.children.size() - 1);
            // Reuses the previous item's row offset, so items in the same row share a vertical
            // position.
            y = prev.height >> 8;
            final int s = prev.getPreferredHeight() / 2 + item.getPreferredHeight() / 2;
            x = prev.width + (s << 8);
        } else {
            int rem = 0;
            // Covers the last itemsPerRow children, the row just completed; its largest span plus
            // 4 becomes that row's depth. Example: spans 10, 12, 8 and 11 give 16, and the new
            // item starts at x 0 (stored 1024) with the summed depth as its row offset.
            for (int r = this.itemsLayer.children.size() - 1; r > this.itemsLayer.children.size() - 1 - this.itemsPerRow; --r) {
                final SelectableItem n = (SelectableItem) this.itemsLayer.getChild(r);
                rem = (rem > n.getSpan() ? rem : n.getSpan());
            }
            rem += 4;
            this.rowWidths.addElement(new Integer(rem));
            y = this.sumRowWidths();
        }
        if (this.itemsLayer.children.size() == 0) {
            item.setSize(x, y << 8);
        } else {
            item.setSize(1024 + x, y << 8);
        }
        this.itemsLayer.addChild(item);
        item.setParent(this);
        // Set once, to the first selectable item; later adds never move it.
        if (this.selectedIndex == -1 && item.isSelectable()) {
            this.selectedIndex = this.itemsLayer.children.size() - 1;
        }
    }

    private int sumRowWidths() {
        int total = 0;
        for (int i = 0; i < this.rowWidths.size(); ++i) {
            total += ((Integer) this.rowWidths.elementAt(i)).intValue();
        }
        return total;
    }

    /**
     * Empties all three layers and drops the selection.
     */
    public final void clearChildren() {
        this.itemsLayer.clearChildren();
        this.leftLayer.clearChildren();
        this.rightLayer.clearChildren();
        this.selectedIndex = -1;
        this.selectedItem = null;
        this.selectedIndex = -1;
        super.clearChildren();
    }

    public final void setParent(final LayoutItem parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
    }

    /**
     * Only a true argument changes highlighting, moving it from the old item to the one at
     * selectedIndex; false just records the flag.
     */
    public final void setSelected(final boolean selected) {
        this.highlighted = selected;
        if (selected && this.selectedIndex >= 0) {
            if (this.selectedItem != null) {
                this.selectedItem.setHighlighted(false);
            }
            this.selectedItem = (SelectableItem) this.itemsLayer.getChild(this.selectedIndex);
            this.selectedItem.setHighlighted(true);
        }
    }

    // Resettable — re-applies the selection state
    public final void reset2() {
        this.setSelected(this.highlighted);
    }

    // no-op
    public final void setHighlighted(final boolean highlighted) {
    }

    // In rows mode, only measures the incomplete last row or the full last row
    public final int getSpan() {
        int result = 0;
        final int children = this.itemsLayer.children.size();
        // Example: itemsPerRow 4 with 6 children measures the last 2; with 8 children it measures
        // the last 4; single-row mode measures every child.
        final int rowItemsCount = (this.itemsPerRow == -1 || children == 0) ? children : (children % this.itemsPerRow == 0 ? this.itemsPerRow : (children % this.itemsPerRow));
        if (rowItemsCount != 0) {
            for (int i = children - 1; i > children - 1 - rowItemsCount; --i) {
                final SelectableItem tb = (SelectableItem) this.itemsLayer.getChild(i);
                result = Math.max(result, tb.getSpan());
            }
        }
        // Adds the depth of every finished row, so the result is the strip's total extent.
        result += (this.rowWidths == null) ? 0 : this.sumRowWidths();
        return result;
    }

    /**
     * Passes the value only to children that implement ValueListener.
     */
    public final void onValueChanged(final int value) {
        for (int i = 0; i < this.itemsLayer.children.size(); ++i) {
            final SelectableItem tabButton = (SelectableItem) this.itemsLayer.getChild(i);
            if (tabButton instanceof ValueListener) {
                ((ValueListener) tabButton).onValueChanged(value);
            }
        }
    }
}
