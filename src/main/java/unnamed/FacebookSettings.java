/*
 * Singleton list of sixteen settings, each registered under "FB_FS_JAD_SETTINGS" as an entry with
 * a numeric id, a property name and a default value. The typed getters read a value back by id
 * through the base class's getInt, getBoolean and getString, so each getter matches the entry type
 * registered under its id.
 */
package unnamed;

import java.util.Vector;

/**
 * Facebook设置
 * 
 * 单例，按编号读取各设置项。
 */
public final class FacebookSettings extends BaseScreen2
{
  /**
   * Built by the first getInstance call, which also runs the registration in the constructor.
   */
  private static FacebookSettings instance = null;
  
  public static FacebookSettings getInstance()
  {
    if (instance == null) {
      instance = new FacebookSettings(); 
    }
    return instance;
  }
  
  private FacebookSettings()
  {
    // The id given to each entry is the key its getter passes; changing an id or entry type here
    // means changing the matching getter too.
    Vector entries = new Vector();
    /* 参数：所属设置、编号、属性名、默认值 */
    entries.addElement(new AppIntProperty(this, 1, "Facebook-Default-Update-Interval", 0));
    entries.addElement(new   PropertyToggle(this, 2, "Facebook-Standby-Ticker-Enabled", false));
    entries.addElement(new   AppPropertyValue(this, 3, "Facebook-Upgrade-Base-URL", "http://m.vendor.example/facebook2"));
    
    entries.addElement(new   PropertyToggle(this, 4, "Facebook-Allow-National-Roaming", false));
    entries.addElement(new   PropertyToggle(this, 5, "Facebook-Display-Roaming-Warnings", true));
    entries.addElement(new   PropertyToggle(this, 6, "Facebook-Operator-Locked", false));
    entries.addElement(new   AppPropertyValue(this, 7, "Facebook-Allowed-Operators", ""));
    entries.addElement(new   AppIntProperty(this, 8, "Facebook-Video-Upload-Length-Limit", 0));
    entries.addElement(new   AppIntProperty(this, 9, "Facebook-Video-Upload-Size-Limit", 0));
    entries.addElement(new   PropertyToggle(this, 10, "Facebook-Use-Bitmap-Font", true));
    entries.addElement(new   AppPropertyValue(this, 11, "Facebook-Default-Mode", "advanced"));
    // Proxy address and port are both string entries with empty defaults, so getProxyPort returns
    // the port as text, not an int.
    entries.addElement(new   AppPropertyValue(this, 12, "Operator-Proxy-Address", ""));
    entries.addElement(new   AppPropertyValue(this, 13, "Operator-Proxy-Port", ""));
    entries.addElement(new   AppIntProperty(this, 14, "Facebook-Friend-Cache-Update-Interval", 86400));
    entries.addElement(new   AppIntProperty(this, 15, "Facebook-Bytes-Loaded-Report-Interval", 0));
    entries.addElement(new   AppPropertyValue(this, 16, "Facebook-Bytes-Loaded-Report-Url", ""));

    /* 以FB_FS_JAD_SETTINGS注册全部设置项 */
    register("FB_FS_JAD_SETTINGS", entries);
  }
  
  /**
   * Reads entry 1, the integer update interval, whose default is 0.
   */
  public final int getDefaultUpdateInterval()
  {
    return getInt(1);
  }
  
  public final boolean isStandbyTickerEnabled() {
	  return getBoolean(2);
  }
  
  public final String getUpgradeBaseUrl() {
	  return getString(3);
  }
  
  public final boolean isAllowNationalRoaming() {
	  return getBoolean(4);
  }

  public final boolean isDisplayRoamingWarnings() {
	  return getBoolean(5);
  }

  public final boolean isOperatorLocked() {
	  return getBoolean(6);
  }

  public final String getAllowedOperators() {
    return getString(7);
  }
  
  public final int getVideoUploadLengthLimit() {
	  return getInt(8);
  }

  public final int getVideoUploadSizeLimit() {
	return getInt(9);
  }
  
  public final boolean isUseBitmapFont() {
	  return getBoolean(10);
  }

  public final String getDefaultMode() {
    return getString(11);
  }
  
  public final String getProxyAddress() {
	  return getString(12);
  }
  
  public final String getProxyPort() {
	  return getString(13);
  }
  
  public final int getFriendCacheUpdateInterval() {
	  return getInt(14);
  }
  
  public final int getBytesLoadedReportInterval() {
	  return getInt(15);
  }
  
  public final String getBytesLoadedReportUrl() {
	  return getString(16);
  }
}
