package unnamed;

import java.util.Hashtable;

/**
 * Sends the Like request command to the Facebook Server.
 */
public final class LikeRequest extends ApiRequest {

	private String userId = "";
	private String postId = "";
	private String message = "";

	public LikeRequest(TaskListener callback, String uid, String pid) {
		super.listener = callback;
		userId = uid;
		postId = pid;
	}

	/**
	 * Send like request posted from the user to the Facebook Server.
	 */
	public final void start() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.stream.addLike");
		params.put("uid", this.userId);
		params.put("post_id", this.postId);

		ApiResponse response = new ApiResponse();
		super.progress = callApi(params, response, 3);
		if (super.progress == 0 && response.getName().equalsIgnoreCase("stream_addLike_response")) {
			this.message = response.getValue();
			if (this.message.equalsIgnoreCase("0")) {
				super.progress = Integer.parseInt(this.message);
			}
		}
		if (super.listener != null) {
			listener.onComplete(this);
		}
	}
}
