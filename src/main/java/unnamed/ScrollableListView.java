/*
 * Wraps a SelectableItemGroup as a vertically scrolling list that has a selector tile, a scroll
 * bar and, when a viewport is given, a scroll handle task. Scroll limits are kept in fixed point
 * with 8 fractional bits. recalculateBounds derives minScroll and maxScroll from the first and
 * last rows and copies them into the viewport bounds, and updateVisibility shifts them back to
 * pixels to decide which rows show. The group calls onStatusChanged on this listener, which clamps
 * the selected row's offset into the scroll range, feeds it to the scroll handle and resizes or
 * animates the selector. Adding or inserting a row reruns the full layout pass.
 */
package unnamed;

public final class ScrollableListView implements Refreshable, StatusListener {
    public ScrollBar itemLabels;
    public SelectableItemGroup itemList;
    TileView selectorItem;
    ViewBounds viewport;
    /**
     * Created only when a viewport is given; onStatusChanged writes the clamped target into
     * values[0] and sets its output blend.
     */
    public SmoothedIntArray scrollHandle;
    /**
     * The running selector-height animation; it is retired before a new one replaces it.
     */
    Interpolator animator = null;
    /**
     * minScroll and maxScroll are fixed-point values (pixels << 8); once the list has rows and a
     * viewport, maxScroll is never below minScroll.
     */
    public int minScroll;
    int maxScroll;
    int scrollOffset;
    public int viewportSize;
    int focusMode;
    /**
     * Reapplied at the end of every recalculateBounds call to show or hide the scroll bar.
     */
    private boolean interactive;
    boolean visible = true;

    public ScrollableListView(ViewBounds viewport, TaskScheduler affectorManager, int offset) {
        // Sizes the viewport to the height left between the offset and the soft-key bar.
        this(viewport, affectorManager, true, offset, availableHeight(offset));
    }

    public ScrollableListView(ViewBounds viewport, TaskScheduler affectorManager, boolean flag, int offset, int size) {
        this.itemList = new SelectableItemGroup(affectorManager);
        // Registering first lets the group's status callbacks reach onStatusChanged.
        this.itemList.addListener(this);
        this.focusMode = LayoutItem.ALIGN_LEFT;
        this.interactive = true;
        this.selectorItem = new TileView(ResourceLookup.find("ListSelector"));
        this.itemList.setStyle(this.selectorItem);
        this.itemList.wrapAround = false;
        this.viewport = viewport;
        this.scrollOffset = 0;
        // The scroll handle exists only when there is a viewport, and it is scheduled only if the
        // group has a pointer scroller to run it.
        if (this.viewport != null) {
            ScrollableListView self = this;
            this.scrollHandle = new SliderValueTask(self);
            TaskScheduler affector;
            if ((affector = self.itemList.pointerScroller) != null) {
                affector.addTask(self.scrollHandle);
            }
        }

        this.viewportSize = size;
        // Shift binds more loosely than +, so the whole sum is converted to fixed point: a sum of
        // 120 gives 30720.
        int centerY = LayoutItem.ALIGN_CENTER + offset + this.viewportSize / 2 << 8;
        this.itemList.rootContainer.setPosition(0, centerY);
        this.itemList.rootContainer.setClip(0, offset, LayoutItem.ALIGN_LEFT, size);

        // Create scrollbar indicator
        this.itemLabels = new ScrollBar(affectorManager, this.viewportSize);
        this.itemList.rootContainer.addChild(this.itemLabels);
        // Must come after the scroll bar is created, because recalculateBounds ends in
        // setInteractive, which calls itemLabels.setVisible.
        this.recalculateBounds();
    }

    public static int availableHeight(int offset) {
        // For example, with a soft-key bar minimum height of 30 and an offset of 20, the result is
        // ALIGN_RIGHT minus 50.
        return LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - offset;
    }

    public final void setSelectorVisible(boolean shown) {
        this.itemList.setStyle(shown ? this.selectorItem : null);
    }

