/*
 * Loads one page's status by name, then the comments on it and the profiles of the commenters,
 * storing those profiles in page.extraData before telling the listener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PageLoadTask extends ApiRequest {
	
	private CallbackListener listener;
	
	private String pageName;
	
	public StatusItemData page;

	public PageLoadTask(CallbackListener listener, String pageName) {
		this.listener = listener;
		this.pageName = pageName;
		
		page = null;
	}

	public void start() {
		Vector _pageNameList = new Vector(1);
		_pageNameList.addElement(pageName);
		
		UserStatusLoader pageLoader = new UserStatusLoader(null, _pageNameList);
		pageLoader.start();
		
		// On a loader error page stays null, so only the listener call below runs.
		if (pageLoader.getErrorCode() == 0) {
			page = (StatusItemData)pageLoader.getStatusMap().get(pageName);
			
			FriendCache cache = SessionHandler.getInstance().getCache();
			if (cache != null) {
				// The square picture is taken from the cached friend entry when one exists.
				FriendItem item = cache.getItem(pageName, false);
				
				if (item != null)
					page.setPicSquare(item.getPicSquare());
			}
		}
		
		if (page != null) {
			Hashtable statusMap = new Hashtable();
			Hashtable commentMap = new Hashtable();
			
			statusMap.put("suck..", page);
			fetchStatusComments(statusMap, commentMap);

			StringList uids = null;
			
			// Null or empty uids in the comment map are skipped; the list is only created once a
			// uid is found.
			for (Enumeration e = commentMap.elements(); e.hasMoreElements(); ) {
				String uid = (String)e.nextElement();
				
				if (uid != null && uid.length() > 0) {
					if (uids == null) 
						uids = new StringList();
					
					uids.add(uid);
				}
			}

			Hashtable _map = new Hashtable();
			if (uids != null)
				fetchUserProfiles(uids, _map);
			
			page.extraData = _map;
		}
		
		if (listener != null)
			listener.onAttach(this);
	}
}
