package unnamed;

import java.util.Hashtable;

/**
 * Networking thread used for poking friends.
 */

public final class PokeRequest extends ApiRequest {

	private String uid;

	public PokeRequest(TaskListener aListener, String targetId) {
		uid = "";

		listener = aListener;
		uid = targetId;
	}

	public final void execute4() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.pokes.poke");
		params.put("uid", uid);

		ApiResponse resp = new ApiResponse();
		errorCode = callApi(params, resp, 3);

		if (errorCode == 0) {
			if (resp.getTagName().equalsIgnoreCase("pokes_poke_response")) {
				if (resp.getText().length() == 0) {
					errorCode = 1;
					try {
						if (Integer.parseInt(resp.getText()) == 1) {
							errorCode = 0;
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		// Notify the listener of the operation's completion
		if (listener != null) {
			listener.onComplete(this);
		}
	}
}
