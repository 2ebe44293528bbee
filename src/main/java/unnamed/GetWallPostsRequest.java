package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches wall posts for uid and fills posts. Authors come from the cache, the logged-in user or a
 * profile fetch.
 */
public final class GetWallPostsRequest extends ApiRequest {
  private String uid;
  private String uidFrom;
  private int limit;

  public Vector posts = new Vector();

  public GetWallPostsRequest(final CallbackListener callback, final String uid, final String from) {
    this.callback = callback;
    this.uid = uid;
    this.uidFrom = from;
    // Both arguments are 20, so limit is always 20.
    limit = Math.min(20, 20);
  }

  public void start() {
    // prepare the method parameters
    final Hashtable values = new Hashtable();
    values.put("method", "facebook.wall.get");
    values.put("uid", uid);
    values.put("start", "" + 0);
    values.put("limit", "" + limit);
    // uid_from is sent only when non-null and non-empty.
    if (uidFrom != null && uidFrom.length() > 0) values.put("uid_from", uidFrom);

    // process data
    final XmlNode dataRoot = new XmlNode();
    // callMethod fills dataRoot; a non-zero result skips the post loop, but the author steps below
    // still run.
    errorCode = callMethod(values, dataRoot);

    if (errorCode == 0 && dataRoot.getName().equalsIgnoreCase("wall_get_response")) {
      // process wall post items from response
      for (int i = 0; i < dataRoot.getChildCount(); i++) {
        final XmlNode postNode = dataRoot.getChildAt(i);
        // process the data
        final WallPostItemData wallPostItemData = (WallPostItemData)ItemDataFactory.getInstance().createItem(17, postNode);
        // Posts the factory cannot build are skipped, so posts may hold fewer items than the
        // response has children.
        if (wallPostItemData == null) {
          ErrorLogger.error("FbGetWallPostsRequest::runRequest(): some child tag of message is null or we could not get author id. Skipping.");
          continue;  // Try the next one
        }

        // resolve the author
        FriendItem authorItem = null;
        // find author from cache
        FriendCache cache = SessionHandler.getInstance().getCache();
        if (cache != null) {
          authorItem = (cache == null) ? null : cache.getItem(wallPostItemData.getFrom(), false);
        }

        // last resort: temporary author
        if (authorItem == null) {
          authorItem = (FriendItem)ItemDataFactory.getInstance().createItem(1, null);
          authorItem.setUid(wallPostItemData.getFrom());
        }

        wallPostItemData.author = authorItem;

        // Add post to list
        posts.addElement(wallPostItemData);
      }
    } else {
      // call method failed, we have to skip this request
      ErrorLogger.error("FbGetWallPostsRequest::runRequest() Call method failed. Skipping response.");
    }

    // get the logged in user
    FriendItem user = null;
    try {
      user = SessionHandler.getInstance().getUser();
    } catch (ApiException e) {}
    // Without a user uid the request ends with errorCode 1. Posts already parsed stay in the list,
    // but their authors are not resolved.
    if (user == null || user.getUid().length() == 0) {
      // no user no info
      ErrorLogger.error("FbGetWallPostsRequest::runRequest(): Could not get logged in user id. Session error. Aborting!");

      errorCode = 1;
      if (callback != null) {
        callback.onAttach(this);
      }
      return;
    }
    final String userId = user.getUid();

    // request profiles for those we are missing
    final StringList missingUids = new StringList();
    // loop through the wall posts
    for (final Enumeration e = posts.elements(); e.hasMoreElements(); ) {
      final WallPostItemData postItem = (WallPostItemData)e.nextElement();

      // An author with a non-empty display name needs no lookup.
      if (postItem == null || postItem.author == null || postItem.author.getDisplayName(false).length() > 0) continue;  // author already known

      // The user's own posts take the user object instead of being fetched.
      if (postItem.author.getUid().equalsIgnoreCase(userId)) {
        postItem.author = user;
      } else {
        missingUids.add(postItem.author.getUid());
      }
    }


    // request missing information
    final Hashtable friendsTable = new Hashtable();

    // apply fetched profiles to the posts
    if (fetchUserProfiles(missingUids, friendsTable) == 0) {
      for (final Enumeration e = posts.elements(); e.hasMoreElements(); ) {
        final WallPostItemData postItem = (WallPostItemData)e.nextElement();

        if (postItem == null || postItem.author == null || postItem.author.getDisplayName(false).length() > 0) continue;  // author already known

        // is in the list
        FriendItem friend = (FriendItem)friendsTable.get(postItem.author.getUid());
        if (friend != null) {
          postItem.author = friend;
        }
      }
    }


    if (callback != null) {
      callback.onAttach(this);
    }
  }
}
