/*
 * List screen, without caching, that loads items through an InboxLoader and shows each as a
 * CommentRow. onOpen enqueues a loader that becomes the accepted pendingTarget, onClose cancels it
 * and arranges a reopen, and update drains one queued batch per call into the list.
 */
package unnamed;

import java.util.Vector;

public final class FeedScreen extends BaseScreen3 implements ActionHandler
{
    public FeedScreen(int i, int j)
    {
        super(i, j, false);
        reopenPending = false;
        firstLoad = true;
    }

    /**
     * Only reports readiness: true once at least one result is queued.
     */
    protected final boolean canLoad()
    {
        if (isQueueEmpty())
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * firstLoad is true only for the first request after construction or after onClose.
     */
    protected final void onOpen()
    {
        FeedScreen screen = this;
        screen.loading = true;
        screen.loader = new InboxLoader(screen, screen.firstLoad);
        screen.firstLoad = false;
        screen.pendingTarget = screen.loader;
        Api.getInstance().enqueue(screen.loader);
    }

    public final void startTransitionIn()
    {
        super.startTransitionIn();
        SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), "", Localizer.getString(113));
    }

    protected final void onClose()
    {
        super.pendingTarget = null;
        FeedScreen screen = this;
        screen.loading = false;
        if (screen.loader != null)
        {
            Api.getInstance().cancel(screen.loader);
            screen.loader = null;
            screen.clearItems();
        }
        firstLoad = true;
        reopenPending = true;
    }

    public final boolean handleKey(KeyState state)
    {
        boolean flag = false;
        if (!(flag = super.handleKey(state)) && state.isPressed(4))
        {
            flag = HomeController.getInstance().setLocationEnabled(true);
        }
        
        return flag;
    }

    /**
     * Code 3 hits onLoadResult's default case, so only the active state clears; code 2 then clears
     * pendingTarget without a reload.
     */
    public final void onError(Response task)
    {
        onLoadResult(3);
        scheduleReload(2);
    }

    /**
     * Clearing loader first stops a later onClose from cancelling a finished request; the response
     * count selects code 2, 1 or 0.
     */
    public final void onComplete(Response task)
    {
        loader = null;
        if (RecordEntry.isErrorCode2004(task.getCount()))
        {
            scheduleReload(2);
            return;
        }
        if (RecordEntry.isValid(task.getCount()))
        {
            scheduleReload(1);
            return;
        } else
        {
            scheduleReload(0);
            return;
        }
    }

    public final void update()
    {
        // After onClose, the next idle pass asks for a fresh open.
        if (reopenPending && !isActive2())
        {
            reopenPending = false;
            super.refreshNeeded = true;
        }
        // Held across the base update so rebuilding and draining see the same queue.
        synchronized (pendingItems)
        {
            super.update();
            if (loading)
            {
            	ThreadBatchEvent batch;
                Vector items = new Vector();
                // At most one batch per update; a missing batch or null item list adds nothing.
                if ((batch = (ThreadBatchEvent)super.pollItem()) != null && batch.items != null)
                {
                    items = batch.items;
                }
                for (int i = 0; i < items.size(); i++)
                {
                    ThreadSummary comment;
                    if ((comment = (ThreadSummary)items.elementAt(i)) != null)
                    {
                        super.container.addItem(new CommentRow(comment, Api.getInstance().getServerTime(), !isActive2()));
                        // The first row is selected when the screen is selected, awaiting focus,
                        // or the main menu is active.
                        if (super.container.itemList.selectedItem == null && (super.selected || super.pendingFocus || MainMenu.getInstance().isActive()))
                        {
                            super.container.scrollToSelected();
                            super.container.setSelectorVisible(true);
                            super.container.setSelectorEnabled(true);
                        }
                    }
                }

            }
        }
    }

    public final void setVisible2(boolean flag)
    {
        super.setVisible2(flag);
    }

    private InboxLoader loader;
    private boolean loading;
    public boolean reopenPending;
    private boolean firstLoad;
}
