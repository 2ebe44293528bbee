/*
 * Holds shared fonts and a few platform checks. Body fonts are loaded from bundled bitmap font
 * files when the settings singleton enables bitmap fonts, and otherwise reuse the plain and bold
 * device fonts. The shortcut methods ask whether named applications are installed for the current
 * vendor.
 */
package unnamed;

public final class LauncherConfig
{
    public static final TextFont plainFont     = DeviceFont.ofStyle(0,  0, 8);

    public static final TextFont boldFont      = DeviceFont.ofStyle(0, 1, 8);
    public static final TextFont italicFont    = DeviceFont.ofStyle(0, 5, 8);

    /**
     * The returned size-16 font is discarded. Static initializers run in textual order, so this
     * call comes after the first three fonts and before bodyFont.
     */
    static
    {
        DeviceFont.ofStyle(0, 0, 16);
    }

    public static final TextFont bodyFont      = (FacebookSettings.getInstance().isUseBitmapFont()
                                                  ? BitmapFont.load("/sans_serif_europe_15_plain.dat")
                                                  : plainFont);
    public static final TextFont boldBodyFont  = (FacebookSettings.getInstance().isUseBitmapFont()
                                                  ? BitmapFont.load("/sans_serif_europe_15_bold.dat")
                                                  : boldFont);

    public static boolean isHomescreenShortcut()
    {
        return AppUtil.isApplicationInstalled("Facebook Homescreen", PlatformInfo.appVendor);
    }

    public static boolean isLauncherShortcut()
    {
        return AppUtil.isApplicationInstalled("Facebook_Launcher_1", PlatformInfo.appVendor);
    }

    public static boolean isLauncher2Shortcut()
    {
        return AppUtil.isApplicationInstalled("Facebook_Launcher_2", PlatformInfo.appVendor);
    }

    /**
     * Returns true when contact sync is enabled; otherwise the result follows whether the current
     * language is right-to-left.
     */
    public static boolean isSupported()
    {
        if (Settings.getInstance().isContactSyncEnabled() == true) return true;

        return Localizer.isRtl(Localizer.getCurrentLanguage());
    }
}
