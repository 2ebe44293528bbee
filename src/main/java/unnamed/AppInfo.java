/*
 * Reads application and device details once, in the static initializer, from the MIDlet's
 * descriptor properties and from system properties. A missing version, vendor, Java platform or
 * platform string is logged as a warning and replaced with a default. The initializer reads
 * MidletHolder.midlet, so that field must be set before any member of this class is first used.
 * The platform name is the part of microedition.platform before its first slash. The model name is
 * that platform name with a leading vendor prefix removed.
 */
package unnamed;

/*
 * App and platform properties: version, vendor,
 * Java platform, model and operator proxy settings.
 */

public final class AppInfo
{
	public static final String version;
	public static final String vendor;
	public static final String javaPlatform;
	public static final String platformName;
	public static final String modelName;
	public static final boolean ratMissing;
	public static final String proxyAddress;
	public static final String proxyPort;
	
	static
	{
		String av;
		if ((av = MidletHolder.midlet.getAppProperty("MIDlet-Version")) == null)
		{
			Logger2.warning("No MIDlet-Version found, using default (1.0.0).");
			av = "1.0.0";
		}
		version = av;
		
		String avendor;
		if ((avendor = MidletHolder.midlet.getAppProperty("MIDlet-Vendor")) == null)
		{
			Logger2.warning("No MIDlet-Vendor found, using default (ExampleVendor).");
			avendor = "ExampleVendor";
		}
		vendor = avendor;
		
		String sjp;
		if ((sjp = System.getProperty("com.sonyericsson.java.platform")) == null)
		{
			Logger2.warning("No Java Platform version found, using default (JP-8.4.1)");
			sjp = "JP-8.4.1";
		}
		javaPlatform = sjp;

		platformName = getPlatformName();
		// With the default agent "ExampleVendorJ2ME/1.0", platformName is "ExampleVendorJ2ME", and
		// stripping the prefix leaves modelName "J2ME".
		String model = getPlatformName();
		if (model.startsWith("ExampleVendor"))
		{
			model = model.substring("ExampleVendor".length());
		}
		modelName = model;
		getUserAgent();
		ratMissing = System.getProperty("com.sonyericsson.net.rat") == null;
		// The local avendor is reused here as scratch; the vendor field was already assigned. A
		// missing property stays null, an empty one becomes null, and any other value is kept.
		proxyAddress = (avendor = MidletHolder.midlet.getAppProperty("Operator-Proxy-Address")) == null || avendor.length() != 0 ?
			avendor : null;
		proxyPort = (avendor = MidletHolder.midlet.getAppProperty("Operator-Proxy-Port")) == null || avendor.length() != 0 ?
			avendor : null;
	}
	private static String getPlatformName()
	{
		String userAgent = getUserAgent();
		// the platform should be the first part of the user agent "<model>/<version>"
		int pos = userAgent.indexOf("/");
		// Because pos must be greater than 0, a string with no slash, or one that starts with a
		// slash, is returned whole.
		if (pos > 0)
		{
			return userAgent.substring(0, pos);
		}
		return userAgent;
	}

	private static String getUserAgent()
	{
		String agent;
		if ((agent = System.getProperty("microedition.platform")) == null)
		{
			Logger2.warning("No User-Agent found, using default (ExampleVendorJ2ME/1.0).");
			agent = "ExampleVendorJ2ME/1.0";
		}
		return agent;
	}

}
