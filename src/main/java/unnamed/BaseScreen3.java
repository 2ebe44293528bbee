/*
 * Abstract list screen that shows a ScrollableListView with a loading indicator and runs a load
 * cycle for subclasses. canLoad fills or checks the list, onOpen starts a request and stores it in
 * pendingTarget, and onClose cancels it. Results arrive through onTaskEvent into the locked
 * pendingItems queue, which subclass update methods drain. update, paint and onShow decide when to
 * start or reopen using pendingReload, refreshNeeded, active2 and started. With caching on, the
 * screen joins the MainMenu registry and reopens once idleTimeout seconds pass after
 * lastActiveTime.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen3 extends TransitionScreen 
	implements ScreenListener, Refreshable, ActionHandler {

    protected abstract boolean canLoad();

    protected abstract void onOpen();

    protected abstract void onClose();

    protected final void beginTransition() {  }

    protected final void beginReverseTransition() {
        loadingBar.setVisible(false);
    }

    /**
     * The flag turns caching on; j is not used here. Builds the list view from index i, then adds
     * the loading indicator above it at depth 1000, hidden.
     */
    public BaseScreen3(int i, int j, boolean flag)
    {
        super(i, j);
        closable = true;
        cacheEnabled = flag;
        refreshNeeded = false;
        active2 = false;
        pendingReload = false;
        started = false;
        lastActiveTime = 0L;
        idleTimeout = 0L;
        listener = null;
        transitioning = false;
        needsPaint = false;
        focused = false;
        pendingFocus = false;
        dirty = false;
        waiting = false;
        pendingItems = new Vector();
        container = new ScrollableListView(super.theme, getClock(), i);
        container.setSelectorVisible(false);
        addChild(container.itemList.rootContainer);
        setVisible(false);
        loadingBar = new LoadingIndicator(getClock(), false, true);
        addChild(loadingBar);
        // Centre of the space between i and the softkeys bar; since << binds looser than + and /,
        // the whole sum is shifted left by 8, as in setIndex.
        loadingBar.setPositionWithDepth(0, LayoutItem.ALIGN_CENTER + i + (LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - i) / 2 << 8, 1000);
        loadingBar.setVisible(false);
    }

    /**
     * Recomputes the viewport for the new index: the list root is re-centred and clipped to
     * availableHeight(i), and labels are resized and recalculated from the selected row or else
     * the first row.
     */
    public final void setIndex(int i)
    {
        super.setIndex(i);
        ScrollableListView panel = this.container;
        int height = ScrollableListView.availableHeight(i);
        panel.viewportSize = height;
        int y = LayoutItem.ALIGN_CENTER + i + panel.viewportSize / 2 << 8;
        panel.itemList.rootContainer.setPosition(0, y);
        panel.itemList.rootContainer.setClip(0, i, LayoutItem.ALIGN_LEFT, height);
        panel.itemLabels.resize(panel.viewportSize);
        if (!panel.itemList.isEmpty())
        {
            ListRow row;
            if ((row = panel.itemList.selectedItem) == null)
            {
                row = panel.itemList.getItem(0);
            }
            if (row != null)
            {
                panel.updateLabels(((LayoutItem) row.getSubtitleView()).height, panel.getScrollRange(), 64);
            }
        }
        panel.updateVisibility();
        loadingBar.setPositionWithDepth(0, LayoutItem.ALIGN_CENTER + i + (LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - i) / 2 << 8, 1000);
    }

    /**
     * 0 always asks for a reload; 1 and 2 only stamp lastActiveTime once the screen has started
     * and otherwise ask for a reload; any other code (FeedScreen passes 3) changes nothing. The
     * active state is cleared in every case.
     */
    protected final void onLoadResult(int i)
    {
        switch (i)
        {
        default:
            break;

        case 0:
            pendingReload = true;
            break;

        case 1:
        case 2:
            if (started)
            {
                lastActiveTime = System.currentTimeMillis();
                break;
            }
            pendingReload = true;
            break;
        }
        setActive(false);
    }

    /**
     * Code 2 neither stamps nor reloads, and every other code acts like 1; clearing pendingTarget
     * makes onTaskEvent drop late results from the finished request.
     */
    protected final void scheduleReload(int i)
    {
        if (i != 2)
            if (started)
            {
                lastActiveTime = System.currentTimeMillis();
            } else
            {
                pendingReload = true;
            }
        pendingTarget = null;
        setActive(false);
    }

    /**
     * Returns false only when no transition runs and setBusy(true) is in effect; update does
     * reload and refresh work only then.
     */
    public final boolean isActive2()
    {
        if (!transitioning && focused)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Passes a code to each IndexListener2 row: 0 when busy, 1 on leaving busy, opening or
     * starting a transition, 2 on refresh. Returns at once after hide2 nulled the container.
     */
    private void notifyItems(int i)
    {
        if(container == null)	return;
        for (int j = 0; j < container.getItemCount(); j++)
        {
            ListRow row;
            if ((row = container.getItem(j)) != null 
                    && (row instanceof IndexListener2))
            {
                ((IndexListener2)row).onIndexChanged(i);
            }
        }
    }

    /**
     * Adds the screen to the shared registry once, under its lock; with caching off the timeout is
     * 0, which disables shouldExpire.
     */
    public final void onShow()
    {
        if (cacheEnabled)
        {
            idleTimeout = (Settings.getInstance()).getCacheTtl();
            MainMenu registry = MainMenu.getInstance();
            synchronized (registry.items)
            {
                if (registry.items.indexOf(this) < 0)
                {
                    registry.items.addElement(this);
                }
            }
        } else
        {
            idleTimeout = 0;
        }
        if (isVisibleInTree() && !started && !active2 && canLoad())
        {
            start(true);
            lastActiveTime = System.currentTimeMillis();
        }
        updateLayout();
    }

    /**
     * The container is disposed and nulled; setActive and notifyItems check for null, but most
     * other methods dereference it directly.
     */
    public final void hide2()
    {
        if (cacheEnabled)
        {
            MainMenu registry = MainMenu.getInstance();
            synchronized (registry.items)
            {
                int index;
                if ((index = registry.items.indexOf(this)) >= 0)
                {
                    registry.items.removeElementAt(index);
                }
            }
            idleTimeout = 0L;
        }
        container.dispose();
        container = null;
        super.onHide();
    }

    public boolean isItemsReady()
    {
        return container.itemList.hasSelectable();
    }

    /**
     * While no row is selectable, showing is deferred: pendingFocus records it and update or paint
     * apply it once isItemsReady is true.
     */
    public void setVisible2(boolean vis)
    {
        if (vis && !isItemsReady())
        {
            pendingFocus = true;
        } else
        {
            pendingFocus = false;
            super.setVisible2(vis);
        }
        updateLayout();
    }

    protected void updateLayout()
    {
        if (!selected || container.itemList.isEmpty())
        {
            container.setSelectorVisible(false);
            container.itemList.reset();
            return;
        }
        if (container.itemList.selectedItem == null && container.itemList.hasSelectable())
        {
            container.scrollToSelected();
        }
        container.setSelectorVisible(true);
    }

    /**
     * Outside the idle state only the superclass update runs. A pending reload swaps in a fresh
     * container, lets canLoad refill it, marks the screen started and applies deferred focus;
     * otherwise, with no request active and a refresh asked for or the cache expired, the screen
     * becomes active, clears waiting and calls onOpen.
     */
    public void update()
    {
        if (!isActive2())
        {
            if (pendingReload)
            {
                removeChild(container.itemList.rootContainer);
                container.dispose();
                container = null;
                container = new ScrollableListView(super.theme, getClock(), super.index);
                addChild(container.itemList.rootContainer);
                canLoad();
                start(true);
                lastActiveTime = System.currentTimeMillis();
                if (pendingFocus && !selected && isItemsReady())
                {
                    pendingFocus = false;
                    setVisible2(true);
                }
                updateLayout();
                pendingReload = false;
                super.update();
            } else
            {
                if (!active2 && (refreshNeeded || shouldExpire()))
                {
                    refreshNeeded = false;
                    setActive(true);
                    notifyItems(1);
                    waiting = false;
                    onOpen();
                }
                super.update();
            }
        } else
        {
            super.update();
        }
    }

    /**
     * Example: idleTimeout 60 and lastActiveTime 70000 ms ago gives 70 > 60, so the screen
     * reopens; the timeout is compared in whole seconds.
     */
    private boolean shouldExpire()
    {
        return isVisibleInTree() && !active2 && cacheEnabled && idleTimeout > 0L && (System.currentTimeMillis() - lastActiveTime) / 1000L > idleTimeout;
    }

    /**
     * Clearing also calls HomeController.initOnce; each Callback2 row gets the new value unless
     * the container is gone.
     */
    private void setActive(boolean flag)
    {
        active2 = flag;
        if (!active2)
        {
            HomeController.getInstance().initOnce();
        }
        if (container == null)
        {
            return;
        }
        for (int i = 0; i < container.getItemCount(); i++)
        {
            ListRow row;
            if ((row = container.getItem(i)) != null 
                    && (row instanceof Callback2))
            {
                ((Callback2)row).onResult(flag);
            }
        }

    }

    public boolean handleKey(KeyState state)
    {
        return container.handleKey(state);
    }

    public final void refresh()
    {
        if (cacheEnabled)
        {
            idleTimeout = (Settings.getInstance()).getCacheTtl();
        }
    }

    public final void show2()
    {
        refreshNeeded = true;
    }

    public final boolean isClosed()
    {
        return closable && !active2;
    }

    /**
     * Interaction stays off until onScreenChanged; the selection is restored or the first
     * selectable row is picked, and the superclass reports back to this screen, which forwards to
     * the given listener.
     */
    public final void addListener(int i, ScreenListener screenlistener)
    {
        transitioning = true;
        listener = screenlistener;
        container.setInteractive(false);
        notifyItems(1);
        if (!container.itemList.isEmpty() && container.itemList.hasSelectable()
                && container.itemList.selectedItem == null)
        {
            container.scrollToSelected();
        } else if (container.itemList.selectedItem != null)
        {
            container.setSelectedIndex(container.itemList.cursorIndex);
        } else if (!container.itemList.isEmpty() && container.itemList.hasSelectable())
        {
            container.scrollToSelected();
        }
        super.addListener(i, this);
    }

    public final void removeListener(int i, ScreenListener screenlistener)
    {
        transitioning = true;
        listener = screenlistener;
        notifyItems(1);
        if (active2)
        {
            onClose();
            setActive(false);
        }
        beginReverseTransition();
        container.setInteractive(false);
        super.removeListener(i, this);
    }

    public final void onScreenChanged(Screen screen)
    {
        transitioning = false;
        container.setInteractive(true);
        if (listener != null)
        {
            listener.onScreenChanged(this);
        }
        loadingBar.setVisible(!started);
        needsPaint = true;
    }

    public final void onScreenToggled(Screen screen, boolean flag)
    {
        if (listener != null)
        {
            listener.onScreenToggled(this, flag);
        }
    }

    public final void onRefresh()
    {
        notifyItems(2);
        transitioning = false;
        if (listener != null)
        {
            listener.onRefresh();
        }
    }

    /**
     * Only real changes count; leaving busy during a request calls onClose and clears active2
     * directly, so Callback2 rows and HomeController are not told.
     */
    public final void setBusy(boolean flag)
    {
        if (flag != focused)
        {
            focused = flag;
            if (active2 && !flag)
            {
                onClose();
                active2 = false;
            }
            if (!transitioning)
            {
                notifyItems(flag ? 0 : 1);
            }
        }
    }

    /**
     * Runs once per onScreenChanged; if loading cannot start yet, refreshNeeded makes update call
     * onOpen instead.
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
        if (needsPaint)
        {
            needsPaint = false;
            if (focused)
            {
                notifyItems(0);
            }
            if (!started && !active2 && isVisibleInTree())
            {
                if (canLoad())
                {
                    start(true);
                    lastActiveTime = System.currentTimeMillis();
                    if (pendingFocus && !selected && isItemsReady())
                    {
                        pendingFocus = false;
                        setVisible2(true);
                    }
                    updateLayout();
                } else
                {
                    refreshNeeded = true;
                }
            }
        }
    }

    public final void onBegin()
    {
        if (container != null && container.itemList.selectedItem != null)
        {
            int j = container.itemList.cursorIndex;
            if (j >= 0)
            {
                container.setSelectedIndex(j);
            }
        }
    }

    public final boolean isShowing()
    {
        return started;
    }

    /**
     * Runs only the first time; screen.listener is the TransitionScreen field, not this class's
     * private listener.
     */
    private void start(boolean flag)
    {
        if (true != started)
        {
            started = true;
            loadingBar.setVisible(false);
            TransitionScreen screen = this;
            if (super.listener != null)
            {
                screen.listener.onScreenToggled(screen, true);
            }
        }
    }

    public final void onHide()
    {
        listener = null;
        super.onHide();
    }

    private final void queueItem(KeyValueRecord item)
    {
        synchronized (pendingItems)
        {
            pendingItems.addElement(item);
        }
    }

    protected final KeyValueRecord pollItem()
    {
        synchronized (pendingItems)
        {
            if (pendingItems.size() > 0)
            {
                KeyValueRecord item = (KeyValueRecord)pendingItems.elementAt(0);
                pendingItems.removeElementAt(0);
                return item;
            }
        }
        return null;
    }

    protected final void clearItems()
    {
        synchronized (pendingItems)
        {
            pendingItems.removeAllElements();
        }
    }

    protected final boolean isQueueEmpty()
    {
        synchronized (pendingItems)
        {
            return pendingItems.isEmpty();
        }
    }


    public final void onAction()
    {
        dirty = true;
    }

    /**
     * Results from any task other than pendingTarget are dropped. The first accepted result after
     * onOpen also sets pendingReload, so update rebuilds the list once; later ones are only
     * queued.
     */
    public final void onTaskEvent(Response task, KeyValueRecord result)
    {
        if (task != pendingTarget)
        {
            return;
        }
        if (!waiting)
        {
            waiting = true;
            // queueItem takes this lock again; Java monitors are reentrant, so it does not block.
            synchronized (pendingItems)
            {
                queueItem(result);
                pendingReload = true;
            }
        } else
        {
            queueItem(result);
        }
    }

    ScrollableListView container;
    boolean active2;
    boolean refreshNeeded;
    private boolean closable;
    private boolean cacheEnabled;
    private boolean pendingReload;
    private boolean started;
    /**
     * Milliseconds of the last start or load, the base for shouldExpire.
     */
    private long lastActiveTime;
    /**
     * Cache lifetime in seconds; 0 turns expiry off.
     */
    private long idleTimeout;
    private ScreenListener listener;
    private boolean transitioning;
    private boolean needsPaint;
    private boolean focused;
    boolean pendingFocus;
    private LoadingIndicator loadingBar;
    protected boolean dirty;
    protected Vector pendingItems;
    protected boolean waiting;
    /**
     * Only results from this task are accepted; null drops all.
     */
    Object pendingTarget;
}
