package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen3 extends ScreenBase 
	implements ScreenListener, Refreshable, ActionHandler {

    protected abstract boolean canLoad();

    protected abstract void onOpen();

    protected abstract void onClose();

    protected final void beginTransition() {  }

    protected final void beginReverseTransition() {
        loadingBar.setVisible(false);
    }

    public BaseScreen3(int i, int j, boolean flag)
    {
        super(i, j);
        enabled2 = true;
        cacheEnabled = flag;
        refreshNeeded = false;
        active2 = false;
        pendingReload = false;
        started = false;
        lastActiveTime = 0L;
        idleTimeout = 0L;
        listener = null;
        busy2 = false;
        needsPaint = false;
        focused = false;
        pendingFocus = false;
        dirty = false;
        waiting = false;
        pendingItems = new Vector();
        container = new CommentPanel(super.theme, getClock(), i);
        container.setSelectorVisible(false);
        addChild(container.listView.group);
        setVisible(false);
        loadingBar = new LoadingIndicator(getClock(), false, true);
        addChild(loadingBar);
        loadingBar.setPositionWithDepth(0, TextBox.originY + i + (TextBox.areaHeight - AppDisplay.getInstance().getSoftkeyHeight() - i) / 2 << 8, 1000);
        loadingBar.setVisible(false);
    }

    public final void setTopOffset(int i)
    {
        super.setTopOffset(i);
        CommentPanel panel = this.container;
        int height = CommentPanel.measureHeight(i);
        panel.listHeight = height;
        int y = TextBox.originY + i + panel.listHeight / 2 << 8;
        panel.listView.group.setPosition(0, y);
        panel.listView.group.setBounds(0, i, TextBox.areaWidth, height);
        panel.scroller.setViewportHeight(panel.listHeight);
        if (!panel.listView.isEmpty())
        {
            ListRow row;
            if ((row = panel.listView.selectedItem) == null)
            {
                row = panel.listView.getItem(0);
            }
            if (row != null)
            {
                panel.applyStyle(((TextBox) row.getSubtitleView()).style, panel.getContentWidth(), 64);
            }
        }
        panel.relayout();
        loadingBar.setPositionWithDepth(0, TextBox.originY + i + (TextBox.areaHeight - AppDisplay.getInstance().getSoftkeyHeight() - i) / 2 << 8, 1000);
    }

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

    public final boolean isActive2()
    {
        if (!busy2 && focused)
        {
            return false;
        } else
        {
            return true;
        }
    }

    private void notifyItems(int i)
    {
        if(container == null)	return;
        for (int j = 0; j < container.listView.items.size(); j++)
        {
            ListRow row;
            if ((row = container.itemAt(j)) != null 
                    && (row instanceof IndexListener2))
            {
                ((IndexListener2)row).onIndexChanged(i);
            }
        }
    }

    public final void onShow()
    {
        if (cacheEnabled)
        {
            idleTimeout = (AppSettings.getInstance()).getCacheTtl();
            ListenerRegistry registry = ListenerRegistry.getInstance();
            synchronized (registry.listeners)
            {
                if (registry.listeners.indexOf(this) < 0)
                {
                    registry.listeners.addElement(this);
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

    public final void hide2()
    {
        if (cacheEnabled)
        {
            ListenerRegistry registry = ListenerRegistry.getInstance();
            synchronized (registry.listeners)
            {
                int index;
                if ((index = registry.listeners.indexOf(this)) >= 0)
                {
                    registry.listeners.removeElementAt(index);
                }
            }
            idleTimeout = 0L;
        }
        container.release();
        container = null;
        super.onHide();
    }

    public boolean isItemsReady()
    {
        return container.listView.isReady();
    }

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
        if (!shown || container.listView.isEmpty())
        {
            container.setSelectorVisible(false);
            container.listView.clearSelection();
            return;
        }
        if (container.listView.selectedItem == null && container.listView.isReady())
        {
            container.scrollToTop();
        }
        container.setSelectorVisible(true);
    }

    public void update()
    {
        if (!isActive2())
        {
            if (pendingReload)
            {
                removeChild(container.listView.group);
                container.release();
                container = null;
                container = new CommentPanel(super.theme, getClock(), super.position);
                addChild(container.listView.group);
                canLoad();
                start(true);
                lastActiveTime = System.currentTimeMillis();
                if (pendingFocus && !shown && isItemsReady())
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

    private boolean shouldExpire()
    {
        return isVisibleInTree() && !active2 && cacheEnabled && idleTimeout > 0L && (System.currentTimeMillis() - lastActiveTime) / 1000L > idleTimeout;
    }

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
        for (int i = 0; i < container.listView.items.size(); i++)
        {
            ListRow row;
            if ((row = container.itemAt(i)) != null 
                    && (row instanceof Callback2))
            {
                ((Callback2)row).onResult(flag);
            }
        }

    }

    public boolean processKey(KeyState state)
    {
        return container.handleInput(state);
    }

    public final void resetIdleTimer()
    {
        if (cacheEnabled)
        {
            idleTimeout = (AppSettings.getInstance()).getCacheTtl();
        }
    }

    public final void show2()
    {
        refreshNeeded = true;
    }

    public final boolean isClosed()
    {
        return enabled2 && !active2;
    }

    public final void addListener(int i, ScreenListener screenlistener)
    {
        busy2 = true;
        listener = screenlistener;
        container.setEnabledFlag(false);
        notifyItems(1);
        if (!container.listView.isEmpty() && container.listView.isReady()
                && container.listView.selectedItem == null)
        {
            container.scrollToTop();
        } else if (container.listView.selectedItem != null)
        {
            container.scrollToIndex(container.listView.selectedIndex);
        } else if (!container.listView.isEmpty() && container.listView.isReady())
        {
            container.scrollToTop();
        }
        super.addListener(i, this);
    }

    public final void removeListener(int i, ScreenListener screenlistener)
    {
        busy2 = true;
        listener = screenlistener;
        notifyItems(1);
        if (active2)
        {
            onClose();
            setActive(false);
        }
        beginReverseTransition();
        container.setEnabledFlag(false);
        super.removeListener(i, this);
    }

    public final void onScreenChanged(Screen screen)
    {
        busy2 = false;
        container.setEnabledFlag(true);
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
        busy2 = false;
        if (listener != null)
        {
            listener.onRefresh();
        }
    }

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
            if (!busy2)
            {
                notifyItems(flag ? 0 : 1);
            }
        }
    }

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
                    if (pendingFocus && !shown && isItemsReady())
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
        if (container != null && container.listView.selectedItem != null)
        {
            int j = container.listView.selectedIndex;
            if (j >= 0)
            {
                container.scrollToIndex(j);
            }
        }
    }

    public final boolean isShowing()
    {
        return started;
    }

    private void start(boolean flag)
    {
        if (true != started)
        {
            started = true;
            loadingBar.setVisible(false);
            ScreenBase screen = this;
            if (super.screenListener != null)
            {
                screen.screenListener.onScreenToggled(screen, true);
            }
        }
    }

    public final void onHide()
    {
        listener = null;
        super.onHide();
    }

    private final void queueItem(ApiResult item)
    {
        synchronized (pendingItems)
        {
            pendingItems.addElement(item);
        }
    }

    protected final ApiResult pollItem()
    {
        synchronized (pendingItems)
        {
            if (pendingItems.size() > 0)
            {
                ApiResult item = (ApiResult)pendingItems.elementAt(0);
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

    public final void onTaskEvent(Task task, ApiResult result)
    {
        if (task != pendingTarget)
        {
            return;
        }
        if (!waiting)
        {
            waiting = true;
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

    CommentPanel container;
    boolean active2;
    boolean refreshNeeded;
    private boolean enabled2;
    private boolean cacheEnabled;
    private boolean pendingReload;
    private boolean started;
    private long lastActiveTime;
    private long idleTimeout;
    private ScreenListener listener;
    private boolean busy2;
    private boolean needsPaint;
    private boolean focused;
    private boolean pendingFocus;
    private LoadingIndicator loadingBar;
    protected boolean dirty;
    protected Vector pendingItems;
    protected boolean waiting;
    Object pendingTarget;
}
