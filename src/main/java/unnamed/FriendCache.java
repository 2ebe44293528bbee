package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FriendCache
  implements Service, ParseObserver, Runnable
{
  private boolean running = false;
  private AppContext sessionSource = null;
  private ImageCache friendStore = null;
  private boolean refreshRequested = false;
  private Thread workerThread = null;
  private long updateIntervalMs = 86400000L;
  private long lastUpdateTime = 0L;
  private ActivityMonitor listener = null;
  private RateLimiter rateLimiter = null;
  private static FriendCache instance = null;
  
  public static FriendCache getInstance()
  {
    if (instance == null) {
      throw new RuntimeException("Friend Cache not created!");
    }
    return instance;
  }
  
  public static void create(ActivityMonitor monitor, RateLimiter limiter)
  {
    if (instance == null) {
      instance = new FriendCache(monitor, limiter);
    }
  }
  
  private FriendCache(ActivityMonitor monitor, RateLimiter limiter)
  {
    listener = monitor;
    rateLimiter = limiter;
    sessionSource = AppContext.getInstance();
    friendStore = sessionSource.getFriendStore();
    try
    {
      String interval = MainMidlet.instance.getAppProperty("Facebook-Friend-Cache-Update-Interval");
      if ((interval != null) && (interval.length() > 0)) {
        updateIntervalMs = (Long.parseLong(interval) * 1000L);
      }
    }
    catch (NumberFormatException e)
    {
      updateIntervalMs = 86400000L;
    }
    listener.register(this);
  }
  
  public final void restart()
  {
    stopThread();
    startThread();
  }
  
  public final void run()
  {
    boolean synced = false;
    int retriesLeft = 2;
    while (running)
    {
      if (refreshRequested)
      {
        listener.register(this);
        if ((lastUpdateTime == 0L) || (friendStore.getLastUpdate() + updateIntervalMs < new Date().getTime()))
        {
          try
          {
            synced = syncFriends();
          }
          catch (Exception e) {}
          catch (Throwable t) {}
          synchronized (this)
          {
            if (synced) {
              lastUpdateTime = new Date().getTime();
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
        retriesLeft--;
        try
        {
          Thread.sleep(10000L);
        }
        catch (InterruptedException e) {}
        continue;
      }
      try
      {
        Thread.sleep(900000L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  public final void setRefreshRequested(boolean requested)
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
      lastUpdateTime = 0L;
      workerThread = new Thread(this);
      workerThread.start();
    }
  }
  
  public final void stopThread()
  {
    synchronized (this)
    {
      running = false;
      workerThread = null;
    }
    if (friendStore != null)
    {
      ImageCache store = friendStore;
      synchronized (store.entries)
      {
        store.entries.clear();
      }
      friendStore.setLastUpdate(0L);
    }
  }
  
  private boolean syncFriends()
  {
    String uid;
    try
    {
      uid = sessionSource.getUid();
      if (uid.length() == 0) {
        return false;
      }
    }
    catch (SessionException e)
    {
      return false;
    }
    ResponseParser parser = new ResponseParser();
    
    int pageSize = 300;
    int offset = 0;
    
    boolean lastPage = false;
    
    Hashtable friends = new Hashtable();
    
    Hashtable params = new Hashtable();
    while (!lastPage)
    {
      waitForRateLimit();
      
      params.clear();
      params.put("method", "facebook.fql.query");
      params.put("query", "SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2 IN (" + uid + ")) ORDER BY name LIMIT " + pageSize + " OFFSET " + offset);
      Response page = callApi(params, parser);
      if ((page == null) || (!page.getMethodName().equalsIgnoreCase("fql_query_response"))) {
        return false;
      }
      if (page.size() < pageSize) {
        lastPage = true;
      }
      for (int index = 0; index < page.size(); index++)
      {
        Response row = page.get(index);
        CachedImage friend;
        if ((friend = (CachedImage)ObjectRegistry.getInstance().create(1, row)) != null) {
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
        while ((friendList.hasMoreElements()) && (remaining > 0))
        {
          uids.append(((CachedImage)friendList.nextElement()).getUid());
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
          Response contacts = callApi(params, parser);
          if ((contacts != null) && (contacts.getMethodName().equalsIgnoreCase("users_getContactInfo_response"))) {
            for (int index = 0; index < contacts.size(); index++)
            {
              Response row = contacts.get(index);
              CachedImage contact;
              if ((contact = (CachedImage)ObjectRegistry.getInstance().create(1, row)) != null)
              {
                CachedImage merged = (CachedImage)ObjectRegistry.getInstance().merge((CachedImage)friends.get(contact.getUid()), contact);
                
                friendStore.put(merged, true, true);
              }
            }
          }
        }
      }
      offset += pageSize;
      friends.clear();
    }
    friendStore.setLastUpdate(new Date().getTime());
    
    return true;
  }
  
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
  
  private Response callApi(Hashtable params, ResponseParser parser)
  {
    byte[] body;
    HttpConnection connection;
    try
    {
      String sessionKey = sessionSource.getSessionKey();
      String secret;
      if ((secret = sessionSource.getSessionSecret()).length() == 0) {
        secret = "API_SECRET_PLACEHOLDER";
      }
      params.put("session_key", sessionKey);
      params.put("api_key", "API_KEY_PLACEHOLDER");
      params.put("v", "1.0");
      params.put("call_id", new Long(System.currentTimeMillis()).toString());
      params.put("sig", sessionSource.sign(params, secret));
      body = null;
      connection = null;
    }
    catch (SessionException e)
    {
      return null;
    }
    try
    {
      connection = (HttpConnection)Connector.open("http://api.facebook.com/restserver.php", 3, true);
      
      HttpRequest request = new HttpRequest(connection);
      if (!request.post(params, true)) {
        return null;
      }
      body = request.getResponseBody();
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
    if (body == null) {
      return null;
    }
    ByteArrayInputStream stream = new ByteArrayInputStream(body);
    try
    {
      waitForRateLimit();
      Response response;
      if ((response = parser.parse(stream, 25, this)) == null) {
        return null;
      }
      if (response.get("error_code") == null) {
        return response;
      }
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public final void waitIfLimited()
  {
    waitForRateLimit();
  }
}
