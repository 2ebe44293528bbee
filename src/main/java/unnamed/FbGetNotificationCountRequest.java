/*
 * Fetches notification data with one API call, turns it into per-category counts and a latest
 * timestamp, and publishes them. Unread messages and pokes come from numeric unread fields. Friend
 * requests, group invites and event invites are counted by their child nodes. The results go to
 * Api.fireEvent, are stored in countsByName under fixed keys, and are then passed to the listener
 * if one is set. When the call fails, or a field is missing or unparsable, the affected values
 * stay 0 and the event still fires.
 */
package unnamed;

import java.util.Hashtable;

public final class FbGetNotificationCountRequest extends ApiRequest
{
	private Hashtable countsByName = new Hashtable();
	
	public FbGetNotificationCountRequest()
	{
		// The listener starts null, so onComplete runs only if something assigns it.
		super.listener = null;
	}
	
	public void start()
	{
		int messages = 0;
		int pokes = 0;
		int friendRequests = 0;
		int groupInvites = 0;
		int eventInvites = 0;
		long mostRecent = 0L;

		// progress is set to 1 before the call and then replaced by callApi's result code; only 0
		// is treated as success below.
		super.progress = 1;
		
		Hashtable fqlMethodParams = new Hashtable();
		fqlMethodParams.put("method", "facebook.notifications.get");
		
		ApiResponse root = new ApiResponse();
		super.progress = callApi(fqlMethodParams, root, 3);
		
		if (super.progress == 0 &&
				root.getName().equalsIgnoreCase("notifications_get_response"))
		{
			ApiResponse nodeMessages = root.getChild("messages");
			ApiResponse nodePokes = root.getChild("pokes");		
			ApiResponse nodeFriendRequests = root.getChild("friend_requests");			
			ApiResponse nodeGroupInvites = root.getChild("group_invites");
			ApiResponse nodeEventInvites = root.getChild("event_invites");

			ApiResponse sub;
			
			if (nodeMessages != null)
			{
				if ( (sub = nodeMessages.getChild("unread")) != null && sub.getValue().length() > 0)
				{
					try {
						messages = Integer.parseInt(sub.getValue());
					}
					catch (NumberFormatException e) {
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
							+ "Could not parse message unread count " + e.toString());
					}
				}
				
				if ((sub = nodeMessages.getChild("most_recent")) != null
						&& sub.getValue().length() > 0) {
					try
					{
						mostRecent = Long.parseLong(sub.getValue());
						// A negative message timestamp is clamped to 0.
						mostRecent = Math.max(mostRecent, 0L);
					}
					catch (NumberFormatException e)
					{
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
								+ "Could not get message most recent timestamp " + e.toString());
					}						
				}
			}
			
			if (nodePokes != null)
			{
				if ( (sub = nodePokes.getChild("unread")) != null
						&& sub.getValue().length() > 0)
				{
					try {
						pokes = Integer.parseInt(sub.getValue());
					}
					catch (NumberFormatException e) {
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
							+ "Could not parse pokes unread count " + e.toString());
					}
				}
				
				if ( (sub = nodePokes.getChild("most_recent")) != null
						&& sub.getValue().length() > 0) {
					try
					{
						// Taking the maximum keeps the later of the message and poke timestamps.
						// Because mostRecent starts at 0, a negative poke value never lowers it.
						mostRecent = Math.max(Long.parseLong(sub.getValue()), mostRecent);
					}
					catch (NumberFormatException e)
					{
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
								+ "Could not get pokes most recent timestamp " + e.toString());
					}						
				}				

			}
			
			if (nodeFriendRequests != null)
			{
				friendRequests = nodeFriendRequests.getChildCount();
			}
			if (nodeGroupInvites != null)
			{
				groupInvites = nodeGroupInvites.getChildCount();
			}
			if (nodeEventInvites != null)
			{
				eventInvites = nodeEventInvites.getChildCount();
			}
			
		}
		
		// Now, set all the values.
		
		int total = (messages > 0 ? 1 : 0) + pokes + friendRequests + groupInvites + eventInvites;

		// Unread messages add at most 1 to the total however many there are, while every other
		// category adds its full count. For example, 5 messages, 2 pokes and 1 friend request give
		// 1 + 2 + 1 = 4.
		Api.getInstance().fireEvent(total, mostRecent);
		
		countsByName.put("messages", new Integer(messages));
		countsByName.put("pokes", new Integer(pokes));
		countsByName.put("friendRequests", new Integer(friendRequests));
		countsByName.put("groupInvites", new Integer(groupInvites));
		countsByName.put("eventInvites", new Integer(eventInvites));
		countsByName.put("mostRecent", new Long(mostRecent));
		

		if (listener != null) {
			listener.onComplete(this);
		}
	}

}