    public final void addItem(ListRow component) {
        this.itemList.addItem(component);
        this.updateLayout();
    }

    /**
     * Places the entry before the first Timestamped row that has an older timestamp, keeping the
     * newest first; rows without a timestamp are passed over. For timestamps 300, 200, 100, a new
     * 250 goes at index 1, while a new 50, or one equal to the oldest, is appended.
     */
    public final void insertItemByDate(Timestamped entry) {
        SelectableItemGroup sil = this.itemList;
        int insertIndex = -1;
        Timestamped item = entry;
        if (sil.items != null && sil.items.size() > 0) {
            long time = item.getTimestamp();

            // Keep entries ordered newest first
            for (int i = 0; i < sil.items.size(); i++) {
                ListRow existing;
                if ((existing = (ListRow) sil.items.elementAt(i)) instanceof Timestamped
                        && time > ((Timestamped) existing).getTimestamp()) {
                    insertIndex = i;
                    break;
                }
            }
        }

        if (insertIndex == -1) {
            sil.items.addElement(item);
        } else {
            sil.items.insertElementAt(item, insertIndex);
        }

        // The row's views are attached to the group's layers directly, and the group listener is
        // told of the change.
        sil.contentLayer.addChild(item.getSubtitleView());
        if (item.getTitleView() != null) {
            sil.iconLayer.addChild(item.getTitleView());
        }

        if (!sil.isEmpty()) {
            sil.focusHolder.setVisible(true);
        }

        sil.itemGroupListener.onGroupUpdated(sil);
        // The index is set only while none is recorded; inserting ahead of an existing one leaves
        // it unchanged.
        if (sil.firstSelectableIndex == -1 && item.isSelectable()) {
            sil.firstSelectableIndex = insertIndex == -1 ? sil.items.size() - 1 : insertIndex;
        }

        sil.notifyItemsChanged();
        this.updateLayout();
    }

    private void updateLayout() {
        this.recalculateBounds();
        ListRow selected;
        // Falls back to row 0 when nothing is selected, and that row's view height is sent to the
        // scroll bar with position 64.
        if ((selected = this.itemList.selectedItem) == null) {
            selected = this.itemList.getItem(0);
        }

        int minHeight = ((LayoutItem) selected.getSubtitleView()).height;
        int[] range = this.getScrollRange();
        this.updateLabels(minHeight, range, 64);
        this.updateVisibility();
        this.setItemsActive(this.visible);
    }

    /**
     * Each limit is the end row's view height shifted by half the row's minHeight minus half the
     * viewport, in fixed point. For example, a last row with view height 10240, minHeight 40 and
     * viewportSize 200 gives 10240 + ((20 - 100) << 8) = -10240. An empty list sets both limits to
     * 0 and, with a viewport, still updates the viewport below.
     */
    private void recalculateBounds() {
        if (this.itemList.isEmpty()) {
            this.maxScroll = 0;
            this.minScroll = 0;
            if (this.viewport == null) {
                this.setInteractive(this.interactive);
                return;
            }
        } else {
            ListRow item0;
            ListRow itemLast;
            this.maxScroll =
                ((LayoutItem) (itemLast = this.itemList.getItem(this.itemList.items.size() - 1)).getSubtitleView())
                    .height
                    + (itemLast.getMinHeight() / 2 - this.viewportSize / 2 << 8);
            this.minScroll =
                ((LayoutItem) (item0 = this.itemList.getItem(0)).getSubtitleView()).height
                    - (item0.getMinHeight() / 2 - this.viewportSize / 2 << 8);
            // Without a viewport, only the scroll bar visibility is reapplied and the limits are
            // left unclamped.
            if (this.viewport == null) {
                this.setInteractive(this.interactive);
                return;
            }

            // Raises maxScroll to minScroll so the range is never inverted.
            if (this.minScroll > this.maxScroll) {
                this.maxScroll = this.minScroll;
            }
        }

        ScrollableListView self = this;
        int minScroll = this.minScroll;
        int maxScroll = this.maxScroll;
        int min = minScroll;
        (self.viewport).minX = 0;
        self.viewport.maxY = min;
        self.viewport.maxX = 0;
        ViewBounds touch;
        (touch = self.viewport).minY = maxScroll >= min ? maxScroll : min;
        touch = self.viewport;
        // Clamps the viewport's startX into [minScroll, maxScroll], so shrinking the list cannot
        // leave it out of range.
        if ((min = touch.startX) < minScroll) {
            touch.setStart(minScroll);
        } else if (min > maxScroll) {
            touch.setStart(maxScroll);
        }

        self.setInteractive(self.interactive);
    }

