/*
 * Stacks a container's rows vertically in fixed point with an optional spacing. Each row's centre
 * y is written into its title and subtitle views as their height through setSize, and the next row
 * reads it back from the previous row's subtitle view. onGroupUpdated places every row;
 * onGroupDisposed places only the last one.
 */
package unnamed;

public final class ItemLayout implements ItemGroupListener {
    private int spacing;

    public ItemLayout() {
        this(0);
    }

    public ItemLayout(int spacing) {
        this.spacing = spacing;
    }

    public final void onGroupUpdated(ItemContainer container) {
        int y = 0;
        for (int i = 0; i < container.getItemCount(); ++i) {
            ListRow entry = container.getItem(i);
            if (i == 0) {
                // The shift binds after the addition, so the first row's centre is half its
                // height; a 40 pixel row gets 20 << 8 = 5120.
                y = y + (entry.getMinHeight() / 2) << 8;
            } else {
                ListRow previous = container.getItem(i - 1);
                LayoutItem prevBack = (LayoutItem) previous.getSubtitleView();
                // The centre moves on by both half heights plus spacing; after a row at 5120 with
                // heights 40 and 30 and spacing 4 it is 5120 + (39 << 8) = 15104.
                y = prevBack.height + ((previous.getMinHeight() / 2) + (entry.getMinHeight() / 2) + spacing << 8);
            }
            ItemLayout.positionItem(entry, y);
        }
    }

    /**
     * Repositions only the last row from the row before it; the container must hold at least one
     * row.
     */
    public final void onGroupDisposed(ItemContainer container) {
        int y;
        ListRow activeEntry;
        if (container.getItemCount() == 1) {
            ListRow entry = container.getItem(0);
            y = 0;
            y = y + (entry.getMinHeight() / 2) << 8;
            activeEntry = entry;
        } else {
            ListRow previous = container.getItem(container.getItemCount() - 2);
            ListRow active = container.getItem(container.getItemCount() - 1);
            LayoutItem prevBack = (LayoutItem) previous.getSubtitleView();
            y = (prevBack.height) + (spacing << 8) + ((previous.getMinHeight() / 2) + (active.getMinHeight() / 2) << 8);
            activeEntry = active;
        }
        ItemLayout.positionItem(activeEntry, y);
    }

    private static void positionItem(ListRow entry, int positionY) {
        // The title view is optional, while the subtitle view is used without a null check.
        if (entry.getTitleView() != null) {
            LayoutItem front = (LayoutItem) entry.getTitleView();
            entry.getTitleView().setSize(front.width, positionY);
        }
        LayoutItem back = (LayoutItem) entry.getSubtitleView();
        entry.getSubtitleView().setSize(back.width, positionY);
    }

    /**
     * Key 4 is claimed when the container is focused, key 8 when it is scrollable, and every other
     * key is left unclaimed.
     */
    public final boolean onGroupKey(KeyState event, ItemContainer container) {
        if (event.isPressed(4)) {
            return container.isFocused();
        }
        if (event.isPressed(8)) {
            return container.isScrollable();
        }
        return false;
    }
}
