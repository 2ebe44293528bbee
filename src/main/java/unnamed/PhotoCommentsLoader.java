/*
 * Fetches the comments on one photo through the facebook.photos.getComments call, builds a Message
 * for each photo_comment element and keeps them in comments ordered by timestamp. Each comment
 * takes its author from the record cache, or else from a placeholder User holding only the uid. A
 * second pass batch-loads the authors whose names are still empty. start runs the whole sequence
 * synchronously and then notifies the listener whether or not the call succeeded, leaving the
 * status in progress.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PhotoCommentsLoader extends ApiRequest {
    public Vector comments;
    private String photoId;

    public PhotoCommentsLoader(final TaskListener listener, final String photoId) {
        this.comments = new Vector();
        this.photoId = null;
        this.listener = listener;
        this.photoId = photoId;
    }

    public final void start() {
        final Hashtable params = new Hashtable();
        params.put("method", "facebook.photos.getComments");
        params.put("pid", this.photoId);
        final ApiResponse root = new ApiResponse();
        // A progress of 0 counts as success. Any other value skips parsing and leaves comments
        // empty, but the rest of start still runs.
        super.progress = this.callApi(params, root, 3);
        if (super.progress == 0 && root.getName().equalsIgnoreCase("photos_getComments_response")) {
            for (int i = 0; i < root.getChildCount(); ++i) {
                final ApiResponse commentElement = root.getChildAt(i);
                if (commentElement != null && commentElement.getName().equalsIgnoreCase("photo_comment")) {
                    final Message comment = (Message)ResponseBuilder.getInstance().buildResponse(7, commentElement);
                    if (comment != null) {
                        comment.user = null;
                        final RecordCache2 cache = Api.getInstance().getCache();
                        if (cache != null) {
                            comment.user = ((cache == null) ? null : cache.getRecord(comment.getFrom(), false));
                        }
                        if (comment.user == null) {
                            // Placeholder author with only its uid set, so the name-loading pass
                            // below picks it up.
                            comment.user = (User)ResponseBuilder.getInstance().buildResponse(1, null);
                            comment.user.setUid(comment.getFrom());
                        }
                        this.insertSorted(comment);
                    }
                }
            }
        }
        // fetch the names of commenters that were not in the cache
        final StringList toLoad = new StringList();
        for (final Enumeration e = this.comments.elements(); e.hasMoreElements(); ) {
            final Message msg = (Message)e.nextElement();
            if (msg.user.getName(false).length() == 0) {
                toLoad.add(msg.user.getUid());
            }
        }
        final Hashtable loadedUsers = new Hashtable();
        // The loaded users are swapped in, looked up by uid, only when fetchUsers returns 0.
        // Authors missing from the result keep their placeholder.
        if (this.fetchUsers(toLoad, loadedUsers) == 0) {
            for (final Enumeration e2 = this.comments.elements(); e2.hasMoreElements(); ) {
                final Message msg2 = (Message)e2.nextElement();
                if (msg2.user.getName(false).length() == 0) {
                    final User full = (User)loadedUsers.get(msg2.user.getUid());
                    if (full == null) {
                        continue;
                    }
                    msg2.user = full;
                }
            }
        }
        if (this.listener != null) {
            this.listener.onComplete(this);
        }
    }

    /**
     * Inserts before the first comment with a strictly later timestamp, so ties keep arrival
     * order. With timestamps 10, 20, 20, a new 15 goes to index 1 and a new 20 goes to the end.
     */
    private void insertSorted(final Message comment) {
        boolean added = false;
        if (this.comments.size() > 0) {
            for (int i = 0; !added && i < this.comments.size(); ++i) {
                final Message comp = (Message)this.comments.elementAt(i);
                if (comp.getTimestamp() > comment.getTimestamp()) {
                    this.comments.insertElementAt(comment, i);
                    added = true;
                }
            }
        }
        if (!added) {
            this.comments.addElement(comment);
        }
    }
}
