/*
 * Posts a comment on a photo through the facebook.photos.addComment API method. start() builds the
 * request table, runs callApi, sets progress to 1 only on a confirmed reply, then calls
 * onComplete.
 */
package unnamed;

import java.util.Hashtable;

public final class AddCommentRequest
extends ApiRequest {
    private String photoId = "";
    private String commentBody = "";

    public AddCommentRequest(TaskListener taskListener, String string, String string2) {
        this.listener = taskListener;
        this.photoId = string;
        this.commentBody = string2;
    }

    @Override
    public final void start() {
        Hashtable hashtable = new Hashtable();
        Hashtable hashtable2 = hashtable;
        hashtable2.put("method", "facebook.photos.addComment");
        hashtable2.put("pid", this.photoId);
        hashtable2.put("body", TextCodec.utf8Encode(this.commentBody));
        ApiResponse apiResponse = new ApiResponse();
        this.progress = this.callApi(hashtable, apiResponse, 3);
        // All three must hold: callApi returned 0, the reply element is
        // photos_addComment_response, and its value is "0". Otherwise progress keeps what callApi
        // returned.
        if (this.progress == 0 && apiResponse.getName().equalsIgnoreCase("photos_addComment_response") && apiResponse.getValue().equalsIgnoreCase("0")) {
            this.progress = 1;
        }
        // onComplete fires on failure too, so the listener reads progress for the outcome.
        if (this.listener != null) {
            this.listener.onComplete(this);
        }
    }
}