    public final void setSelectedIndex(int index) {
        this.itemList.setItemEnabled(index, true);
    }

    public final void updateLabels(int height, int[] range, int position) {
        this.itemLabels.setScrollValue(position);
        this.itemLabels.updateRange(height, range);
    }

    /**
     * Recomputes the bounds, re-applies the cursor row through setItemEnabled only when there are
     * rows, and then pushes the visible flag to every row.
     */
    public final void refresh() {
        this.itemList.notifyListenerChanged();
        this.recalculateBounds();
        if (!this.itemList.isEmpty()) {
            this.setSelectedIndex(this.itemList.cursorIndex);
        }

        this.setItemsActive(this.visible);
    }

    public final int[] getScrollRange() {
        // Builds a new two-element array on every call.
        return new int[] {this.minScroll, this.maxScroll};
    }

    public final boolean handleKey(KeyState keys) {
        return this.itemList.handleInput(keys);
    }

    /**
     * The animator and the scroll handle are retired by setting cancelled and finished to true, the
     * same way onStatusChanged retires an animator. Labels are released before items are cleared.
     */
    public final void dispose() {
        if (this.animator != null) {
            this.animator.cancelled = true;
            this.animator.finished = true;
            this.animator = null;
        }

        if (this.selectorItem != null) {
            this.selectorItem = null;
        }

        if (this.scrollHandle != null) {
            this.scrollHandle.cancelled = true;
            this.scrollHandle.finished = true;
        }

        this.scrollHandle = null;
        if (this.itemLabels != null) {
            this.itemLabels.clear();
        }

        this.itemLabels = null;
        this.itemList.clearItems();
    }

    public final void scrollToSelected() {
        SelectableItemGroup group = this.itemList;
        group.setItemEnabled(group.firstSelectableIndex, true);
    }

    public final void scrollToEnd() {
        SelectableItemGroup group = this.itemList;
        group.setItemEnabled(group.items.size() - 1, true);
    }

    public final int getItemCount() {
        return this.itemList.items.size();
    }

    public final ListRow getItem(int index) {
        return this.itemList.getItem(index);
    }

    public final void onStatusCleared() {}

