package unnamed;

import java.util.Hashtable;

/** Joins a group for the logged in user. */
public final class JoinGroupRequest extends ApiRequest {
	private String groupId = null;
	private boolean confirm = false;

	/**
	 * Class constructor
	 *
	 * @param groupId
	 *            is the facebook group ID for the group to join
	 * @param confirm
	 *            is a boolean value for confirming groups
	 */
	public JoinGroupRequest(
			final CallbackListener listener,final String groupId,
			final boolean confirm) {
		callback = listener;
		this.groupId = groupId;
		this.confirm = confirm;
	}

	/**
	 * Starts the facebook.groups.join request
	 */
	public void start() {
		// Set the method string.
		final Hashtable methodParams = new Hashtable();
		methodParams.put("method", "facebook.groups.join");
		// Set the group ID.
		methodParams.put("gid", groupId);
		// The confirm flag is sent as the string "1" or "0".
		if (confirm)
			methodParams.put("confirm", "1");
		else
			methodParams.put("confirm", "0");

		// Make the method call.
		final XmlNode resp = new XmlNode();
		// callMethod fills resp, and an errorCode of 0 means the call itself succeeded.
		errorCode = callMethod(methodParams, resp);

		// 0 means no error
		if (errorCode == 0) {
			// check if we have a groups_join_response node. The content will be '1'
			// if it was successful.
			if (resp.getName().equalsIgnoreCase("groups_join_response") &&
					!resp.getText().equalsIgnoreCase("1")) {
				errorCode = 1;
				Logger2.error("Could not join group for logged in user.");
			}
		}
		// The callback fires on success and failure alike; errorCode tells them apart.
		if (callback != null)
			callback.onAttach(this);
	}
}//JoinGroupRequest
