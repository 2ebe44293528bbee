/*
 * Fetches a user's profile in start with two API calls, contact info first and basic info second,
 * and writes both into a new Params. Only a progress of 0 leads to parsing each reply. The name
 * goes to token, pic_square to userId, and other non-empty fields to setParam. Flagged lists are
 * joined with ", ", the status message becomes sessionKey and a status event, and the first work
 * position is stored as "work". The listener is called at the end whatever the outcome.
 */
package unnamed;

import java.util.Hashtable;

public final class UserProfileLoader extends ApiRequest {
	/**
	 * Sent as "uids" in both calls and also used as the cache key for the status event.
	 */
	private String userIds = "";
	public Params profile = null;

	/**
	 * A request to retrieve profile information for a user.
	 */
	public UserProfileLoader(TaskListener listener, String userIds) {
		this.listener = listener;
		
		this.userIds = userIds;
	}

	public final void start() {
		// A fresh profile is built on every start, so results of an earlier run are not kept.
		profile = (Params) ResponseBuilder.getInstance().buildResponse(16, null);
		
		Hashtable params = new Hashtable();
		
		// Contact info & name
		params.put("method", "facebook.users.getContactInfo");
		params.put("uids", userIds);
		params.put("friends", "0");
		
		ApiResponse response = new ApiResponse();
		// progress holds the call's result, and only 0 leads to parsing.
		progress = callApi(params, response, 3);
		
		if (progress == 0) {
			// Parse the response
			if (response.getName().equalsIgnoreCase("users_getContactInfo_response")) {
				// Collect the contact fields
				ApiResponse infoNode = response.getChild("contact_info");
				if (infoNode != null) {
					for (int i = 0; i < infoNode.getChildCount(); ++i) {
						ApiResponse field = infoNode.getChildAt(i);
						if (field != null) {
							String fieldName = field.getName();
							String value = field.getValue();
							// The name is stored in token instead of the parameters. Other fields
							// are stored only when their value is not empty.
							if (fieldName.compareTo("name") == 0) {
								profile.token = value;
							} else if (value.length() > 0) {
								profile.setParam(fieldName, value);
							}
						}
					}
				}
			}
		}
		
		// Basic profile fields
		params.clear();
		params.put("method", "facebook.users.getInfo");
		params.put("uids", userIds);
		params.put("fields", "affiliations,pic_square,meeting_for,meeting_sex,birthday,status,relationship_status,political,work_history");
		
		// The same response object is reused, so this call's reply replaces the contact-info
		// reply.
		progress = callApi(params, response, 3);
		if (progress == 0) {
			if (response.getName().equalsIgnoreCase("users_getInfo_response") && response.getChild("user") != null) {
				ApiResponse user = response.getChild("user");
				if (user != null) {
					// For each item in the children
					for (int j = 0; j < user.getChildCount(); ++j) {
						ApiResponse field = user.getChildAt(j);
						if (field == null) {
							continue;
						}

						String fieldName = field.getName();
						String value = field.getValue();
						// The photo value is stored in userId rather than in the parameters.
						if (fieldName.compareTo("pic_square") == 0) {
							// The square user photo
							profile.userId = value;
						} else {
							if (value.length() > 0) {
								profile.setParam(fieldName, value);
							}
						}
					}
				}
				
				// Affiliations
				ApiResponse node = user.getChild("affiliations");
				if (node != null) {
					String list = node.getAttribute("list");
					// The list is parsed only when its list attribute equals "true", ignoring
					// case.
					if (list != null && list.length() != 0 && list.equalsIgnoreCase("true")) {
						// Process the affiliations list
						StringBuffer buildAff = new StringBuffer();
						
						ApiResponse currentAff, nameNode;
						currentAff = null;
						for (int j = 0; j < node.getChildCount(); ++j) {
							// Add the affiliation
							currentAff = node.getChildNamed("affiliation", j);
							nameNode = currentAff == null? null : currentAff.getChild("name");
							if (nameNode != null && nameNode.getValue().length() > 0) {
								if (buildAff.length() > 0) {
									buildAff.append(", ");
								}
								// Names are joined with ", ". For example, names A and B give "A,
								// B".
								buildAff.append(nameNode.getValue());
							}
						}
						
						// The joined text is stored under the name of the last affiliation node
						// found, and only if that last lookup found one.
						if (currentAff != null) {
							profile.setParam(currentAff.getName(), buildAff.toString());
						}
					}
				}
				
				// Meeting for
				node = user.getChild("meeting_for");
				if (node != null) {
					String list = node.getAttribute("list");
					if (list != null && list.length() > 0 && list.equalsIgnoreCase("true")) {
						// Process the "seeking" list
						StringBuffer buildStr = new StringBuffer();
						
						ApiResponse currentItem, sexNode;
						currentItem = null;
						for (int j = 0; j < node.getChildCount(); ++j) {
							// Add the entry
							currentItem = node.getChildNamed("seeking", j);
							// Here the entry node's own value is used, not a child name node.
							sexNode = currentItem;
							if (sexNode != null && sexNode.getValue().length() > 0) {
								if (j > 0) {
									buildStr.append(", ");
								}
								buildStr.append(sexNode.getValue());
							}
						}
						
						if (currentItem != null) {
							profile.setParam(currentItem.getName(), buildStr.toString());
						}
					}
				}
				
				// Meeting sex
				node = user.getChild("meeting_sex");
				if (node != null) {
					String list = node.getAttribute("list");
					if (list != null && list.length() > 0 && list.equalsIgnoreCase("true")) {
						// Process the "sex" list
						StringBuffer buildStr = new StringBuffer();
						
						ApiResponse currentItem, sexNode;
						currentItem = null;
						for (int j = 0; j < node.getChildCount(); ++j) {
							// Add the entry
							currentItem = node.getChildNamed("sex", j);
							sexNode = currentItem;
							if (sexNode != null && sexNode.getValue().length() > 0) {
								if (j > 0) {
									buildStr.append(", ");
								}
								buildStr.append(sexNode.getValue());
							}
						}
						
						if (currentItem != null) {
							profile.setParam(currentItem.getName(), buildStr.toString());
						}
					}
				}
				
				// Get the user's current status
				node = user.getChild("status");
				if (node != null) {
					// The status event is built alongside the profile fields and carries the same
					// message and time.
					StatusUpdate statusEvent = (StatusUpdate)ResponseBuilder.getInstance().buildResponse(0, null);
					
					// Add the user id
					statusEvent.setUid(userIds);
					
					// Get the current status message
					ApiResponse msg = node.getChild("message");
					if (msg != null && msg.getValue().length() > 0) {
						profile.sessionKey = msg.getValue();
						statusEvent.setMessage(msg.getValue());
					}
					
					// Get the current status time
					ApiResponse timeNode = node.getChild("time");
					if (timeNode != null && timeNode.getValue().length() > 0) {
						profile.setLongValue(timeNode.getValue());
						statusEvent.setTimestamp(timeNode.getValue());
					}
					
					// Forward to the attached listeners
					RecordCache2 kvrCache = Api.getInstance().getCache();
					// The status event is attached only when the cache already holds an entry for
					// these ids.
					if (kvrCache != null && kvrCache.hasEntry(userIds)) {
						kvrCache.attachListener(userIds, statusEvent);
					}
				}
				
				// Work history
				node = user.getChild("work_history");
				if (node != null) {
					String list = node.getAttribute("list");
					if (list != null && list.length() > 0 && list.equalsIgnoreCase("true")) {
						// Process the work list
						ApiResponse workInfo = node.getChild("work_info");
						if (workInfo != null) {
							ApiResponse position = workInfo.getChild("position");
							if (position != null && position.getValue().length() > 0) {
								profile.setParam("work", position.getValue());
							}
						}
					}
				}
			}
		}
		
		// The listener runs after both calls, whether or not either of them succeeded.
		if (listener != null) {
			listener.onComplete(this);
		}
	}

}
