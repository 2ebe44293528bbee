/*
 * Modal options menu drawn over a dimming layer and a frame, whose rows map to integer ids through
 * ItemRef entries. openFrom disables the calling item, swaps the global softkeys bar for its own
 * and sizes the frame to the option count. Choosing a row calls createTask with its id; while that
 * task runs the dialog waits, and onActiveChanged either closes it (true) or re-enables it
 * (false). close releases any pending task and restores the caller and the global softkeys bar.
 */
package unnamed;

import java.util.Vector;

public abstract class OptionsDialog extends ScreenItem
    implements Callback, ActiveListener
{
    public OptionsDialog()
    {
        setVisible(false);
        setEnabled(false);
        options = new Vector();
        previous = null;
        pendingChoice = null;
        progress = null;
        panel = new GrayShaderEffect();
        addChild(panel);
        frame = new TileView(ResourceLookup.find("DialogFrame"));
        addChild(frame);
        TileView tileview;
        (tileview = new TileView(ResourceLookup.find("OptionsMenuSelector"))).setScroll(210, 20);
        menu = new SelectableItemGroup(getClock());
        menu.setStyle(tileview);
        addChild(menu.rootContainer);
        setOrder(2000);
    }

    public abstract Releasable createTask(int i);

    /**
     * Rejects a duplicate id with false; otherwise appends the row to both the menu and options.
     */
    public final boolean addOption(String s, int i, boolean flag)
    {
        if (findOption(i) != null)
        {
            return false;
        }
        MenuItemWidget item;
        (item = new MenuItemWidget(s, this, flag)).setEnabledState(true);
        menu.addItem(item);
        ItemRef ref = new ItemRef(i, item);
        options.addElement(ref);
        return true;
    }

    /**
     * Removes each option's row from the menu by hand, keeping indexes consistent: a removed
     * selected row resets the cursor to 0, and a cursor past the removed index moves back one,
     * e.g. cursor 3 with index 1 removed becomes 2.
     */
    public final void clearOptions()
    {
        for (int i = 0; i < options.size(); i++)
        {
            ItemRef ref = (ItemRef)options.elementAt(i);
            SelectableItemGroup selector = menu;
            ListRow row = ref.value;
            int j = -1;
            for (int k = 0; k < selector.items.size(); k++)
            {
                if (selector.items.elementAt(k) != row)
                {
                    continue;
                }
                j = k;
                break;
            }

            if (j >= 0)
            {
                selector.contentLayer.removeChild(row.getSubtitleView());
                if (row.getTitleView() != null)
                {
                    selector.iconLayer.removeChild(row.getTitleView());
                }
                if (selector.firstSelectableIndex == j)
                {
                    selector.firstSelectableIndex = -1;
                }
                if (selector.selectedItem == row)
                {
                    row.setFocused(false);
                    selector.selectedItem = null;
                    selector.cursorIndex = 0;
                } else
                if (selector.cursorIndex > j)
                {
                    selector.cursorIndex--;
                }
                selector.items.removeElement(row);
                selector.itemGroupListener.onGroupUpdated(selector);
                selector.notifyItemsChanged();
            }
        }

        options.removeAllElements();
    }

    public final void onShow()
    {
    }

    /**
     * Example with 3 options: the frame is 222 by 90, and the menu's y is -(-2 + 30) = -28 shifted
     * left by 8, i.e. -7168.
     */
    public void openFrom(ScreenItem item)
    {
        previous = item;
        previous.setEnabled(false);
        setVisible(true);
        setEnabled(true);
        (SoftkeysBar.getInstance()).setVisible(false);
        progress = new SoftkeysBar();
        progress.onShowing();
        progress.setSoftkeys("", Localizer.getString(132), Localizer.getString(113));
        int i = options.size();
        frame.setScroll(222, i * 20 + 30);
        menu.rootContainer.setPosition(0, -(-2 + i * 20 / 2) << 8);
        selectChecked();
        show();
    }

    public final void close()
    {
        if (pendingChoice != null)
        {
            pendingChoice.release();
            pendingChoice = null;
        }
        setVisible(false);
        hide();
        if (progress != null)
        {
            progress.hide();
            progress = null;
        }
        (SoftkeysBar.getInstance()).onShowing();
        if (previous != null)
        {
            previous.setEnabled(true);
            previous = null;
        }
    }

    /**
     * Key 0x800000 is consumed and closes the dialog; all other input goes to the menu.
     */
    public final void setStyle(KeyState state)
    {
        if (state.isPressed(0x800000))
        {
            state.markConsumed(0x800000);
            state.update();
            close();
            return;
        } else
        {
            menu.handleInput(state);
            return;
        }
    }

    /**
     * Enables the first MenuItemWidget row reporting isEnabled, then stops.
     */
    public final void selectChecked()
    {
        for (int i = 0; i < menu.items.size(); i++)
        {
            ListRow row;
            if ((row = menu.getItem(i)) != null 
                    && (row instanceof MenuItemWidget)
            		&& ((MenuItemWidget)row).isEnabled())
            {
                menu.setItemEnabled(i, true);
                return;
            }
        }

    }

    public final ItemRef findOption(int i)
    {
        for (int j = 0; j < options.size(); j++)
        {
            ItemRef ref;
            if ((ref = (ItemRef)options.elementAt(j)).index == i)
            {
                return ref;
            }
        }

        return null;
    }

    /**
     * Matches the option by row identity; an unknown row is ignored. The dialog and its own bar
     * are disabled while the task runs, and a null task closes the dialog at once.
     */
    public final void handle(MenuItemWidget item)
    {
        MenuItemWidget target = item;
        int i = 0;
        ItemRef ref = null;
        while (i < options.size()) 
        {
        	ItemRef ref1;
        	ref1 = (ItemRef)options.elementAt(i);
            if (ref1.value == target)
            {
                ref = ref1;
                break;
            }
            i++;
        }

        ItemRef entry = ref;
        if (ref != null)
        {
            setEnabled(false);
            (progress).setVisible(false);
            (SoftkeysBar.getInstance()).onShowing();
            pendingChoice = createTask(entry.index);
            if (pendingChoice == null)
            {
                close();
                return;
            }
            panel.setVisible(false);
        }
    }

    /**
     * Clears pendingChoice without releasing it; false restores the menu, its softkeys bar and the
     * dimming layer.
     */
    public final void onActiveChanged(boolean flag)
    {
        pendingChoice = null;
        if (flag)
        {
            close();
        } else
        {
            setEnabled(true);
            (progress).onShowing();
            (SoftkeysBar.getInstance()).setVisible(false);
            panel.setVisible(true);
        }
    }

    private TileView frame;
    private SelectableItemGroup menu;
    private GrayShaderEffect panel;
    private Vector options;
    private ScreenItem previous;
    private Releasable pendingChoice;
    private SoftkeysBar progress;
}
