/*
 * Fetches up to 20 wall posts for a user, optionally only those from another user, and turns each
 * returned element into a ChatMessage with a sender User. Senders come from the API cache when
 * they are there; otherwise a bare User holding only the uid is used. A second pass fills in
 * senders that still lack a name, using the session user for its own uid and fetchUsers for the
 * rest. The listener is told when the whole sequence ends.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ThreadFetchRequest extends ApiRequest
{
  private String userId;
  private String fromUserId;
  private int postLimit;
  public Vector posts = new Vector();
  
  public ThreadFetchRequest(TaskListener l, String uid, String fuid)
  {
    listener = l;
    userId = uid;
    fromUserId = fuid;
    // Always 20, because both arguments are 20.
    postLimit = Math.min(20, 20);
  }
  
  public final void start()
  {
    Hashtable params = new Hashtable();
    params.put("method", "facebook.wall.get");
    params.put("uid", userId);
    params.put("start", new StringBuffer().append("").append(0).toString());
    params.put("limit", new StringBuffer().append("").append(postLimit).toString());
    if ((fromUserId != null) && (fromUserId.length() > 0)) {
      params.put("uid_from", fromUserId);
    }
    ApiResponse root = new ApiResponse();
    // callApi fills in root, and posts are built only when it returns 0.
    progress = callApi(params, root, 3);
    if ((progress == 0) && 
      (root.getName().equalsIgnoreCase("wall_get_response")))
    {
      int i = 0;
      while (i < root.getChildCount())
      {
        ApiResponse child = root.getChildAt(i);
        
        // Children that the builder turns into null are skipped.
        ChatMessage message = (ChatMessage)ResponseBuilder.getInstance().buildResponse(17, child);
        if (message != null)
        {
          User user = null;
          RecordCache2 userCache = Api.getInstance().getCache();
          if (userCache != null) {
            user = userCache == null ? null : userCache.getRecord(message.getFrom(), false);
          }
          if (user == null)
          {
            user = (User)ResponseBuilder.getInstance().buildResponse(1, null);
            user.setUid(message.getFrom());
          }
          message.sender = user;
          posts.addElement(message);
        }
        i++;
      }
    }
    User user = null;
    try
    {
      user = Api.getInstance().getCurrentUser();
    }
    catch (RequestException e) {}
    if ((user == null) || (user.getUid().length() == 0)) {
      progress = 1;
      if (listener != null) {
        listener.onComplete(this);
      }
      return;
    }
    String sessionUid = user.getUid();
    // Collect senders whose names are still unknown
    StringList needed = new StringList();
    Enumeration en = posts.elements();
    while (en.hasMoreElements())
    {
      ChatMessage message = (ChatMessage)en.nextElement();
      if ((message != null) && (message.sender != null) && (message.sender.getName(false).length() == 0)) {
        if (message.sender.getUid().equalsIgnoreCase(sessionUid)) {
          message.sender = user;
        } else {
          needed.add(message.sender.getUid());
        }
      }
    }
    Hashtable resolved = new Hashtable();
    // A result of 0 means resolved holds Users keyed by uid. Only senders still without a name are
    // replaced, and a uid missing from resolved keeps its bare User.
    int nameFetchResult = fetchUsers(needed, resolved);
    if (nameFetchResult == 0)
    {
      Enumeration resolvedEn = posts.elements();
      while (resolvedEn.hasMoreElements())
      {
        ChatMessage message = (ChatMessage)resolvedEn.nextElement();
        if ((message != null) && (message.sender != null) && (message.sender.getName(false).length() == 0))
        {
          User resUser = (User)resolved.get(message.sender.getUid());
          if (resUser != null) {
            message.sender = resUser;
          }
        }
      }
    }
    if (listener != null) {
      listener.onComplete(this);
    }
  }
}
