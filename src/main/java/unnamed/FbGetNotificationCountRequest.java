package unnamed;

import java.util.Hashtable;

/**
 * Fetches notification counts, dispatches a total and the latest timestamp to the session, and
 * keeps each count by name.
 */
public final class FbGetNotificationCountRequest extends ApiRequest
{
	private Hashtable countsByName = new Hashtable();
	
	public FbGetNotificationCountRequest()
	{
		// The callback is null unless it is set after construction.
		super.callback = null;
	}
	
	public void start()
	{
		int messages = 0;
		int pokes = 0;
		int friendRequests = 0;
		int groupInvites = 0;
		int eventInvites = 0;
		long mostRecent = 0L;

		super.errorCode = 1;
		
		Hashtable fqlMethodParams = new Hashtable();
		fqlMethodParams.put("method", "facebook.notifications.get");
		
		XmlNode root = new XmlNode();
		super.errorCode = callMethod(fqlMethodParams, root);
		
		if (super.errorCode == 0 &&
				root.getName().equalsIgnoreCase("notifications_get_response"))
		{
			XmlNode nodeMessages = root.getChild("messages");
			XmlNode nodePokes = root.getChild("pokes");		
			XmlNode nodeFriendRequests = root.getChild("friend_requests");			
			XmlNode nodeGroupInvites = root.getChild("group_invites");
			XmlNode nodeEventInvites = root.getChild("event_invites");

			XmlNode sub;
			
			if (nodeMessages != null)
			{
				// An empty or unparsable count stays 0. The failure is only logged.
				if ( (sub = nodeMessages.getChild("unread")) != null && sub.getText().length() > 0)
				{
					try {
						messages = Integer.parseInt(sub.getText());
					}
					catch (NumberFormatException e) {
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
							+ "Could not parse message unread count " + e.toString());
					}
				}
				
				if ((sub = nodeMessages.getChild("most_recent")) != null
						&& sub.getText().length() > 0) {
					try
					{
						mostRecent = Long.parseLong(sub.getText());
						// A negative message timestamp is clamped to 0. Poke timestamps only raise
						// mostRecent through the max.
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
						&& sub.getText().length() > 0)
				{
					try {
						pokes = Integer.parseInt(sub.getText());
					}
					catch (NumberFormatException e) {
						Logger2.info("FbGetNotificationCountRequest::runRequest(): "
							+ "Could not parse pokes unread count " + e.toString());
					}
				}
				
				if ( (sub = nodePokes.getChild("most_recent")) != null
						&& sub.getText().length() > 0) {
					try
					{
						mostRecent = Math.max(Long.parseLong(sub.getText()), mostRecent);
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
				// These counts are the number of child nodes, not parsed text.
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

		// Dispatched even when the call failed, with every count 0.
		Session.getInstance().dispatchEvent(total, mostRecent);
		
		countsByName.put("messages", new Integer(messages));
		countsByName.put("pokes", new Integer(pokes));
		countsByName.put("friendRequests", new Integer(friendRequests));
		countsByName.put("groupInvites", new Integer(groupInvites));
		countsByName.put("eventInvites", new Integer(eventInvites));
		countsByName.put("mostRecent", new Long(mostRecent));
		

		if (callback != null) {
			callback.onAttach(this);
		}
	}

}
