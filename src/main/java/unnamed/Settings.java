/*
 * Singleton typed view over a persistent settings store. The private constructor registers the
 * store's item definitions with the base class. Each getter or setter then maps to one fixed
 * numeric key through the base get and put methods. Level, token and debug flag live in static
 * fields outside the store; SyncModeSetting reads the token to choose a default. getCacheTtl turns
 * the stored index into seconds through a fixed table.
 */
package unnamed;

import java.util.Vector;

public final class Settings extends SettingsBase
{
    /**
     * Cache lifetimes in seconds, picked by the index stored under key 5: index 0 is 900, 1 is
     * 3600, 2 is 21600, 3 is 86400 and 4 is 0.
     */
    private static final long[] TTL_SECONDS = new long[]
    {
        15  * 60L,
        60  * 60L,
        6   * 60L * 60L,
        24  * 60L * 60L,
        0
    };

    private static Settings instance  = null;
    private static int      level     = 0;
    private static String   token     = null;
    private static boolean  debugMode = false;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static Settings getInstance()
    {
        if (instance == null)
        {
            instance = new Settings();
        }

        return instance;
    }

    /**
     * These static values are kept in fields, not in the store, so these setters do not persist
     * them and they last only while the class is loaded.
     */
    public static void setLevel(final int level)
    {
        Settings.level = level;
    }

    /**
     * SyncModeSetting reads this token when it computes the default for key 18, so the token
     * should be set before that default is needed.
     */
    public static void setToken(final String token)
    {
        Settings.token = token;
    }

    public static void setDebugMode(boolean enabled)
    {
        debugMode = enabled;
    }

    /**
     * The GameEngine singleton is touched before the items are built. Each item receives this
     * object, and the list goes to register in this order. SyncModeSetting is one of these items
     * and is bound to key 18, the same key isLocked and setLocked use; it limits that key to 0 or
     * 1.
     */
    private Settings()
    {
        GameEngine.getInstance();
        Settings settings = this;
        Vector   items    = new Vector();

        items.addElement(new ProfileModule(settings));
        items.addElement(new SeparatorItem(settings));
        items.addElement(new EmptySubtitle(settings));
        items.addElement(new FirstPageRange(settings));
        items.addElement(new PageRange(settings));
        items.addElement(new SettingsItem(settings));
        items.addElement(new AlwaysFocusableItem(settings));
        items.addElement(new AlwaysEnabledPanel(settings));
        items.addElement(new EmptyTextItem(settings));
        items.addElement(new TabSelector(settings));
        items.addElement(new SearchModule(settings));
        items.addElement(new DisabledRow(settings));
        items.addElement(new NameInputField(settings));
        items.addElement(new FixedPriorityItem(settings));
        items.addElement(new LeftAlignedItem(settings));
        items.addElement(new SpacerItem(settings));
        items.addElement(new SyncModeSetting(settings));
        items.addElement(new PersistentTask2(settings));
        items.addElement(new BlankTitle(settings));
        items.addElement(new ProgressSlider(settings));
        items.addElement(new PersistentTask(settings));
        register("FB_SESSION_STORE", items);
    }

    public final String getUserId()
    {
        return getString(1);
    }

    public final String getSessionKey()
    {
        return getString(2);
    }

    public final String getSecret()
    {
        return getString(3);
    }

    public final int getRetryCount()
    {
        return getInt(4);
    }

    public final int getCacheTtlIndex()
    {
        return getInt(5);
    }

    public final boolean isNotificationsEnabled()
    {
        return getBoolean(6);
    }

    public final boolean isSoundEnabled()
    {
        return getBoolean(7);
    }

    public final String getLocale()
    {
        return getString(9);
    }

    public final int getPageSize()
    {
        return getInt(10);
    }

    public final String getAvatarUrl()
    {
        return getString(11);
    }

    public final boolean isVibrateEnabled()
    {
        return getBoolean(12);
    }

    public final String getTheme()
    {
        return getString(13);
    }

    public final boolean isContactSyncEnabled()
    {
        return getBoolean(15);
    }

    public final boolean isBackgroundSyncEnabled()
    {
        return getBoolean(16);
    }

    public final String getDeviceId()
    {
        return getString(17);
    }

    /**
     * Key 18 is stored as an int; only the value 1 reads as locked, and setLocked writes 1 or 0.
     */
    public final boolean isLocked()
    {
        if (getInt(18) == 1) return true;
        else                 return false;
    }

    public final boolean isAutoLoginEnabled()
    {
        return getBoolean(24);
    }

    public final String getEmail()
    {
        return getString(19);
    }

    public final int getSyncInterval()
    {
        return getInt(20);
    }

    public final boolean isFirstRun()
    {
        return getBoolean(23);
    }

    /**
     * An index outside the table, such as -1 or 5, gives 0, and so does any exception from reading
     * the stored int; 0 is also the value of the last entry. For example, a stored index of 1
     * returns 3600.
     */
    public final long getCacheTtl()
    {
        try
        {
            int index = getInt(5);
            if (index < 0 || index >= TTL_SECONDS.length) return 0;
            else                                          return TTL_SECONDS[index];
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public final void setUserId(final String id)
    {
        putString(1, id);
    }

    public final void setSessionKey(final String key)
    {
        putString(2, key);
    }

    public final void setSecret(final String secret)
    {
        putString(3, secret);
    }

    public final void setRetryCount(final int count)
    {
        putInt(4, count);
    }

    public final void setCacheTtlIndex(final int index)
    {
        putInt(5, index);
    }

    public final void setNotificationsEnabled(final boolean state)
    {
        putBoolean(6, state);
    }

    public final void setSoundEnabled(final boolean state)
    {
        putBoolean(7, state);
    }

    public final void setLocale(final String locale)
    {
        putString(9, locale);
    }

    public final void setPageSize(final int size)
    {
        putInt(10, size);
    }

    public final void setAvatarUrl(final String url)
    {
        putString(11, url);
    }

    /**
     * Writes true unconditionally; this class has no call that writes false to key 12.
     */
    public final void enableVibrate()
    {
        putBoolean(12, true);
    }

    public final void setTheme(final String theme)
    {
        putString(13, theme);
    }

    public final void setContactSyncEnabled(final boolean state)
    {
        putBoolean(15, state);
    }

    public final void setBackgroundSyncEnabled(final boolean state)
    {
        putBoolean(16, state);
    }

    public final void setDeviceId(final String id)
    {
        putString(17, id);
    }

    public final void setLocked(final boolean lock)
    {
        putInt(18, lock == true ? 1 : 0);
    }

    public final void setAutoLoginEnabled(final boolean state)
    {
        putBoolean(24, state);
    }

    public final void setEmail(final String address)
    {
        putString(19, address);
    }

    public final void setSyncInterval(final int interval)
    {
        putInt(20, interval);
    }

    public final void setFirstRun(final boolean state)
    {
        putBoolean(23, state);
    }

    static int getLevel()
    {
        return level;
    }

    /**
     * Returns the table itself, so writing into the returned array changes what getCacheTtl
     * returns.
     */
    static long[] getTtlTable()
    {
        return TTL_SECONDS;
    }

    static boolean isDebugMode()
    {
        return debugMode;
    }

    static String getToken()
    {
        return token;
    }
}
