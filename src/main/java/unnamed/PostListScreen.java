/*
 * Cached list screen that fetches posts through a StreamRequest and adds each as a FeedEntry.
 * onResponse stores two tables from the current request, which canLoad and each FeedEntry need;
 * onOpen and onClose start and cancel the request, and update turns queued posts into rows.
 */
package unnamed;

import java.util.Hashtable;

public final class PostListScreen extends BaseScreen3 
	implements ResponseListener, SessionListener
{
    public PostListScreen(int i, int j)
    {
        super(i, j, true);
        fetcher = null;
        firstFetch = true;
        reloadPending = false;
    }

    /**
     * False until onResponse supplies params. Otherwise adds a ComposerScreen row, and while
     * waiting is false also sets softkeys and, unless a reload follows a close, adds a status row.
     */
    protected final boolean canLoad()
    {
        if (params == null)
        {
            return false;
        }
        super.container.addItem(new ComposerScreen());
        if (!waiting)
        {
            if (!reloadPending)
            {
                UrlLink statusRow = new UrlLink(Localizer.getString(39), 
                		LauncherConfig.plainFont, LauncherConfig.plainFont);
                super.container.addItem(statusRow);
            }
            SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), "", Localizer.getString(113));
        }
        return true;
    }

    protected final void onOpen()
    {
        PostListScreen screen = this;
        screen.fetcher = new StreamRequest(screen, screen.firstFetch);
        screen.firstFetch = false;
        screen.pendingTarget = screen.fetcher;
        Api.getInstance().enqueue(screen.fetcher);
    }

    protected final void onClose()
    {
        super.pendingTarget = null;
        PostListScreen screen = this;
        if (screen.fetcher != null)
        {
            Api.getInstance().cancel(screen.fetcher);
            screen.fetcher = null;
        }
        screen.clearItems();
        screen.firstFetch = true;
        screen.reloadPending = true;
    }

    /**
     * Calls from any request but the current fetcher are ignored, as in onComplete and onResponse.
     */
    public final void onError(Response task)
    {
        if (task != fetcher)
        {
            return;
        }
        fetcher = null;
        scheduleReload(2);
    }

    public final void onComplete(Response task)
    {
        if (task != fetcher)
        {
            return;
        }
        fetcher = null;
        // Maps the count to code 2 for the 2004 error, 1 when valid, 0 otherwise.
        if (RecordEntry.isErrorCode2004(task.getCount()))
        {
            scheduleReload(2);
            return;
        }
        if (RecordEntry.isValid(task.getCount()))
        {
            scheduleReload(1);
            return;
        }
        scheduleReload(0);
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

    public final void update()
    {
        if (reloadPending && !isActive2())
        {
            reloadPending = false;
            refreshNeeded = true;
        }
        // Set by onLoadEnd; the refresh runs here on the update pass, not in the callback.
        if (refreshPending)
        {
            refreshPending = false;
            super.container.refresh();
        }
        synchronized (super.pendingItems)
        {
            super.update();
            // Posts are drained only once the list has rows, all queued ones per pass, each built
            // with the stored tables.
            if (!super.container.itemList.isEmpty())
            {
                for (Post post = (Post)pollItem(); post != null; post = (Post)pollItem())
                {
                    FeedEntry entry = new FeedEntry(this, post, !isActive2(), 
                    		Api.getInstance().getServerTime(), params, 
                    		extraParams);
                    super.container.addItem(entry);
                }

            }
        }
    }

    /**
     * Builds a non-first request only to invalidate its cache; it is not enqueued.
     */
    public final void onLoadStart()
    {
        firstFetch = false;
        StreamRequest request;
        (request = new StreamRequest(this, firstFetch)).invalidateCache();
    }

    public final void onLoadEnd()
    {
        refreshPending = true;
    }

    public final void onResponse(Response task, Hashtable hashtable, Hashtable hashtable1)
    {
        if (task != fetcher)
        {
            return;
        }
        params = hashtable;
        extraParams = hashtable1;
    }

    private StreamRequest fetcher;
    private boolean firstFetch;
    private boolean refreshPending;
    private boolean reloadPending;
    private Hashtable params;
    private Hashtable extraParams;
}
