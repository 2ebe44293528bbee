/*
 * Loads inbox threads through the facebook.mailbox.getInbox call and fills in who wrote each
 * thread's most recent message. A listener that is an ActionHandler gets the inbox in pages of
 * five, each sent as a ThreadBatchEvent as soon as it is built; any other listener gets one
 * 20-thread request. fetchPage parses thread elements into ThreadSummary objects and resolves each
 * sender from the current user, then the record cache, then one batched fetchUsers call.
 * onComplete runs at the end in both modes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class InboxLoader extends LoadingTask {
    /**
     * Every summary parsed by this loader, across all pages, in the order they arrived.
     */
    private Vector threads = new Vector();
    private boolean cachedOnly;
    private boolean hasCallback = false;

    public InboxLoader(TaskListener taskListener, boolean useCacheOnly) {
        listener = taskListener;
        if (listener instanceof ActionHandler) {
            hasCallback = true;
        }
        cachedOnly = useCacheOnly;
    }

    public final void start() {
        notifyLoading();
        progress = 1;
        if (hasCallback) {
            if (!cachedOnly) {
                // Unless only cached data is wanted, the cached 5-item pages are removed before
                // fetching.
                invalidateCache();
            }
            int offset = 0;
            // Fetches at most four pages (offsets 0, 5, 10, 15), and a short page marks the end,
            // so 12 threads arrive as pages of 5, 5 and 2.
            while (offset < 20) {
                Vector page = fetchPage(offset, 5);
                // null means no current user was found, so paging stops; a failed request yields
                // an empty page instead, and the size check below stops on that too.
                if (page == null) {
                    break;
                }
                if (page.size() > 0 && (listener instanceof ActionHandler)) {
                    ThreadBatchEvent event = new ThreadBatchEvent();
                    event.items = page;
                    ((ActionHandler) listener).onTaskEvent(this, event);
                }
                if (page.size() != 5) {
                    break;
                }
                offset += 5;
            }
        } else {
            fetchPage(0, 20);
        }
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    private Vector fetchPage(int offset, int limit) {
        Vector pageResults = new Vector();
        // Per-page part of the cache key; invalidateCache rebuilds the same text behind the class
        // name.
        keySuffix = new StringBuffer().append("Offset=").append(offset).append(",Limit=").append(limit).toString();
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.getInbox");
        params.put("limit", String.valueOf(limit));
        if (offset != 0) {
            params.put("start", String.valueOf(offset));
        }
        ApiResponse response = new ApiResponse();
        progress = callApi(params, response, cachedOnly ? 0 : 1);
        // Threads are parsed only on success (progress 0) with the expected root element;
        // otherwise the empty vector is returned.
        if (progress == 0 && response.getName().equalsIgnoreCase("mailbox_getInbox_response")) {
            for (int i = 0; i < response.getChildCount(); i++) {
                ApiResponse child = response.getChildAt(i);
                if (child != null && child.getName().equalsIgnoreCase("thread")) {
                    ThreadSummary summary = (ThreadSummary) ResponseBuilder.getInstance().buildResponse(14, child);
                    if (summary != null) {
                        // Each summary gets a new message with no sender yet, and the sender
                        // lookup below fills it in.
                        summary.recentMessage = new Message2(null);
                        threads.addElement(summary);
                        pageResults.addElement(summary);
                    }
                }
            }
            User currentUser = null;
            try {
                currentUser = Api.getInstance().getCurrentUser();
            } catch (RequestException e) {
                progress = 1;
            }
            if (currentUser == null || currentUser.getUid().length() == 0) {
                return null;
            }
            String myUid = currentUser.getUid();
            RecordCache2 recordCache = Api.getInstance().getCache();
            StringList missingUids = new StringList();
            for (Enumeration it = pageResults.elements(); it.hasMoreElements();) {
                ThreadSummary summary = (ThreadSummary) it.nextElement();
                if (summary != null && summary.recentMessage != null) {
                    String authorUid = summary.getRecentAuthor();
                    if (authorUid.equalsIgnoreCase(myUid)) {
                        summary.recentMessage.sender = currentUser;
                    } else {
                        User cached = recordCache.getRecord(authorUid, false);
                        if (cached != null) {
                            summary.recentMessage.sender = cached;
                        } else {
                            missingUids.add(authorUid);
                        }
                    }
                }
            }
            // All uncached authors of this page are fetched in one call; if that call fails, or a
            // user is missing from its result, those senders stay null.
            if (missingUids.items.size() > 0) {
                Hashtable fetchedUsers = new Hashtable();
                int status = fetchUsers(missingUids, fetchedUsers);
                if (status == 0) {
                    for (Enumeration it2 = pageResults.elements(); it2.hasMoreElements();) {
                        ThreadSummary summary = (ThreadSummary) it2.nextElement();
                        if (summary != null && summary.recentMessage != null && summary.recentMessage.sender == null) {
                            User u = (User) fetchedUsers.get(summary.getRecentAuthor());
                            summary.recentMessage.sender = u;
                        }
                    }
                }
            }
        }
        return pageResults;
    }

    public final void invalidateCache() {
        // Walks the keys of the four 5-item pages and stops at the first key that was not cached;
        // the 20-item key used without an ActionHandler is not among them.
        for (int offset = 0; offset < 20; offset += 5) {
            String key = new StringBuffer().append(getClass().getName()).append("Offset=").append(offset).append(",Limit=").append(5).toString();
            if (!CacheManager.getInstance().remove(key)) {
                return;
            }
        }
    }
}
