/*
 * Loads the comments on one post when start() runs, by calling the stream.getComments API method
 * and building each child of the response into a comment. Authors found in the shared record cache
 * are stored in authorCache. Each non-empty author id is queued, and the queue is handed with
 * authorCache to fetchUsers. The listener's onComplete runs at the end whether or not the call
 * succeeded.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CommentsRequest extends ApiRequest {
    private String postId = "";
    public Hashtable authorCache = new Hashtable();
    public Vector comments;

    public CommentsRequest(TaskListener requestCallback, String postId) {
        listener = requestCallback;
        this.postId = postId;
    }

    public final void start() {
        
        StringList requestUserIdList = new StringList();

        // call
        Hashtable parameters = new Hashtable();
        parameters.put("method", "facebook.stream.getComments");
        parameters.put("post_id", postId);

        // parse results
        ApiResponse data = new ApiResponse();
        // comments is only built when progress is 0 and the response root is named
        // stream_getComments_response; otherwise it stays null.
        progress = callApi(parameters, data, 3);

        // parse
        if(progress == 0 && data.getName().equalsIgnoreCase("stream_getComments_response")) {
            
            comments = new Vector();

            int count = data.getChildCount(), i = 0;
            for(; i < count; i++) {
                
                CommentItem2 comment = ((CommentItem2)(ResponseBuilder.getInstance().buildResponse(18, data.getChildAt(i))));
                // Children that the builder returns as null are skipped and never added.
                if(comment != null) {
                    // check access cache
                    if(comment.getFrom() != null && !comment.getFrom().equals("")) {
                        boolean exists = false;
                        RecordCache2 accessCache = Api.getInstance().getCache();
                        if(accessCache != null) {
                            User user = (accessCache == null) ? null : accessCache.getRecord(comment.getFrom(), false);
                            if(user != null) {
                                authorCache.put(comment.getFrom(), user);
                                exists = true;
                            }
                        }

                        if(!exists) {
                            // perform access query
                            requestUserIdList.add(comment.getFrom());
                        }

                        // perform access query
                        requestUserIdList.add(comment.getFrom());
                    }
                    // Inserting at index 0 reverses the response order: children A, B, C end up
                    // stored as C, B, A.
                    comments.insertElementAt(comment, 0);
                }
            }

        }

        // fetch
        if(requestUserIdList.items.size() > 0) {
            fetchUsers(requestUserIdList, authorCache);
        }

        // notify
        if(listener != null)
            listener.onComplete(this);
    }

}