    /**
     * When highlighted, the blend and label position are 64; otherwise they are 10. The target is
     * the selected row's view height clamped to [minScroll, maxScroll], so with a range of [0,
     * 5000] a height of 6000 becomes 5000.
     */
    public final void onStatusChanged(boolean highlighted) {
        ScrollableListView self = this;
        int target;
        if (self.scrollHandle != null && self.itemList.selectedItem != null) {
            if (highlighted) {
                int minHeight = ((LayoutItem) self.itemList.selectedItem.getSubtitleView()).height;
                int[] range = self.getScrollRange();
                self.updateLabels(minHeight, range, 64);
                ((SmoothedIntArray) self.scrollHandle).outputBlend = 64;
            } else {
                int height = ((LayoutItem) self.itemList.selectedItem.getSubtitleView()).height;
                int[] range = self.getScrollRange();
                self.updateLabels(height, range, 10);
                ((SmoothedIntArray) self.scrollHandle).outputBlend = 10;
            }

            if ((target = ((LayoutItem) self.itemList.selectedItem.getSubtitleView()).height) > self.maxScroll) {
                target = self.maxScroll;
            } else if (target < self.minScroll) {
                target = self.minScroll;
            }

            self.scrollHandle.values[0] = target;
        }

        // When highlighted, the selector height is set directly through setScroll. Otherwise, if
        // the heights differ, any running animator is retired and a new one animates from the
        // selector's current height to the row's height.
        if (highlighted) {
            if (self.itemList.selectedItem != null) {
                self.selectorItem.setScroll(self.focusMode, self.itemList.selectedItem.getMinHeight());
            }
        } else if (self.itemList.selectedItem != null && self.selectorItem.getMinHeight() != self.itemList.selectedItem.getMinHeight()) {
            if (self.animator != null) {
                self.animator.cancelled = true;
                self.animator.finished = true;
            }

            self.animator = new SliderThumbHandler(self, self.selectorItem.getMinHeight(), self.itemList.selectedItem.getMinHeight());
            TaskScheduler affectors;
            if ((affectors = self.itemList.pointerScroller) != null) {
                affectors.addTask(self.animator);
            }
        }
    }

    public final void setSelectorEnabled(boolean enabled) {
        this.selectorItem.setVisible(enabled);
    }

    // Free space left below the items, or -1 when they fill the view
    public final int getContentHeight() {
        int total = 0;

        for (int i = 0; i < this.itemList.items.size(); i++) {
            total += this.itemList.getItem(i).getMinHeight();
        }

        // For example, viewportSize 200 with rows of 40 and 60 returns 100, and rows totalling
        // exactly 200 return -1.
        if (total < this.viewportSize) {
            return this.viewportSize - total;
        } else {
            return -1;
        }
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
        this.itemLabels.setVisible(interactive);
    }

    public final void updateVisibility() {
        // Converts the fixed-point offset back to pixels; rows are laid end to end by minHeight
        // starting from pos 0, and rows that are not LayoutItems add nothing to pos.
        int top = this.scrollOffset - this.minScroll >> 8;
        int pos = 0;

        for (int idx = 0; idx < this.itemList.items.size(); idx++) {
            ListRow comp;
            if ((comp = this.itemList.getItem(idx)) instanceof LayoutItem) {
                LayoutItem layoutItem;
                int span = (layoutItem = (LayoutItem) comp).getMinHeight();
                // A row is shown when it overlaps [top, top + viewportSize] with the edges
                // included, so with top 0 and viewportSize 200 a row starting at 200 is still
                // shown.
                layoutItem.setVisible(pos <= top + this.viewportSize && pos + span >= top);
                pos += span;
                // Items within 960 pixels of the view stay prepared
                if (comp instanceof ToggleItem) {
                    ToggleItem toggle = (ToggleItem) comp;
                    boolean nearView =
                        pos - span <= top + this.viewportSize + 960
                            && pos >= top - 960;
                    toggle.selected3 = nearView;
                    toggle.refreshMode();
                } else if (comp instanceof StatefulWidget) {
                    StatefulWidget holder = (StatefulWidget) comp;
                    boolean nearView =
                        pos - span <= top + this.viewportSize + 960
                            && pos >= top - 960;
                    holder.selected = nearView;
                    holder.refreshState();
                }
            }
        }
    }

    /**
     * Only ToggleItem and StatefulWidget rows get the flag and a refresh; other rows are left
     * unchanged.
     */
    final void setItemsActive(boolean active) {
        for (int i = 0; i < this.itemList.items.size(); i++) {
            ListRow component;
            if ((component = this.itemList.getItem(i)) instanceof ToggleItem) {
                ToggleItem toggle;
                toggle = (ToggleItem) component;
                toggle.enabled = active;
                toggle.refreshMode();
            } else if (component instanceof StatefulWidget) {
                StatefulWidget holder;
                holder = (StatefulWidget) component;
                holder.enabled = active;
                holder.refreshState();
            }
        }
    }
}
