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

    protected final void onOpen()
    {
        FeedScreen screen = this;
        screen.loading = true;
        screen.loader = new InboxLoader(screen, screen.firstLoad);
        screen.firstLoad = false;
        screen.pendingTarget = screen.loader;
        TaskQueue.getInstance().enqueue(screen.loader);
    }

    public final void startTransitionIn()
    {
        super.startTransitionIn();
        AppDisplay.getInstance().setSoftkeys(StringResources.getString(128), "", StringResources.getString(113));
    }

    protected final void onClose()
    {
        super.pendingTarget = null;
        FeedScreen screen = this;
        screen.loading = false;
        if (screen.loader != null)
        {
            TaskQueue.getInstance().remove(screen.loader);
            screen.loader = null;
            screen.clearItems();
        }
        firstLoad = true;
        reopenPending = true;
    }

    public final boolean processKey(KeyState state)
    {
        boolean flag = false;
        if (!(flag = super.processKey(state)) && state.isPressed(4))
        {
            flag = HomeController.getInstance().setLocationEnabled(true);
        }
        
        return flag;
    }

    public final void onError(Task task)
    {
        onLoadResult(3);
        scheduleReload(2);
    }

    public final void onComplete(Task task)
    {
        loader = null;
        if (RecordEntry.isErrorCode2004(task.getCode()))
        {
            scheduleReload(2);
            return;
        }
        if (RecordEntry.isValid(task.getCode()))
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
        if (reopenPending && !isActive2())
        {
            reopenPending = false;
            super.refreshNeeded = true;
        }
        synchronized (pendingItems)
        {
            super.update();
            if (loading)
            {
            	ThreadBatchEvent batch;
                Vector items = new Vector();
                if ((batch = (ThreadBatchEvent)super.pollItem()) != null && batch.items != null)
                {
                    items = batch.items;
                }
                for (int i = 0; i < items.size(); i++)
                {
                    CommentItem comment;
                    if ((comment = (CommentItem)items.elementAt(i)) != null)
                    {
                        super.container.addItem(new CommentRow(comment, TaskQueue.getInstance().getSyncDelay(), !isActive2()));
                        if (super.container.listView.selectedItem == null && (super.busy || ListenerRegistry.getInstance().isActive()))
                        {
                            super.container.scrollToTop();
                            super.container.setSelectorVisible(true);
                            super.container.setSelectorActive(true);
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
