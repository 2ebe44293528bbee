/*
 * Sends a poke for one user id through the API and always reports completion to the listener, with
 * progress 0 meaning success.
 */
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

	public final void start() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.pokes.poke");
		params.put("uid", uid);

		ApiResponse resp = new ApiResponse();
		// A nonzero result from callApi is kept as progress, and the response is not inspected.
		progress = callApi(params, resp, 3);

		if (progress == 0) {
			if (resp.getName().equalsIgnoreCase("pokes_poke_response")) {
				if (resp.getValue().length() != 0) {
					// A value other than 1, or one that is not a number, leaves progress at 1 so
					// the poke counts as failed.
					progress = 1;
					try {
						if (Integer.parseInt(resp.getValue()) == 1) {
							progress = 0;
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
