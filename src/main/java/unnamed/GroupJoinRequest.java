package unnamed;

import java.util.Hashtable;

public final class GroupJoinRequest extends ApiRequest {
	
	// The group to join.
	private String	groupId;
	private boolean confirm;
	
	/**
	 * Default constructor.
	 * @param listener the request's listener
	 * @param groupId the group ID given by the API
	 * @param confirm whether the join is confirmed
	 */
	public GroupJoinRequest(TaskListener listener, String groupId, boolean confirm) {
		this.groupId = null;
		this.confirm = false;
		
		this.listener = listener;
		this.groupId = groupId;
		this.confirm = confirm;
	}
	
	public void start() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.groups.join");
		params.put("gid", groupId);
		params.put("confirm", (confirm ? "1" : "0"));
		ApiResponse response = new ApiResponse();
		progress = callApi(params, response, 3);
		
		// Function call successful?
		if(progress == 0) {
			// Resolve reply type
			if(response.getName().equalsIgnoreCase("groups_join_response")) {
				if(!response.getValue().equalsIgnoreCase("1")) {
					progress = 1;
				}
			}
		}
		
		// Notify listener
		if(listener != null) {
			listener.onComplete(this);
		}
	}

}
