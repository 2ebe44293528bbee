/*
 * Posts a comment on a stream post, then notifies the listener whether or not the call worked. The
 * reply's value is kept in responseText. When callApi returns 0 but that value is "0", progress is
 * set to 1.
 */
package unnamed;

import java.util.Hashtable;

public final class AddCommentRequest2 extends ApiRequest {
	private String uid = "";
	private String postId = "";
	public String responseText = "";
	private String commentText = "";

	public AddCommentRequest2(TaskListener aListener, String aUid,
			String aPostId, String aCommentText) {
		listener = aListener;
		uid = aUid;
		postId = aPostId;
		commentText = aCommentText;
	}

	public final void start() {
		// Build API request into a parameter Hashtable
		Hashtable parameters = new Hashtable();
		parameters.put("method", "facebook.stream.addComment");
		parameters.put("uid", uid);
		parameters.put("post_id", postId);
		// The comment text is UTF-8 encoded before it is added to the parameters; the other values
		// go in as given.
		parameters.put("comment", TextCodec.utf8Encode(commentText));

		// Get network response and set the response
		ApiResponse rawResponse = new ApiResponse();
		progress = callApi(parameters, rawResponse, 3);
		if (progress == 0
				&& rawResponse.getName().equalsIgnoreCase(
						"stream_addComment_response")) {
			responseText = rawResponse.getValue();
			if (responseText.equalsIgnoreCase("0")) {
				progress = 1;
			}
		}
		if (listener != null) {
			listener.onComplete(this);
		}
	}
}
