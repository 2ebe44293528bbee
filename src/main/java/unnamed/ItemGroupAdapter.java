/*
 * Adapts a SelectableItemGroup to the ItemContainer interface and lays its items out in a vertical
 * column. positionItems places one anchor item at a given y and then stacks its neighbours above
 * and below by half-span distances. reset2 anchors the first item, and setHighlighted anchors the
 * cursor item, shifted when it lies near either end. Most other methods forward to layout.
 */
package unnamed;

public final class ItemGroupAdapter implements ItemGroupListener, Resettable, ItemContainer
{
    public SelectableItemGroup layout;
    public int spacing;
    public int itemWidth;

    public ItemGroupAdapter(AffectorManager affector)
    {
        layout = new SelectableItemGroup(this, affector);
        layout.addListener((Resettable) this);
        spacing = 100;
        itemWidth = 206;
    }

    /**
     * Y values are shifted left by 8. Each item above sits at its lower neighbour's fixedY minus
     * the sum of both half spans: a neighbour at 5120 with spans 40 and 20 gives 5120 - (30 << 8)
     * = -2560.
     */
    private void positionItems(int index, int totalSpan)
    {
        setItemOffset(layout.getItem(index), totalSpan);
        for (int i = index - 1; i >= 0; i--)
        {
            Component next = layout.getItem(i + 1);
            Component current = layout.getItem(i);
            int offset = ((LayoutItem) next.getRoot()).fixedY - (next.getRoot().getSpan() / 2 + current.getRoot().getSpan() / 2 << 8);
            setItemOffset(layout.getItem(i), offset);
        }
        for (int i = index + 1; i < layout.items.size(); i++)
        {
            Component previous = layout.getItem(i - 1);
            Component current = layout.getItem(i);
            int offset = ((LayoutItem) previous.getRoot()).fixedY + (previous.getRoot().getSpan() / 2 + current.getRoot().getSpan() / 2 << 8);
            setItemOffset(layout.getItem(i), offset);
        }
    }

    private static void setItemOffset(Component entity, int totalSpan)
    {
        entity.getRoot().setSize(0, totalSpan);
        if (entity.getContent() != null)
        {
            entity.getContent().setSize(0, totalSpan);
        }
    }

    public final void reset2()
    {
        // Anchors item 0 so its top lands half a spacing above zero: spacing 100 and height 40
        // give (-50 + 20) << 8 = -7680.
        positionItems(0, -spacing / 2 + layout.getItem(0).getHeight() / 2 << 8);
    }

    public final void setHighlighted(boolean highlighted)
    {
        int topBound = ((LayoutItem) layout.getItem(0).getRoot()).fixedY - (layout.getItem(0).getHeight() / 2 << 8);
        int bottomBound = ((LayoutItem) layout.getItem(layout.items.size() - 1).getRoot()).fixedY + (layout.getItem(layout.items.size() - 1).getRoot().getSpan() / 2 << 8);
        int distanceTop = ((LayoutItem) layout.selectedItem.getRoot()).fixedY - topBound;
        int distanceBottom = bottomBound - ((LayoutItem) layout.selectedItem.getRoot()).fixedY;
        int offset = 0;
        // A cursor item within half a spacing of the top is moved so the column's top sits at
        // -spacing/2; with spacing 100 and distanceTop 2560 the offset is -12800 + 2560 = -10240.
        // Near the bottom the mirror case applies, and otherwise the item is anchored at 0.
        if (distanceTop < spacing / 2 << 8)
        {
            offset = (-spacing / 2 << 8) + distanceTop;
        }
        else if (distanceBottom < spacing / 2 << 8)
        {
            offset = (spacing / 2 << 8) - distanceBottom;
        }
        positionItems(layout.cursorIndex, offset);
    }

    public final void addItem(Component component)
    {
        layout.addItem(component);
    }

    public final ContainerGroup getLayer()
    {
        return layout.rootContainer;
    }

    public final void clearItems()
    {
        // layout is null afterwards, so no other method of this adapter may be called after
        // clearing.
        layout.clearItems();
        layout = null;
    }

    public final Component getItem(int index)
    {
        return layout.getItem(index);
    }

    public final int getItemCount()
    {
        return layout.cursorIndex;
    }

    public final int getFocusIndex()
    {
        return layout.items.size();
    }

    public final boolean isScrollable()
    {
        return layout.isScrollable();
    }

    public final boolean isFocused()
    {
        return layout.isFocused();
    }

    public final void setItemEnabled(int index, boolean enabled)
    {
        layout.setItemEnabled(index, enabled);
    }

    public final boolean handleInput(KeyState keyState)
    {
        return layout.handleInput(keyState);
    }

    public final void setStyle(StretchBitmapSprite sprite)
    {
        layout.setStyle(sprite);
    }

    public final boolean onGroupKey(KeyState keyState, ItemContainer source)
    {
        // Key bit 4 reports layout.isFocused() and bit 8 reports layout.isScrollable(); any other
        // key returns false.
        if (keyState.isHeld(4))
        {
            return layout.isFocused();
        }
        if (keyState.isHeld(8))
        {
            return layout.isScrollable();
        }
        return false;
    }

    public final void onGroupUpdated(ItemContainer source)
    {
    }

    public final void onGroupDisposed(ItemContainer source)
    {
    }
}
