package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract widget that holds a list of {@link Slot} items. Items can be
 * selected by identifier, navigated with key input, and each carries
 * optional content via {@link MenuItem}.
 * <p>
 * Layout is recomputed lazily in {@link #paint}.
 * </p>
 */
public abstract class ItemListWidget extends Widget implements ItemContainer, Scrollable {
    protected Vector items;
    Vector listeners;
    private boolean initialized;
    protected int selectedIndex;
    boolean layoutDirty;
    /** True while a focus event is pending on a newly-selected item. */
    private boolean focusPending;
    /** True while a blur event is pending on the previously-selected item. */
    private boolean blurPending;
    protected ItemState itemsFilter;
    private ItemState filterState;
    protected EventQueue eventQueue;
    /** True while the scroll-to-selected animation is active. */
    boolean scrolling;
    /** Animation progress from 0 to 10000 representing the scroll animation. */
    int scrollOffset;
    /** Whether the selected content is set active once no transition is pending. */
    boolean autoRelease;
    private ScheduledTask pendingTask;

    protected abstract void updateLayout();

    protected abstract void onItemMoved(int oldIndex, int newIndex);

    protected abstract void refreshItems();

    /**
     * Constructs a new list widget bound to the event queue from the given context.
     *
     * @param context the UI context providing the event queue
     */
    public ItemListWidget(UiContext context) {
        this.items         = new Vector();
        this.listeners     = new Vector();
        this.initialized   = false;
        // Despite its name, this field holds the selected item's id, not its position; -1 means
        // nothing is selected.
        this.selectedIndex = -1;
        this.layoutDirty   = true;
        this.itemsFilter   = Fonts.regularFont;
        this.filterState   = Fonts.boldFont;
        this.eventQueue    = context.getEventQueue();
        this.focusPending  = false;
        this.blurPending   = false;
        this.scrolling     = false;
        this.scrollOffset  = 0;
        this.autoRelease   = false;
        this.pendingTask   = null;
        // Screen dimensions are passed multiplied by 256, so a width of 240 becomes 61440.
        setSize(Config.screenWidth << 8, Config.screenHeight << 8);
    }

    /**
     * Interpolates between two values using the current scroll offset.
     * When not scrolling, returns the target value directly.
     *
     * @param from start value
     * @param to   end value
     * @return the interpolated value
     */
    protected final int interpolate(int from, int to) {
        // scrollOffset runs from 0 to 10000. For example, from 0 to 200 at 2500 gives 50. Spans
        // beyond about 214000 overflow the product.
        return scrolling ? from + scrollOffset * (to - from) / 10000 : to;
    }

    /**
     * Returns the position of the slot with the given item identifier.
     *
     * @param id the item identifier to find
     * @return the position in the list, or {@code -1} if not found
     */
    private int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((Slot) items.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up a slot by its item identifier.
     *
     * @param id the item identifier to find
     * @return the matching {@link Slot}, or {@code null} if not found
     */
    private Slot findEntry(int id) {
        int index = indexOfId(id);
        if (index < 0) {
            return null;
        }
        return (Slot) items.elementAt(index);
    }

    /**
     * Appends an item to the end of the list.
     *
     * @param label     the display label
     * @param iconImage optional icon image
     * @param id        the unique item identifier (must be >= 0)
     * @param content   the associated menu item content
     * @return {@code true} if the item was added successfully
     */
    public final boolean addItem(String label, Image iconImage, int id, MenuItem content) {
        // New items always go at the end of the list.
        int position = items.size();
        if (id < 0) {
            return false;
        }
        if (position < 0 || position > items.size()) {
            return false;
        }
        // Ids must stay unique, because every lookup by id returns the first match.
        if (indexOfId(id) >= 0) {
            return false;
        }
        Slot slot = new Slot(this, label, iconImage, id, content);
        items.insertElementAt(slot, position);
        Widget parent = this;
        Slot newEntry  = slot;
        if (newEntry.labelWidget != null) {
            parent.addChild(newEntry.labelWidget);
        }
        if (newEntry.valueWidget != null) {
            parent.addChild(newEntry.valueWidget);
        }
        // The first selectable item added becomes selected silently, with no scroll and no
        // ChangeEvent.
        if (selectedIndex < 0 && slot.selectable) {
            selectIndex(id, true, false);
        }
        // Adding a slot may require the small fonts for every item.
        updateFilterState();
        layoutDirty = true;
        return true;
    }

    /**
     * Removes all items from the list. The previously selected item is unfocused.
     *
     * @param preserveSelection ignored
     */
    public final void clearItems(boolean preserveSelection) {
        if (selectedIndex >= 0) {
            Slot previousEntry;
            if ((previousEntry = findEntry(selectedIndex)) != null
                    && previousEntry.item != null) {
                // blurPending stays set until onRelease, so key input is ignored until the blur
                // completes.
                blurPending = true;
                previousEntry.item.setFocused(false);
                previousEntry.item.onBlur(0, this);
            }
            selectedIndex = -1;
            layoutDirty   = true;
        }
        for (int i = 0; i < items.size(); i++) {
            Slot slot = (Slot) items.elementAt(i);
            Widget parent = this;
            Slot entry    = slot;
            if (entry.labelWidget != null) {
                parent.removeChild(entry.labelWidget);
            }
            if (entry.valueWidget != null) {
                parent.removeChild(entry.valueWidget);
            }
            if (slot.item != null) {
                // Each item is disposed before it is dropped; the child widgets are detached from
                // this widget first.
                slot.item.dispose();
            }
            slot.item = null;
        }
        items.removeAllElements();
        updateFilterState();
        layoutDirty = true;
    }

    /**
     * Replaces the menu item of the slot with the given identifier.
     *
     * @param id      identifier of the slot
     * @param newItem the new menu item to install
     * @return {@code true} if the slot exists and was updated
     */
    public final boolean setAuxItem(int id, MenuItem newItem) {
        Slot slot;
        if ((slot = findEntry(id)) == null) {
            return false;
        }
        // Focus is only handed over when that slot is the selected one; otherwise the item is swapped
        // in quietly.
        if (selectedIndex == id) {
            boolean wasActive = false;
            if (slot.item != null) {
                wasActive = slot.item.isActive();
                slot.item.setFocused(false);
                slot.item.onBlur(0, this);
            }
            if (isAttached() && newItem != null) {
                this.notifyListeners(newItem.isReady());
                newItem.onFocus(0, this);
                // The new item is focused only if the old one was active.
                if (wasActive) {
                    newItem.setFocused(true);
                }
                this.scheduleUpdate();
            }
        }
        slot.item = newItem;
        return true;
    }

    /**
     * Updates the label/value font state based on whether any entries require
     * the smaller variant. Ensures consistent font sizing across all items.
     */
    private void updateFilterState() {
        ItemState previousFilter = itemsFilter;
        itemsFilter = Fonts.regularFont;
        filterState = Fonts.boldFont;
        for (int i = 0; i < items.size(); i++) {
            Slot slot = (Slot) items.elementAt(i);
            // A single slot that matches neither regular font switches the whole list to the small
            // pair.
            if (!itemsFilter.matches(slot.state) || !filterState.matches(slot.state)) {
                itemsFilter = Fonts.smallFont;
                filterState = Fonts.smallBoldFont;
                break;
            }
        }
        // Compared by reference; layout is only invalidated when the font pair actually changed.
        if (itemsFilter != previousFilter) {
            layoutDirty = true;
        }
    }

    /**
     * Returns the number of visible rows in the list.
     *
     * @return the row count
     */
    public abstract int getRowCount();

    /**
     * Returns the total number of items (including hidden / unselectable).
     *
     * @return the item count
     */
    public final int getCount() {
        return items.size();
    }

    /**
     * Returns the item identifier at the given visual row index.
     *
     * @param rowIndex zero-based row index
     * @return the item identifier, or {@code -1} for out-of-range indices
     */
    public final int getIdAt(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= items.size()) {
            return -1;
        }
        return ((Slot) items.elementAt(rowIndex)).id;
    }

    /**
     * Notifies all registered listeners of a state change.
     *
     * @param ready whether the underlying item is ready for user interaction
     */
    private void notifyListeners(boolean ready) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ItemListener) listeners.elementAt(i)).onReadyChanged(ready);
        }
    }

    /**
     * Selects the item with the given identifier.
     *
     * @param id     the item identifier to select
     * @param silent if {@code true}, skip the scroll animation and the move notification
     * @param notify walks the listener list when set; has no further effect
     * @return {@code true} if the selection succeeded, {@code false} if id not found
     */
    public final boolean selectIndex(int id, boolean silent, boolean notify) {
        // Reselecting the current id is a no-op that still returns true and notifies no listeners.
        if (selectedIndex != id) {
            int newPosition;
            if ((newPosition = indexOfId(id)) < 0) {
                return false;
            }
            Slot newEntry = (Slot) items.elementAt(newPosition);
            if (selectedIndex >= 0) {
                if (!silent) {
                    scrolling   = true;
                    scrollOffset = 0;
                }
                Slot previousEntry;
                int oldPosition = indexOfId(selectedIndex);
                // Direction: 0 = silent, 1 = upward, 2 = downward
                int direction = silent ? 0 : (oldPosition >= newPosition) ? 1 : 2;
                // oldPosition is -1 when the previous id is no longer in the list, and then no
                // blur is sent.
                if (oldPosition >= 0 && (previousEntry = (Slot) items.elementAt(oldPosition)).item != null) {
                    blurPending = true;
                    previousEntry.item.setFocused(false);
                    previousEntry.item.onBlur(direction, this);
                }
                if (isAttached() && newEntry.item != null) {
                    focusPending = true;
                    if (direction != 0) {
                        // An animated move deactivates the incoming item; setAutoRelease or the
                        // delayed task activates it again later.
                        newEntry.item.setActive(false);
                    }
                    newEntry.item.onFocus(direction, this);
                }
                if (!silent) {
                    onItemMoved(oldPosition, newPosition);
                    eventQueue.post(new ChangeEvent(this));
                }
            }
            else if (isAttached() && newEntry.item != null) {
                focusPending = true;
                newEntry.item.onFocus(0, this);
            }
            selectedIndex = id;
            layoutDirty    = true;
            if (notify) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    this.listeners.elementAt(i);
                }
            }
            // Listeners always receive the new item's readiness; an empty slot reports false.
            boolean ready = newEntry.item != null && newEntry.item.isReady();
            notifyListeners(ready);
        }
        return true;
    }

    /**
     * Returns the identifier of the currently selected item.
     *
     * @return the selected item identifier, or {@code -1} if none selected
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the {@link MenuItem} content for the given item identifier.
     *
     * @param id the item identifier
     * @return the menu item content, or {@code null} if not found
     */
    public final MenuItem getItemContentAt(int id) {
        Slot entry;
        if ((entry = findEntry(id)) == null) {
            return null;
        }
        return entry.item;
    }

    /**
     * Returns {@code true} if any transition (focus, blur, or scroll) is in progress.
     *
     * @return whether the widget is in a transitional state
     */
    final boolean hasPendingWork() {
        // While this returns true, handleKey drops input and scheduleUpdate does nothing.
        return focusPending || blurPending || scrolling;
    }

    /**
     * Handles a key event. Passes the key to the selected item first and
     * otherwise moves the selection to the next or previous selectable item.
     *
     * @param event the key event to process
     */
    public final void handleKey(KeyEvent event) {
        if (hasPendingWork()) {
            return;
        }
        Slot entry;
        // The selected item gets the key first; if it consumes the key, the selection does not
        // move.
        if (selectedIndex >= 0 && (entry = findEntry(selectedIndex)) != null
                && entry.item != null && entry.item.handleKey(event)) {
            return;
        }
        // isKey(2) searches forward and isKey(1) searches backward for the nearest selectable
        // slot. There is no wrap-around at either end.
        if (event.isKey(2)) {
            int position;
            if (selectedIndex >= 0 && (position = indexOfId(selectedIndex)) >= 0) {
                int match;
                int i = position + 1;
                while (true) {
                    if (i >= items.size()) {
                        match = -1;
                        break;
                    }
                    if (((Slot) items.elementAt(i)).selectable) {
                        match = i;
                        break;
                    }
                    i++;
                }
                if (match >= 0) {
                    selectIndex(((Slot) items.elementAt(match)).id, false, true);
                }
            }
        }
        else if (event.isKey(1)) {
            int position;
            if (selectedIndex >= 0 && (position = indexOfId(selectedIndex)) >= 0) {
                int match;
                int j = position - 1;
                while (true) {
                    if (j < 0) {
                        match = -1;
                        break;
                    }
                    if (((Slot) items.elementAt(j)).selectable) {
                        match = j;
                        break;
                    }
                    j--;
                }
                if (match >= 0) {
                    selectIndex(((Slot) items.elementAt(match)).id, false, true);
                }
            }
        }
    }

    /**
     * Paints the widget, then recalculates the layout if needed.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (layoutDirty) {
            // The flag is cleared before updateLayout, so a layout change requested during it is
            // kept for the next paint. Layout changes appear one frame late because painting
            // happens first.
            layoutDirty = false;
            updateLayout();
        }
    }

    /**
     * Called when a {@link MenuItem} content has finished gaining focus.
     *
     * @param content the content that finished its transition
     */
    public final void onContentReady(MenuItem content) {
        // focusPending must be cleared before scheduleUpdate, or hasPendingWork would block the
        // refresh.
        focusPending = false;
        scheduleUpdate();
        // Only non-touch devices give the content focus once it is ready.
        if (!Settings.getInstance().isTouchDevice()) {
            content.setFocused(true);
        }
    }

    /**
     * Called when the previously selected content has finished losing focus.
     * Resolves the pending blur state.
     */
    public final void onRelease() {
        // Clears the flag set by a blur so that input and scheduled refreshes resume.
        blurPending = false;
        scheduleUpdate();
    }

    /**
     * Forwards the given state to the listeners when the content belongs
     * to the selected item.
     *
     * @param content the content whose state changed
     * @param focused the new state
     */
    public final void onFocusChanged(MenuItem content, boolean focused) {
        Slot entry;
        if ((entry = findEntry(selectedIndex)) != null && entry.item == content) {
            notifyListeners(focused);
        }
    }

    /**
     * Pauses the currently selected item's content.
     */
    public final void pauseContent() {
        Slot entry;
        if (selectedIndex >= 0 && (entry = findEntry(selectedIndex)) != null) {
            if (entry.item != null && entry.item instanceof Pager) {
                ((Pager) entry.item).pause();
            }
        }
    }

    /**
     * Shows the currently selected item's content (focus gained).
     */
    public final void showContent() {
        MenuItem content;
        if (selectedIndex >= 0 && (content = getItemContentAt(selectedIndex)) != null) {
            content.onFocus(0, this);
        }
    }

    /**
     * Hides the currently selected item's content (focus lost).
     */
    public final void hideContent() {
        MenuItem content;
        if (selectedIndex >= 0 && (content = getItemContentAt(selectedIndex)) != null) {
            content.onBlur(0, this);
        }
    }

    /**
     * Replaces any pending refresh task with a new delayed one posted to the
     * event queue, when auto release is on and no transition is pending.
     */
    public final void scheduleUpdate() {
        if (autoRelease && !hasPendingWork()) {
            // Cancelling the previous task keeps at most one refresh pending.
            if (pendingTask != null) {
                pendingTask.cancelled = true;
                ((Task) pendingTask).finished = true;
                pendingTask = null;
            }
            pendingTask = new DelayedRefreshTask(this);
            eventQueue.post(pendingTask);
        }
    }

    /**
     * Sets the auto release flag and updates the active state of the
     * selected item's content.
     *
     * @param autoRelease {@code true} to enable automatic release
     */
    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
        Slot entry;
        if (selectedIndex >= 0 && (entry = findEntry(selectedIndex)) != null) {
            if (entry.item != null) {
                // Content becomes active only with auto release on and no focus, blur or scroll
                // transition running.
                boolean active = autoRelease && !hasPendingWork();
                entry.item.setActive(active);
                if (active) {
                    System.gc();
                }
            }
        }
    }
}
