/*
 * A singleton that checks an upgrade server for four separate components: main, homescreen and two
 * launchers. Each query URL carries the platform, locale, model, network codes and app version.
 * run performs the checks on a background thread, follows redirects to an https .jad or .jar
 * location, stores each result and then tells the listener once whether any upgrade was found.
 * upgrade reads those stored results, so it requires a completed run; it stops the other
 * components and installs each update through the platform ApplicationManager.
 */
package unnamed;

import com.sonyericsson.ams.ApplicationManager;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpgradeChecker
        implements Runnable
{
    private final String baseUrl;
    private final String mcc;
    private final String mnc;
    private final String cmcc;
    private final String cmnc;

    private String mainUrl;
    private String homescreenUrl;
    private String launcher1Url;
    private String launcher2Url;

    private String mainUpgradeUrl;
    private String homescreenUpgradeUrl;
    private String launcher1UpgradeUrl;
    private String launcher2UpgradeUrl;

    private VisibilityListener listener;
    private static UpgradeChecker instance = null;

    public static UpgradeChecker getInstance()
    {
        // The instance is created on first call, and every URL is built then from the properties
        // and settings current at that moment.
        if (instance == null)
        {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    private UpgradeChecker()
    {
        String s = FacebookSettings.getInstance().getUpgradeBaseUrl();
        if (s.endsWith("?"))
        {
            // The trailing ? is stripped because each URL appends its own ?plf=, which would
            // otherwise give ??.
            s = s.substring(0, s.length() - 1);
        }
        baseUrl = s;

        // An unset property comes back as null, and string concatenation then inserts the text
        // null into the query.
        mcc = System.getProperty("com.sonyericsson.net.mcc");
        mnc = System.getProperty("com.sonyericsson.net.mnc");
        cmcc = System.getProperty("com.sonyericsson.net.cmcc");
        cmnc = System.getProperty("com.sonyericsson.net.cmnc");
        final String locale = System.getProperty("microedition.locale");
        mainUrl = baseUrl + "?plf=" + PlatformInfo.platformName + "&locale=" + locale + "&model=" + PlatformInfo.platformString +
                "&mcc=" + mcc + "&mnc=" + mnc + "&cmcc=" + cmcc + "&cmnc=" + cmnc +
                "&revision=" + PlatformInfo.appVersion + "&type=main";
        homescreenUrl = baseUrl + "?plf=" + PlatformInfo.platformName + "&locale=" + locale + "&model=" + PlatformInfo.platformString +
                "&mcc=" + mcc + "&mnc=" + mnc + "&cmcc=" + cmcc + "&cmnc=" + cmnc +
                "&revision=" + PlatformInfo.appVersion + "&type=homescreen";
        launcher1Url = baseUrl + "?plf=" + PlatformInfo.platformName + "&locale=" + locale + "&model=" + PlatformInfo.platformString +
                "&mcc=" + mcc + "&mnc=" + mnc + "&cmcc=" + cmcc + "&cmnc=" + cmnc +
                "&revision=" + PlatformInfo.appVersion + "&type=launcher1";
        launcher2Url = baseUrl + "?plf=" + PlatformInfo.platformName + "&locale=" + locale + "&model=" + PlatformInfo.platformString +
                "&mcc=" + mcc + "&mnc=" + mnc + "&cmcc=" + cmcc + "&cmnc=" + cmnc +
                "&revision=" + PlatformInfo.appVersion + "&type=launcher2";
    }

    public final void start2(final VisibilityListener listener)
    {
        this.listener = listener;
        // Each call starts a new thread running run.
        new Thread(this).start();
    }

    public final void run()
    {
        mainUpgradeUrl = resolveUpgradeUrl(mainUrl);

        // The main component is always checked. The other three are checked only when the matching
        // LauncherConfig flag is set; otherwise they are recorded as having no upgrade.
        if (LauncherConfig.isHomescreenShortcut())
        {
            homescreenUpgradeUrl = resolveUpgradeUrl(homescreenUrl);
        }
        else
        {
            homescreenUpgradeUrl = "";
        }

        if (LauncherConfig.isLauncherShortcut())
        {
            launcher1UpgradeUrl = resolveUpgradeUrl(launcher1Url);
        }
        else
        {
            launcher1UpgradeUrl = "";
        }

        if (LauncherConfig.isLauncher2Shortcut())
        {
            launcher2UpgradeUrl = resolveUpgradeUrl(launcher2Url);
        }
        else
        {
            launcher2UpgradeUrl = "";
        }

        // An empty string means no upgrade, so one non-empty result is enough to report true.
        final boolean changed = mainUpgradeUrl.length() > 0 ||
                homescreenUpgradeUrl.length() > 0 ||
                launcher1UpgradeUrl.length() > 0 ||
                launcher2UpgradeUrl.length() > 0;
        if (listener != null)
        {
            listener.onVisibilityChanged(changed);
            // The listener is cleared after one notification, so a later run reports to whichever
            // listener start2 set next.
            listener = null;
        }
    }

    // Follows redirects; only an https location ending in .jad or .jar counts as an upgrade
    private String resolveUpgradeUrl(final String url)
    {
        String upgradeUrl = "";
        HttpConnection conn = null;
        try
        {
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("Accept" , "*/*");

            final int code = conn.getResponseCode();
            // A 200 response or any code other than 301 and 302 means no upgrade.
            switch (code)
            {
            default:
                return "";
            case HttpConnection.HTTP_OK:
                return "";
            case HttpConnection.HTTP_MOVED_PERM:
                final String newUrl = conn.getHeaderField("Location");
                try
                {
                    // The connection is closed before recursing, so only one connection is open at
                    // a time. Setting conn to null keeps the finally block from closing it a
                    // second time.
                    conn.close();
                    conn = null;
                }
                catch (final IOException ioe)
                {
                }
                return resolveUpgradeUrl(newUrl);
            case HttpConnection.HTTP_MOVED_TEMP:
                final String jarUrl = conn.getHeaderField("Location");
                // A 302 Location ending in .jad or .jar, or one not starting with http, becomes
                // the candidate; any other http Location is followed. A missing Location header
                // throws inside the try and ends as no upgrade.
                if (jarUrl.endsWith(".jad") || jarUrl.endsWith(".jar") || !jarUrl.startsWith("http"))
                {
                    upgradeUrl = jarUrl;
                }
                else
                {
                    try
                    {
                        conn.close();
                        conn = null;
                    }
                    catch (final IOException ioe)
                    {
                    }
                    return resolveUpgradeUrl(jarUrl);
                }
                break;
            }
        }
        catch (final IllegalArgumentException iae)
        {
        }
        catch (final ConnectionNotFoundException cnfe)
        {
        }
        catch (final IOException ioe)
        {
        }
        catch (final SecurityException se)
        {
        }
        catch (final Exception e)
        {
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (final IOException ioe)
            {
            }
        }
        // Only an https candidate ending in .jad or .jar survives. An http location, or one not
        // starting with http, is returned as an empty string.
        if (!upgradeUrl.startsWith("https:") ||
                !(upgradeUrl.endsWith(".jad") || upgradeUrl.endsWith(".jar")))
        {
            upgradeUrl = "";
        }
        return upgradeUrl;
    }

    public final void upgrade()
    {
        // The components are stopped and installed in order: launcher 1, launcher 2, homescreen,
        // then main last. Each stop happens whether or not that component has an update. When no
        // component has one, an Exception is thrown unchecked.
        if (mainUpgradeUrl.length() > 0 || homescreenUpgradeUrl.length() > 0 || launcher1UpgradeUrl.length() > 0 || launcher2UpgradeUrl.length() > 0)
        {
            AppUtil.stopApplication("Facebook_Launcher_1", PlatformInfo.appVendor);
            if (launcher1UpgradeUrl.length() > 0)
            {
                installFromUrl(launcher1UpgradeUrl);
            }
            AppUtil.stopApplication("Facebook_Launcher_2", PlatformInfo.appVendor);
            if (launcher2UpgradeUrl.length() > 0)
            {
                installFromUrl(launcher2UpgradeUrl);
            }
            AppUtil.stopApplication("Facebook Homescreen", PlatformInfo.appVendor);
            if (homescreenUpgradeUrl.length() > 0)
            {
                installFromUrl(homescreenUpgradeUrl);
            }
            if (mainUpgradeUrl.length() > 0)
            {
                installFromUrl(mainUpgradeUrl);
            }
        }
        else
        {
            throw throwUnchecked(new Exception("There is no valid upgrade URL"));
        }
    }

    /**
     * Derives the other file of the pair by swapping the extension, so a URL ending in app.jad
     * also yields one ending in app.jar, and the reverse. Any other ending installs nothing.
     */
    private static void installFromUrl(final String url)
    {
        String jadUrl = "";
        String jarUrl = "";
        if (url.endsWith(".jad"))
        {
            jadUrl = url;
            jarUrl = url.substring(0, jadUrl.length() - ".jad".length()) + ".jar";
        }
        else if (url.endsWith(".jar"))
        {
            jarUrl = url;
            jadUrl = url.substring(0, jarUrl.length() - ".jar".length()) + ".jad";
        }
        else
        {
            return;
        }
        final ApplicationManager manager = ApplicationManager.getApplicationManager();
        manager.installApplication(jadUrl, jarUrl, true);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable thrown) throws T
    {
        // Never returns normally. The RuntimeException return type only lets a caller write throw,
        // so the compiler sees that path end there.
        throw (T) thrown;
    }
}
