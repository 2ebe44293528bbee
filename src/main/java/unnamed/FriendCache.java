/*
 * Keeps the friend record cache filled from the REST API on a background thread. create() builds
 * the single instance and getInstance() returns it. startThread() runs run(), which polls for the
 * refresh flag set through setToggled(); when a refresh is requested and the store is stale, run()
 * calls syncFriends(). syncFriends() pages through friends, requests contact details in batches,
 * merges both into one User per uid and writes it to the RecordCache2 obtained from Api. Requests
 * first wait on the RateLimiter, and stopThread() empties the store so the next sync starts from
 * nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FriendCache
  implements Toggleable, IoAction, Runnable
{
  private boolean running = false;
  private Api sessionSource = null;
  private RecordCache2 friendStore = null;
  private boolean refreshRequested = false;
  private Thread workerThread = null;
  /**
   * Milliseconds. The default is 24 hours, and an app property given in seconds can replace it.
   */
  private long updateIntervalMs = 86400000L;
  /**
   * Zero means no sync has succeeded since start or since the last failure, which forces a sync on
   * the next requested pass.
   */
  private long lastUpdateTime = 0L;
  private ResultHandler listener = null;
  private RateLimiter rateLimiter = null;
  private static FriendCache instance = null;
  
  /**
   * Throws until create() has run, so create() must be called first.
   */
  public static FriendCache getInstance()
  {
    if (instance == null) {
      throw new RuntimeException("Friend Cache not created!");
    }
    return instance;
  }
  
  /**
   * Later calls are ignored, so the first monitor and limiter passed stay in use.
   */
  public static void create(ResultHandler monitor, RateLimiter limiter)
  {
    if (instance == null) {
      instance = new FriendCache(monitor, limiter);
    }
  }
  
  private FriendCache(ResultHandler monitor, RateLimiter limiter)
  {
    listener = monitor;
    rateLimiter = limiter;
    sessionSource = Api.getInstance();
    friendStore = sessionSource.getCache();
    try
    {
      // The property is in seconds, so "3600" gives 3600000 ms. A non-numeric value restores the
      // 24-hour default; an absent or empty one leaves it unchanged.
      String interval = AppMidlet.instance.getAppProperty("Facebook-Friend-Cache-Update-Interval");
      if ((interval != null) && (interval.length() > 0)) {
        updateIntervalMs = (Long.parseLong(interval) * 1000L);
      }
    }
    catch (NumberFormatException e)
    {
      updateIntervalMs = 86400000L;
    }
    // The monitor is notified here once, and again on every pass where a refresh is requested.
    listener.onResult(this);
  }
  
  public final void restart()
  {
    // stopThread() replaces workerThread, so an old thread that is still asleep leaves its loop on
    // waking, even though running is true again.
    stopThread();
    startThread();
  }
  
  public final void run()
  {
    boolean synced = false;
    int retriesLeft = 2;
    // The thread identity check retires a replaced loop without interrupting it; that loop exits
    // after its current sleep.
    while ((running) && (workerThread == Thread.currentThread()))
    {
      if (refreshRequested)
      {
        listener.onResult(this);
        // A sync runs when none has succeeded yet, or when the store timestamp plus the interval
        // lies in the past. With the 24-hour default, a store stamped 25 hours ago is refreshed.
        if ((lastUpdateTime == 0L) || (friendStore.getTimestamp() + updateIntervalMs < new Date().getTime()))
        {
          synced = false;
          // Any exception or error counts as a failed sync rather than ending the thread.
          try
          {
            synced = syncFriends();
          }
          catch (Exception e) {}
          catch (Throwable t) {}
          // Uses the same instance lock as setToggled(). A success also restores the retry budget.
          synchronized (this)
          {
            if (synced) {
              lastUpdateTime = new Date().getTime();
              retriesLeft = 2;
            } else {
              lastUpdateTime = 0L;
            }
          }
        }
      }
      else
      {
        try
        {
          Thread.sleep(10000L);
        }
        catch (InterruptedException e) {}
      }
      // after a failed sync, retry sooner a limited number of times
      if ((!synced) && (retriesLeft != 0))
      {
        // Only requested passes use up retries. With the budget of 2, two failures are each
        // retried after 10 s, and from the third failure on the loop falls through to the
        // 15-minute sleep. An idle loop before its first success checks about every 20 s: the else
        // branch sleeps 10 s and this branch another 10 s.
        if (refreshRequested) {
          retriesLeft--;
        }
        try
        {
          Thread.sleep(10000L);
        }
        catch (InterruptedException e) {}
        continue;
      }
      try
      {
        // The normal 15-minute gap, used after a success or after a failure once retries are
        // spent.
        Thread.sleep(900000L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * Only sets the flag; the worker sees it on its next pass.
   */
  public final void setToggled(boolean requested)
  {
    synchronized (this)
    {
      refreshRequested = requested;
    }
  }
  
  public final void startThread()
  {
    if (!running)
    {
      running = true;
      // Clearing lastUpdateTime makes the first requested pass sync regardless of the store
      // timestamp.
      lastUpdateTime = 0L;
      workerThread = new Thread(this);
      workerThread.start();
    }
  }
  
  public final void stopThread()
  {
    synchronized (this)
    {
      // Clearing workerThread ends the loop. The thread is not interrupted, so it exits only when
      // its current sleep ends.
      running = false;
      workerThread = null;
    }
    if (friendStore != null)
    {
      RecordCache2 store = friendStore;
      // The entries are cleared under the store's own lock, and the zero timestamp makes the next
      // sync due at once.
      synchronized (store.entries)
      {
        store.entries.clear();
      }
      friendStore.setTimestamp(0L);
    }
  }
  
  /**
   * Returns false without setting the timestamp when there is no user id, or when a friend page is
   * missing or has another root name. Records written from earlier pages stay in the store.
   */
  private boolean syncFriends()
  {
    String uid;
    try
    {
      uid = sessionSource.getUserId();
      if (uid.length() == 0) {
        return false;
      }
    }
    catch (RequestException e)
    {
      return false;
    }
    XmlParser parser = new XmlParser();
    
    // With 650 friends, pages are read at offsets 0, 300 and 600; the last page has 50 rows, fewer
    // than 300, so the loop ends. With exactly 600 friends, an empty third page ends it.
    int pageSize = 300;
    int offset = 0;
    
    boolean lastPage = false;
    
    // Holds the current page keyed by uid, so contact rows can be matched back to it. It is
    // cleared after each page.
    Hashtable friends = new Hashtable();
    
    Hashtable params = new Hashtable();
    while (!lastPage)
    {
      waitForRateLimit();
      
      // params is reused, so it is cleared before each request; otherwise entries from the
      // previous call would be signed along with the new ones.
      params.clear();
      params.put("method", "facebook.fql.query");
      params.put("query", "SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2 IN (" + uid + ")) ORDER BY name LIMIT " + pageSize + " OFFSET " + offset);
      ApiResponse page = callApi(params, parser);
      if ((page == null) || (!page.getName().equalsIgnoreCase("fql_query_response"))) {
        return false;
      }
      if (page.getChildCount() < pageSize) {
        lastPage = true;
      }
      for (int index = 0; index < page.getChildCount(); index++)
      {
        ApiResponse row = page.getChildAt(index);
        User friend;
        // Rows for which buildResponse returns null are skipped.
        if ((friend = (User)ResponseBuilder.getInstance().buildResponse(1, row)) != null) {
          friends.put(friend.getUid(), friend);
        }
      }
      Enumeration friendList = friends.elements();
      while (friendList.hasMoreElements())
      {
        waitForRateLimit();
        
        // contact info is requested for at most 100 friends at a time
        StringBuffer uids = new StringBuffer();
        int remaining = 100;
        // Builds a comma-separated uid list with no trailing comma. A page of 250 friends gives
        // batches of 100, 100 and 50.
        while ((friendList.hasMoreElements()) && (remaining > 0))
        {
          uids.append(((User)friendList.nextElement()).getUid());
          remaining--;
          if ((friendList.hasMoreElements()) && (remaining > 0)) {
            uids.append(",");
          }
        }
        if (uids.length() > 0)
        {
          params.clear();
          params.put("method", "facebook.users.getContactInfo");
          params.put("uids", uids.toString());
          params.put("friends", "0");
          ApiResponse contacts = callApi(params, parser);
          // A failed contact batch is skipped without failing the sync.
          if ((contacts != null) && (contacts.getName().equalsIgnoreCase("users_getContactInfo_response"))) {
            for (int index = 0; index < contacts.getChildCount(); index++)
            {
              ApiResponse row = contacts.getChildAt(index);
              User contact;
              if ((contact = (User)ResponseBuilder.getInstance().buildResponse(1, row)) != null)
              {
                // Contact fields are merged onto the page's User with the same uid before the
                // result is stored.
                User merged = (User)ResponseBuilder.getInstance().mergeResponses((User)friends.get(contact.getUid()), contact);
                
                friendStore.putRecord(merged, true, true);
              }
            }
          }
        }
      }
      offset += pageSize;
      friends.clear();
    }
    // The timestamp is set only after all pages are done, and run() compares it against the
    // interval.
    friendStore.setTimestamp(new Date().getTime());
    
    return true;
  }
  
  /**
   * Sleeps for each delay the limiter reports and returns only once the limiter reports zero.
   * Interrupts are ignored.
   */
  private void waitForRateLimit()
  {
    long delay;
    while ((delay = rateLimiter.getDelay()) != 0L) {
      try
      {
        Thread.sleep(delay);
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * Signs and posts one call. Returns null on a session, network or parse failure, or when the
   * reply contains an error_code child.
   */
  private ApiResponse callApi(Hashtable params, XmlParser parser)
  {
    byte[] body;
    HttpConnection connection;
    try
    {
      String sessionKey = sessionSource.getSessionKey();
      String secret;
      // An empty session secret is replaced by the application's fixed secret.
      if ((secret = sessionSource.getSessionSecret()).length() == 0) {
        secret = "API_SECRET_PLACEHOLDER";
      }
      params.put("session_key", sessionKey);
      params.put("api_key", "API_KEY_PLACEHOLDER");
      params.put("v", "1.0");
      // sig is computed last, so it covers every entry added above, including this time-based
      // call_id.
      params.put("call_id", new Long(System.currentTimeMillis()).toString());
      params.put("sig", sessionSource.generateSignature(params, secret));
      body = null;
      connection = null;
    }
    catch (RequestException e)
    {
      return null;
    }
    try
    {
      // Mode 3 is Connector.READ_WRITE, and true requests timeout exceptions. The finally block
      // closes the connection on every path.
      connection = (HttpConnection)Connector.open("http://api.facebook.com/restserver.php", 3, true);
      
      HttpMultipartRequest request = new HttpMultipartRequest(connection);
      if (!request.preparePostData(params, true)) {
        return null;
      }
      body = request.send2();
    }
    catch (Exception e) {}
    finally
    {
      if (connection != null) {
        try
        {
          connection.close();
        }
        catch (IOException e) {}
      }
    }
    // Any exception while connecting or sending leaves body null.
    if (body == null) {
      return null;
    }
    ByteArrayInputStream stream = new ByteArrayInputStream(body);
    try
    {
      waitForRateLimit();
      ApiResponse response;
      // This object is passed to the parser as its IoAction; its execute() only waits on the rate
      // limiter.
      if ((response = parser.parseLimited(stream, 25, this)) == null) {
        return null;
      }
      if (response.getChild("error_code") == null) {
        return response;
      }
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public final void execute()
  {
    waitForRateLimit();
  }
}
