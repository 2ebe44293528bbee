/*
 * Lays out a vertical list of scroll items around the selected one and handles up and down keys
 * for them. An ItemList owns the items and the selection and reports scrolling back here.
 * layoutItems stacks the views edge to edge from an anchor item, and centerItems or scrollToFocus
 * choose the anchor and its position. Positions use 8 fractional bits, and viewWidth acts as the
 * visible vertical extent.
 */
package unnamed;

public final class ItemScroller implements KeyHandler, Scrollable, ScrollListener {

    public int viewWidth;
    public int viewHeight;
    public ItemList items;

    public ItemScroller(ItemListener listener) {
        items = new ItemList(this, listener);
        items.setScrollListener((ScrollListener) this);
        viewWidth = 100;
        viewHeight = 206;
    }

    /**
     * After destroy, items is null, so any later call throws NullPointerException.
     */
    public final void destroy() {
        items.dispose();
        items = null;
    }

    public final ScrollItem getItem(int i) {
        return items.get(i);
    }

    public final void addItem(ScrollItem item) {
        items.add(item);
    }

    public final void setItemEnabled(int i, boolean flag) {
        items.setEnabled(i, flag);
    }

    public final ViewGroup getContent() {
        return items.content;
    }

    public final void paintTo(NinePatchView graphics) {
        items.setBackground(graphics);
    }

    public final int getItemCount() {
        return items.entries.size();
    }

    public final int getScrollOffset() {
        // This is the selected index, not a pixel offset.
        return items.selectedIndex;
    }

    // places the item at index i at y and stacks the others above and below it
    private void layoutItems(int i, int y) {
        setItemOffset(items.get(i), y);
        // Neighbouring centres are half of each height apart, so heights 30 and 20 put the centres
        // 25 px apart.
        for (int k = i - 1; k >= 0; k--) {
            ScrollItem below = items.get(k + 1);
            ScrollItem current = items.get(k);
            int itemY = ((View) below.getView()).y
                    - ((below.getView().measureHeight() / 2 + current.getView().measureHeight() / 2) << 8);
            setItemOffset(items.get(k), itemY);
        }

        for (int k = i + 1; k < items.entries.size(); k++) {
            ScrollItem above = items.get(k - 1);
            ScrollItem current = items.get(k);
            int itemY = ((View) above.getView()).y
                    + ((above.getView().measureHeight() / 2 + current.getView().measureHeight() / 2) << 8);
            setItemOffset(items.get(k), itemY);
        }

    }

    /**
     * The label moves to the same y so it follows its view.
     */
    private static void setItemOffset(ScrollItem item, int i) {
        item.getView().setPosition(0, i);
        if (item.getLabel() != null) {
            item.getLabel().setPosition(0, i);
        }
    }

    public final void centerItems() {
        // The first item's top edge is put at the top of the view. Because << binds after +, the
        // whole sum is shifted. viewWidth 100 and height 30 give -35 px.
        layoutItems(0,
                -(viewWidth / 2) + (items.get(0).getItemHeight() / 2) << 8);
    }

    public final void scrollToFocus(boolean flag) {
        // These are the top and bottom edges of the whole list, and above and below measure from
        // the selected item's centre to those edges.
        int top = ((View) items.get(0).getView()).y
                - (items.get(0).getItemHeight() / 2 << 8);
        int bottom = ((View) items.get(items.entries.size() - 1).getView()).y
                + (items.get(items.entries.size() - 1).getView().measureHeight() / 2 << 8);
        int above = ((View) items.selected.getView()).y
                - top;
        int below = bottom
                - ((View) items.selected.getView()).y;
        int shift = 0;
        // Near the top, the first item's top stays at -viewWidth/2: viewWidth 100 with above at 20
        // px gives a shift of -30 px. Near the bottom the same is done in mirror. Otherwise the
        // selected item is centred at 0.
        if (above < viewWidth / 2 << 8) {
            shift = (-(viewWidth / 2) << 8)
                    + above;
        } else if (below < viewWidth / 2 << 8) {
            shift = (viewWidth / 2 << 8)
                    - below;
        }
        layoutItems(items.selectedIndex, shift);
    }

    public final boolean isAtStart() {
        return items.scrollUp();
    }

    public final boolean isAtEnd() {
        return items.scrollDown();
    }

    public final boolean onInput(InputEvent in) {
        return items.handleInput(in);
    }

    public final void onAttach(KeyHandler handler) {
    }

    public final void onDetach(KeyHandler handler) {
    }

    public final boolean handleKey(InputEvent in, KeyHandler handler) {
        // Key 4 scrolls up and key 8 scrolls down. Any other key returns false, meaning not
        // handled.
        if (in.hasKey(4)) {
            return items.scrollUp();
        }
        if (in.hasKey(8)) {
            return items.scrollDown();
        } else {
            return false;
        }
    }
}
