/*
 * Stores login and settings values in a MIDP record store, one value per record, as text: plain
 * strings, integers, or "1"/"0" for flags. getInstance() creates the single instance on first use.
 * Its constructor opens the store (adding any missing records with defaults), reads the values
 * into fields and closes the store. Getters return only the cached fields. Each setter updates its
 * field, then rewrites one record, opening and closing the store for that single write. Every
 * getter and setter is synchronized, so a setter's write finishes before another thread reads that
 * field.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SessionStore
{
  /**
   * Indexed by the stored default update interval in getNextUpdateDelay().
   */
  private static final long[] updateIntervals = { 900L, 3600L, 21600L, 86400L, 0L };
  private RecordStore recordStore = null;
  private static SessionStore instance = null;
  private String accessToken;
  private String userId;
  private String userName;
  private String sessionKey;
  private String sessionSecret;
  private String pictureUrl;
  private String lastMessage;
  /**
   * Kept when record 13 is empty or when loading stops before reaching it.
   */
  private String locale = "en";
  private int updateIntervalIndex;
  private int defaultUpdateInterval;
  private int refreshCount;
  private int frequency;
  private boolean standbyTickerEnabled;
  private boolean defaultEnabled;
  private boolean migrated;
  private boolean launcherEnabled;
  private boolean notificationsEnabled;
  /**
   * Stays true if loading stops before record 18 is parsed.
   */
  private boolean basicMode = true;
  private boolean debugEnabled;
  
  public static SessionStore getInstance()
  {
    if (instance == null) {
      instance = new SessionStore();
    }
    return instance;
  }
  
  private SessionStore()
  {
    try
    {
      openStore();
      
      // Records are read in this order. The first failing read or parse, such as a non-numeric
      // value, ends loading and leaves the later fields at their initial values.
      accessToken = new String(readRecord(11));
      userId = new String(readRecord(1));
      userName = new String(readRecord(17));
      sessionKey = new String(readRecord(2));
      sessionSecret = new String(readRecord(3));
      pictureUrl = new String(readRecord(9));
      lastMessage = new String(readRecord(19));
      
      String storedLocale = new String(readRecord(13));
      if (storedLocale.length() > 0) {
        locale = storedLocale;
      }
      
      updateIntervalIndex = Integer.parseInt(new String(readRecord(4)));
      defaultUpdateInterval = Integer.parseInt(new String(readRecord(5)));
      refreshCount = Integer.parseInt(new String(readRecord(10)));
      frequency = Integer.parseInt(new String(readRecord(20)));
      
      standbyTickerEnabled = (Integer.parseInt(new String(readRecord(6))) == 1);
      defaultEnabled = (Integer.parseInt(new String(readRecord(7))) == 1);
      Integer.parseInt(new String(readRecord(8)));
      
      migrated = (Integer.parseInt(new String(readRecord(12))) == 1);
      
      launcherEnabled = (Integer.parseInt(new String(readRecord(15))) == 1);
      
      notificationsEnabled = (Integer.parseInt(new String(readRecord(16))) == 1);
      
      basicMode = (Integer.parseInt(new String(readRecord(18))) == 1);
      
      debugEnabled = (Integer.parseInt(new String(readRecord(23))) == 1);
    }
    catch (Exception e) {}finally
    {
      // The store is closed whether or not loading succeeded.
      closeStore();
    }
  }
  
  // opens the store and fills missing records with their defaults
  private synchronized void openStore()
    throws RecordStoreException
  {
    StorageHelper.prepare();
    // Creates the store if it is absent, private to the suite (authmode 0) and writable.
    recordStore = RecordStore.openRecordStore("FB_SESSION_STORE", true, 0, true);
    
    byte[] empty = new String("").getBytes();
    // Relies on record ids counting up from 1 with none deleted, so the record added for count
    // gets id count + 1, which the switch uses to pick a default. A store holding 20 records gains
    // record 21 and 22 empty and record 23 as "1".
    for (int count = recordStore.getNumRecords(); count < 23; count++) {
      switch (count + 1)
      {
      // Record 6 takes the ticker app property, or "0" when it is absent or empty.
      case 6: 
        String tickerEnabled = MainMidlet.instance.getAppProperty("Facebook-Standby-Ticker-Enabled");
        if ((tickerEnabled == null) || (tickerEnabled.length() == 0)) {
          tickerEnabled = "0";
        }
        recordStore.addRecord(tickerEnabled.getBytes(), 0, tickerEnabled.getBytes().length);
        break;
      // Flags that default to on.
      case 7: 
      case 8: 
      case 23: 
        recordStore.addRecord(String.valueOf(1).getBytes(), 0, String.valueOf(1).getBytes().length);
        break;
      // Numbers and flags that default to zero.
      case 4: 
      case 10: 
      case 12: 
      case 15: 
      case 16: 
      case 20: 
        recordStore.addRecord(String.valueOf(0).getBytes(), 0, String.valueOf(0).getBytes().length);
        break;
      // Record 5 takes the app property, or "0" when it is absent or empty.
      case 5: 
        String interval = MainMidlet.instance.getAppProperty("Facebook-Default-Update-Interval");
        if ((interval == null) || (interval.length() == 0)) {
          interval = "0";
        }
        recordStore.addRecord(interval.getBytes(), 0, interval.getBytes().length);
        break;
      case 18: 
        String mode = MainMidlet.instance.getAppProperty("Facebook-Default-Mode");
        // "1" when the property is absent or equals "basic" in any case; any other value gives
        // "0".
        String modeValue = String.valueOf(((mode == null) || (mode.toLowerCase().equals("basic"))) ? 1 : 0);
        
        recordStore.addRecord(modeValue.getBytes(), 0, modeValue.getBytes().length);
        break;
      // Text records and unlisted ids start empty.
      default: 
        recordStore.addRecord(empty, 0, empty.length);
      }
    }
  }
  
  private synchronized void closeStore()
  {
    if (recordStore != null) {
      try
      {
        recordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException e) {}catch (RecordStoreException e) {}
    }
    // Cleared even if closing threw, so readRecord() fails until the next openStore().
    recordStore = null;
  }
  
  private synchronized byte[] readRecord(int recordId)
    throws RecordStoreException
  {
    if (recordStore == null) {
      throw new RecordStoreNotOpenException();
    }
    byte[] data;
    // getRecord returns null for a record with no data, so an empty value becomes "" rather than
    // failing in new String.
    if ((data = recordStore.getRecord(recordId)) == null) {
      data = new String("").getBytes();
    }
    return data;
  }
  
  public final synchronized String getAccessToken()
  {
    return accessToken;
  }
  
  public final synchronized String getUserId()
  {
    return userId;
  }
  
  public final synchronized String getUserName()
  {
    return userName;
  }
  
  public final synchronized String getSessionKey()
  {
    return sessionKey;
  }
  
  public final synchronized String getSessionSecret()
  {
    return sessionSecret;
  }
  
  /**
   * Returns the stored value as is, without looking it up in updateIntervals.
   */
  public final synchronized int getUpdateInterval()
  {
    return updateIntervalIndex;
  }
  
  public final synchronized int getDefaultUpdateInterval()
  {
    return defaultUpdateInterval;
  }
  
  public final synchronized boolean isStandbyTickerEnabled()
  {
    return standbyTickerEnabled;
  }
  
  public final synchronized boolean isDefaultEnabled()
  {
    return defaultEnabled;
  }
  
  public final synchronized String getPictureUrl()
  {
    return pictureUrl;
  }
  
  public final synchronized String getLastMessage()
  {
    return lastMessage;
  }
  
  public final synchronized boolean isMigrated()
  {
    return migrated;
  }
  
  public final synchronized String getLocale()
  {
    return locale;
  }
  
  public final synchronized int getFrequency()
  {
    return frequency;
  }
  
  public final synchronized boolean isLauncherEnabled()
  {
    return launcherEnabled;
  }
  
  public final synchronized boolean isNotificationsEnabled()
  {
    return notificationsEnabled;
  }
  
  public final synchronized boolean isBasicMode()
  {
    return basicMode;
  }
  
  /**
   * Uses the default update interval as the index: 2 gives 21600, and any index outside 0..4 gives
   * 0.
   */
  public final synchronized long getNextUpdateDelay()
  {
    try
    {
      int index = getDefaultUpdateInterval();
      if ((index < 0) || (index >= updateIntervals.length)) {
        return 0L;
      }
      return updateIntervals[index];
    }
    catch (Exception e) {}
    return 0L;
  }
  
  public final synchronized int getRefreshCount()
  {
    return refreshCount;
  }
  
  public final synchronized boolean isDebugEnabled()
  {
    return debugEnabled;
  }
  
  private synchronized void writeRecord(int recordId, byte[] data)
  {
    try
    {
      // Opening here also recreates any missing records, so setRecord has an id to write to. Any
      // failure is swallowed, and the field keeps its new value only in memory.
      openStore();
      if (recordStore == null) {
        throw new RecordStoreNotOpenException();
      }
      recordStore.setRecord(recordId, data, 0, data.length);
    }
    catch (Exception e) {}finally
    {
      closeStore();
    }
  }
  
  public final synchronized void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
    // The field is set before getBytes runs, so a null argument throws NullPointerException after
    // the field already holds null.
    writeRecord(11, accessToken.getBytes());
  }
  
  public final synchronized void setUserId(String userId)
  {
    this.userId = userId;
    writeRecord(1, userId.getBytes());
  }
  
  public final synchronized void setUserName(String userName)
  {
    this.userName = userName;
    writeRecord(17, userName.getBytes());
  }
  
  public final synchronized void setSessionKey(String sessionKey)
  {
    this.sessionKey = sessionKey;
    writeRecord(2, sessionKey.getBytes());
  }
  
  public final synchronized void setSessionSecret(String sessionSecret)
  {
    this.sessionSecret = sessionSecret;
    writeRecord(3, sessionSecret.getBytes());
  }
  
  public final synchronized void setUpdateInterval(int updateIntervalIndex)
  {
    this.updateIntervalIndex = updateIntervalIndex;
    writeRecord(4, String.valueOf(updateIntervalIndex).getBytes());
  }
  
  public final synchronized void setDefaultUpdateInterval(int defaultUpdateInterval)
  {
    this.defaultUpdateInterval = defaultUpdateInterval;
    writeRecord(5, String.valueOf(defaultUpdateInterval).getBytes());
  }
  
  public final synchronized void setStandbyTickerEnabled(boolean standbyTickerEnabled)
  {
    this.standbyTickerEnabled = standbyTickerEnabled;
    // Flags are written as "1" or "0" to match the == 1 test in the constructor.
    writeRecord(6, String.valueOf(standbyTickerEnabled ? 1 : 0).getBytes());
  }
  
  public final synchronized void setDefaultEnabled(boolean defaultEnabled)
  {
    this.defaultEnabled = defaultEnabled;
    writeRecord(7, String.valueOf(defaultEnabled ? 1 : 0).getBytes());
  }
  
  public final synchronized void setPictureUrl(String pictureUrl)
  {
    this.pictureUrl = pictureUrl;
    writeRecord(9, pictureUrl.getBytes());
  }
  
  public final synchronized void setLastMessage(String lastMessage)
  {
    this.lastMessage = lastMessage;
    writeRecord(19, lastMessage.getBytes());
  }
  
  /**
   * Takes no argument and always stores "1".
   */
  public final synchronized void setMigrated()
  {
    migrated = true;
    writeRecord(12, String.valueOf(1).getBytes());
  }
  
  public final synchronized void setLocale(String locale)
  {
    this.locale = locale;
    writeRecord(13, locale.getBytes());
  }
  
  public final synchronized void setFrequency(int frequency)
  {
    this.frequency = frequency;
    writeRecord(20, String.valueOf(frequency).getBytes());
  }
  
  public final synchronized void setLauncherEnabled(boolean launcherEnabled)
  {
    this.launcherEnabled = launcherEnabled;
    writeRecord(15, String.valueOf(launcherEnabled ? 1 : 0).getBytes());
  }
  
  public final synchronized void setNotificationsEnabled(boolean notificationsEnabled)
  {
    this.notificationsEnabled = notificationsEnabled;
    writeRecord(16, String.valueOf(notificationsEnabled ? 1 : 0).getBytes());
  }
  
  public final synchronized void setBasicMode(boolean basicMode)
  {
    this.basicMode = basicMode;
    writeRecord(18, String.valueOf(basicMode ? 1 : 0).getBytes());
  }
  
  public final synchronized void setRefreshCount(int refreshCount)
  {
    this.refreshCount = refreshCount;
    writeRecord(10, String.valueOf(refreshCount).getBytes());
  }
  
  public final synchronized void setDebugEnabled(boolean debugEnabled)
  {
    this.debugEnabled = debugEnabled;
    writeRecord(23, String.valueOf(debugEnabled ? 1 : 0).getBytes());
  }
}
