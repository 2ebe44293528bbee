/*
 * Reads MIDlet and system properties once in the static initializer and keeps them as constants:
 * app version and vendor with fallbacks, the Java platform version string, the device name, that
 * name without its vendor prefix, a flag for the network property, and a platform level taken from
 * the parsed version.
 */
package unnamed;

public final class PlatformInfo {

    public static final String appVersion;
    public static final String appVendor;
    public static final String platformName;
    public static final String platformString;
    public static final String vendorSuffix;
    public static final boolean isRat;
    public static final int platformLevel;

    /*
     * Device checks
     */
    static {
        String version = AppHost.midlet.getAppProperty("MIDlet-Version");
        // A missing MIDlet-Version falls back to "1.0.0", and a missing vendor falls back below in
        // the same way.
        appVersion = (version != null) ? version : "1.0.0";

        String vendor = AppHost.midlet.getAppProperty("MIDlet-Vendor");
        appVendor = (vendor != null) ? vendor : "SonyEricsson";

        // platformName holds the Java platform version property (default "JP-8.4.1"), while
        // platformString holds the device name from microedition.platform.
        platformName = getPlatformString();

        platformString = getPlatformName();

        String suffix = getPlatformName();
        String vendorPrefix = "SonyEricsson";
        if(suffix.startsWith(vendorPrefix))
        {
            // For example "SonyEricssonABC/1.0" becomes "SonyEricssonABC" and then suffix "ABC"; a
            // name without the prefix is kept whole.
            suffix = suffix.substring(vendorPrefix.length());
        }
        vendorSuffix = suffix;

	getMicroeditionPlatform();
	// isRat is true when the property is absent.
	isRat = System.getProperty("com.sonyericsson.net.rat")==null;
        // 0 on JP-8.5 or later, else 1
        int[] versionNumbers = parseVersion();
        // parseVersion always returns three numbers. "JP-8.4.1" gives level 1, while "JP-8.5"
        // parses to {8,5,0} and gives 0.
        platformLevel = (versionNumbers.length == 3 &&
                ((versionNumbers[0] > 8) || (versionNumbers[0] == 8 && versionNumbers[1] >= 5))) ? 0 : 1;
    }

    private static String getPlatformString() {
        String platform = System.getProperty("com.sonyericsson.java.platform");
        return (platform == null) ? "JP-8.4.1" : platform;
    }

    /**
     * Parses the JP platform string into a three part version number.
     * Parsing stops at the first part that is not a number.
     * @return the parsed version, or 8.4.1 if the string does not start with "JP-"
     */
    private static int[] parseVersion() {
        String versionString = getPlatformString();
        int[] defaultVersion = new int[] {8, 4, 1};
        if (versionString == null || !versionString.startsWith("JP-"))
            return defaultVersion;
        int[] versions = new int[] {0, 0, 0};
        int index = 0;
        versionString = versionString.substring(3);
        for (int i = 0; i < versions.length; i++) {
            index = versionString.indexOf('.'); // parse next part
            String ver;
            if (index == -1)
                ver = versionString;
            else
                ver = versionString.substring(0, index);
            try {
                // A non-numeric part stops parsing and leaves it and later parts at 0, so "JP-8.x"
                // gives {8,0,0}.
                versions[i] = Integer.parseInt(ver);
            } catch (NumberFormatException ex) {
                break;
            }
            if (index == -1)
                break;
            versionString = versionString.substring(index + 1);
        }
        return versions;
    }

    private static String getPlatformName() {
        String platform = getMicroeditionPlatform();

        int index = platform.indexOf("/");
        // Requiring index > 0 keeps a string that starts with "/" whole; "abc/1.0" becomes "abc".
        if(index > 0) {
            platform = platform.substring(0, index);
        }
        return platform;
    }

    private static String getMicroeditionPlatform() {
        String platform = System.getProperty("microedition.platform");
        if(platform == null)
            platform = "SonyEricssonJ2ME/1.0";

        return platform;
    }

}
