/*
 * Loads the session user's profile, the comments on its status and the commenters' profiles,
 * stores those in root.profile.extraData, notifies the callback, and then sets root as the
 * session's current user.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class StoredPageLoadTask extends ApiRequest {
	public FriendItem root;

	public StoredPageLoadTask(CallbackListener listener) {
		callback = listener;
		root = null;

		new Hashtable();
	}

	public void start() {
		String uid = "";

		try {
			uid = SessionHandler.getInstance().getUid();
		} catch (ApiException exc) {
			// uid stays empty after this error, so the fetches are skipped and root stays null.
			errorCode = 2003;
		}

		if (uid.length() > 0) {
			StringList uids = new StringList();
			Hashtable profileMap = new Hashtable();
			uids.add(uid);

			errorCode = fetchUserProfiles(uids, profileMap);

			if (errorCode == 0) {
				root = (FriendItem)profileMap.get(uid);
				Hashtable statusMap = new Hashtable();
				Hashtable commentMap = new Hashtable();

				statusMap.put("suck..", root.profile);

				fetchStatusComments(statusMap, commentMap);

				StringList _userIDList = null;
				for (Enumeration e = commentMap.elements(); e.hasMoreElements(); ) {
					String s = (String)e.nextElement();

					if (s != null && s.length() > 0) {
						if (_userIDList == null) 
							_userIDList = new StringList();
						
						_userIDList.add(s);
					}
				}

				Hashtable _map = new Hashtable();
				if (_userIDList != null)
					fetchUserProfiles(_userIDList, _map);
				
				root.profile.extraData = _map;
			}
		}

		if (callback != null)
			callback.onAttach(this);

		// Runs after the callback and even on failure, when root is null.
		SessionHandler.getInstance().setCurrentUser(root);
	}
}
