/*
 * Calls the photo comments API method for one photo id, turns each photo_comment child of the
 * response into a PhotoComment, and gives it an author from the session friend cache or a new
 * FriendItem holding only the uid. Comments are kept in ascending id order in the public comments
 * vector. Authors whose display name is still empty are then fetched in one batch and swapped in.
 * The callback is told through onAttach whether or not the call succeeded, and errorCode holds the
 * result.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GetPhotoCommentsRequest extends ApiRequest
{
	public Vector comments;
	private String photoId = null;

	public GetPhotoCommentsRequest(final CallbackListener l,
			final String pid)
	{
		super();
		comments = new Vector();
		callback = l;
		photoId = pid;
	}

	public final void start()
	{
		final Hashtable params;
		FriendCache cache;

		params = new Hashtable();
		params.put("method" , "facebook.photos.getComments");
		params.put("pid",      photoId);

		final XmlNode response = new XmlNode();
		// Only errorCode 0 with the expected root tag is parsed; otherwise comments stays empty,
		// yet the name lookup and callback below still run.
		errorCode = callMethod(params,response);

		// Handle Response contents
		if ((errorCode == 0) && (response.getName().equalsIgnoreCase("photos_getComments_response")))
		{
			XmlNode n;
			n = null;

			for (int i = 0; i < response.getChildCount(); ++i)
			{
				n = response.getChildAt(i);
				if ((n != null) && (n.getName().equalsIgnoreCase("photo_comment")))
				{
					PhotoComment comment;

					comment = (PhotoComment)ItemDataFactory.getInstance().createItem(7,n);
					if(comment != null) {
						FriendItem author;

						author 	= null;
						cache 	= SessionHandler.getInstance().getCache();
						if (cache != null)
							author = (cache == null) ? null : cache.getItem(comment.getFrom(),false);
						// A cache miss yields a new FriendItem carrying just the uid, so
						// comment.author is set before the comment is stored.
						if(author == null) {
							author = (FriendItem )ItemDataFactory.getInstance().createItem(1,null);
							author.setUid(comment.getFrom());

							Logger2.info("FbAPI::processGetNotificationFriendRequests(): " +
									"Failed to lookup uid \"" + comment.getFrom() + "\" in friend cache! Adding to fetch list.");
						}
						comment.author = author;
						addCommentSorted(comment);
					}
				}
				else Logger2.error("FbGetPhotoCommentsRequest::runRequest(): Skipping unknown root child tag.");
			}
		}

		// Lookup uids that were part of this request
		StringList toFetch;

		toFetch = new StringList();
		for(final Enumeration e = comments.elements(); e.hasMoreElements();) {

			final PhotoComment comment = (PhotoComment)e.nextElement();
			if(comment.author.getDisplayName(false).length() == 0) {
				toFetch.add(comment.author.getUid());
			}
		}

		// Batch fetch of the authors without a loaded name
		final Hashtable loadedFriends = new Hashtable();
		// Authors are replaced only when fetchUserProfiles returns 0; loadedFriends is read by
		// uid, and a uid missing from it leaves the existing author in place.
		if(0 == fetchUserProfiles(toFetch,loadedFriends)) {

			String uid;
			for(final Enumeration e = comments.elements(); e.hasMoreElements();) {

				final PhotoComment comment = (PhotoComment)e.nextElement();
				if(comment.author.getDisplayName(false).length() == 0) {

					uid = comment.author.getUid();
					FriendItem author = (FriendItem )loadedFriends.get(uid);
					if(author != null) {
						comment.author = author;
					}
				}
			}
		}

		if(callback != null)
			callback.onAttach(this);
	}

	/**
	 * Inserts before the first comment with a larger id, so equal ids keep arrival order; ids
	 * 10,20,30 plus a new 20 give 10,20,20,30, and an empty vector just appends.
	 */
	private void addCommentSorted(PhotoComment comment) {

		boolean added = false;

		if(comments.size() > 0) {

			PhotoComment dataItem;
			for(int i = 0; !added && i < comments.size(); i++) {
				dataItem = (PhotoComment )comments.elementAt(i);
				if(dataItem.getId() > comment.getId()) {
					comments.insertElementAt(comment, i);
					added = true;
				}
			}
		}

		if(!added) {
			comments.addElement(comment);
		}
	}
}
