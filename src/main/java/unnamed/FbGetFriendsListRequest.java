/*
 * Loads the signed-in user's friends in two API calls and stores them in the session's friend
 * cache. An FQL query returns up to 20 friends ordered by name. Each parsed FriendItem goes into
 * friendsByUid, and its uid goes into a comma-separated list. A second call fetches contact info
 * for those uids and merges each result into the entry with the same uid. The cache is filled only
 * if errorCode is still 0 after both calls, and the callback's onAttach runs afterwards whether or
 * not anything succeeded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FbGetFriendsListRequest extends ApiRequest
{
	private Hashtable friendsByUid = new Hashtable();
	
	public FbGetFriendsListRequest(CallbackListener tlc)
	{
		super.callback = tlc;
	}
	
	public void start()
	{
		String profileId = "";

		try {
			profileId = Session.getInstance().getUserId();
		}
		catch (ApiException e) {
			// A failed user-id lookup leaves profileId empty, so both API calls are skipped. The
			// non-zero errorCode also skips the cache update.
			super.errorCode = 2003;
		}
		
		if (profileId.length() > 0) {
			
			StringBuffer message = new StringBuffer(
					"SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2 IN (")
					.append(profileId)
					.append(")) ORDER BY name");
			message.append(" LIMIT 20");
			Hashtable fqlMethodParams = new Hashtable();
			fqlMethodParams.put("method", "facebook.fql.query");
			fqlMethodParams.put("query", message.toString());
			XmlNode root = new XmlNode();
			super.errorCode = callMethod(fqlMethodParams, root);
			if (super.errorCode == 0 &&
					root.getName().equalsIgnoreCase("fql_query_response"))
			{
				FriendItem friend = null;
				XmlNode child = null;
				StringBuffer bufUids = new StringBuffer();
				for (int i = 0; i < root.getChildCount(); i++)
				{
					child = root.getChildAt(i);
					if ((friend = (FriendItem)
								ItemDataFactory.getInstance().createItem2(1, child)
								) != null)
					{
						// profileId is reused to hold each friend's uid. A uid seen twice replaces
						// the earlier table entry but appears twice in the uid list.
						profileId = friend.getUid();
						friendsByUid.put(profileId, friend);
						
						// Add a ","
						if (bufUids.length() > 0)
						{
							bufUids.append(",");
						}
						bufUids.append(profileId);
						
					}
				}
				
				// With all the UIDs from the FQL lookup,
				// complete the data with the contact info call

				fqlMethodParams.clear();
				fqlMethodParams.put("method", "facebook.users.getContactInfo");
				fqlMethodParams.put("uids", bufUids.toString());
				fqlMethodParams.put("friends", "0");
				root = new XmlNode();
				// When no friends were parsed, the contact call is skipped and errorCode keeps the
				// 0 from the first call, so an empty result still counts as success.
				if (bufUids.length() > 0)
					super.errorCode = callMethod(fqlMethodParams, root);
		
				// If the contact call fails, errorCode is non-zero and none of the friends from
				// the first call reach the cache.
				if (super.errorCode == 0 && bufUids.length() > 0 &&
					root.getName().equalsIgnoreCase("users_getContactInfo_response"))
				{
					friend = null;
					child = null;
					FriendItem oldFriend = null;
					FriendItem mergedFriend = null;
					for (int i = 0; i < root.getChildCount(); i++)
					{
						child = root.getChildAt(i);
						if ((friend = (FriendItem)
									ItemDataFactory.getInstance().createItem2(1, child)
									) != null)
						{
							oldFriend = (FriendItem) friendsByUid.get(friend.getUid());
							mergedFriend = (FriendItem) ItemDataFactory.getInstance().mergeWithUid(oldFriend, friend);
							friendsByUid.put(friend.getUid(), mergedFriend);
						}
					}	
				}
			}
		}

		if (super.errorCode == 0)
		{
			Logger2.info("FbGetFriendsListRequest::runRequest(): Got friends list ok, now populating cache.");
			
			FriendItem friendItem = null;
			
			FriendCache cache = Session.getInstance().getCache();
			
			// Hashtable enumeration order is unspecified, so items reach the cache in no set
			// order, not in the query's name order.
			Enumeration e = this.friendsByUid.elements();
			while (e.hasMoreElements()) {
				friendItem = (FriendItem) e.nextElement();
				cache.addItem(friendItem, true);
			}
		}
	
		if (callback != null) {
			callback.onAttach(this);
		}
	}
}
