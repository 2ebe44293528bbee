/*
 * Builds a facebook.minifeed.get call for one uid, limited to 10 stories, and hands the parameters
 * to the inherited execute.
 */
package unnamed;

import java.util.Hashtable;

public final class MiniFeedRequest extends NewsFeedRequest {
    private String uid;

    public MiniFeedRequest(DataCallback listener, String uid) {
        super(listener, 2);
        this.uid = uid;
        // Math.min(50, 10) is always 10.
        super.limit = Math.min(50, 10);
    }

    public final void start() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.minifeed.get");
        params.put("limit", String.valueOf(super.limit));
        // A negative commentCount asks for comments without a count, zero turns them off, and a
        // positive value sends both the flag and the count.
        if (this.commentCount < 0) {
            params.put("show_comments", "1");
        } else if (this.commentCount == 0) {
            params.put("show_comments", "0");
        } else {
            params.put("show_comments", "1");
            params.put("comment_count", String.valueOf(this.commentCount));
        }

        params.put("uid", this.uid);
        super.execute(params, "minifeed_get_response", 18, "minifeed_story");
    }
}
