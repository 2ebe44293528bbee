/*
 * Asks whether two users are friends. On a matching reply, the value of friend_info/are_friends is
 * copied into areFriends. It stays empty if callApi returns nonzero or either element is missing,
 * and the listener is notified in every case.
 */
package unnamed;

import java.util.Hashtable;

public final class AreFriendsRequest extends ApiRequest {
	private String firstUids = "";
	private String secondUids = "";
	/**
	 * Raw text of the reply element, not turned into a boolean.
	 */
	public String areFriends = "";

	public AreFriendsRequest(TaskListener newListener, String firstUid, String secondUid) {
		listener = newListener;
		firstUids = firstUid;
		secondUids = secondUid;
	}

	public final void start() {
		// Build API request into a parameter Hashtable
		Hashtable parameters = new Hashtable();
		parameters.put("method", "facebook.friends.areFriends");
		parameters.put("uids1", firstUids);
		parameters.put("uids2", secondUids);

		// Get network response and set the response
		ApiResponse rawResponse = new ApiResponse();
		progress = callApi(parameters, rawResponse, 3);
		if (progress == 0) {
			if (rawResponse.getName().equalsIgnoreCase("friends_areFriends_response")) {
				ApiResponse resp_elem = rawResponse.getChild("friend_info");
				if (resp_elem != null) {
					ApiResponse status_elem = resp_elem.getChild("are_friends");
					if (status_elem != null) {
						areFriends = status_elem.getValue();
					}
				}
			}
		}
		if (listener != null) {
			listener.onComplete(this);
		}
	}
}
