/*
 * Asks the API to add one user as a friend and reports back to a listener. progress takes
 * callApi's result and becomes 1 only for a friends_add_response whose value is "0".
 */
package unnamed;

import java.util.Hashtable;

public final class FriendAddRequest extends ApiRequest {

    private String userId = "";
    private String responseValue = "";

    public FriendAddRequest(TaskListener callback, String targetUserId) {
        listener = callback;
        userId = targetUserId;
    }

    public final void start() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.friends.add");
        params.put("uid", userId);
        ApiResponse response = new ApiResponse();
        progress = callApi(params, response, 3);

        if (progress == 0 && response.getName().equalsIgnoreCase("friends_add_response")) {
            responseValue = response.getValue();
            /* check value */
            if (responseValue.equalsIgnoreCase("0")) {
                progress = 1;
            }
        }
        // The listener is told on every outcome, so it has to read progress to tell success from
        // failure.
        if (listener != null) {
            listener.onComplete(this);
        }
    }
}
