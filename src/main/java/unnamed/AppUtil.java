/*
 * Static helpers for three separate jobs: querying and stopping other installed applications
 * through the com.sonyericsson.ams application manager, downscaling a JPEG through an AMMS media
 * processor, and deciding whether the current network's country and network codes appear in the
 * allowed-operator list held by FacebookSettings. The application queries swallow their exceptions
 * and return a plain result, while scaleImage passes any failure up to the caller. The two
 * instance fields and constructors play no part in the static methods.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.EffectControl;
import javax.microedition.amms.control.FormatControl;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public final class AppUtil {

    int kind;
    public CheckBoxItem owner;

    public AppUtil(int typeNorm, CheckBoxItem checkBoxItemNorm) {
        kind = typeNorm;
        owner = checkBoxItemNorm;
    }

    public AppUtil() {
    }

    /** Stop a running application by vendor and name. */
    public static void stopApplication(String vendor, String appName) {
        // Only an application whose getStatus() is 3 is stopped; any lookup or stop failure is
        // ignored, so the caller cannot tell whether anything was stopped.
        try {
            ApplicationManager manager = ApplicationManager.getApplicationManager();
            Application app = manager.getApplication(vendor, appName);
            if (app != null && app.getStatus() == 3) {
                app.stop();
            }
        } catch (NoSuchApplicationException e) {
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
    }

    /** Check if an application is installed. */
    public static boolean isApplicationInstalled(String vendor, String appName) {
        try {
            ApplicationManager manager = ApplicationManager.getApplicationManager();
            Application app = manager.getApplication(vendor, appName);
            return app != null;
        } catch (NoSuchApplicationException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Check if an application is installed and started. */
    public static boolean isApplicationStarted(String vendor, String appName) {
        boolean running = false;
        try {
            ApplicationManager manager = ApplicationManager.getApplicationManager();
            Application app = manager.getApplication(vendor, appName);
            if (app != null && app.isStarted()) {
                running = true;
            }
        } catch (NoSuchApplicationException e) {
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return running;
    }

    /** Scale a JPEG image to a target size using AMMS. */
    public static void scaleImage(InputStream inputStream, OutputStream outputStream, int maxDimA, int maxDimB, boolean keepParams) throws MediaException {
        // Fits the image inside maxDimA by maxDimB and keeps its aspect ratio: the longer source
        // side takes its limit and the other side is scaled to match. A 1600x1200 source with
        // limits 640 and 640 becomes 640x480, a 1200x1600 one becomes 480x640, and a square source
        // takes maxDimB for both sides.
        try {
            MediaProcessor processor = GlobalManager.createMediaProcessor("image/jpeg");
            // available() is passed as the input length, so the stream has to report its full
            // remaining size.
            processor.setInput(inputStream, inputStream.available());
            processor.setOutput(outputStream);
            ImageTransformControl transform = (ImageTransformControl) processor.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
            FormatControl formatCtrl = (ImageFormatControl) processor.getControl("javax.microedition.amms.control.ImageFormatControl");
            transform.setEnabled(true);
            int srcWidth = transform.getSourceWidth();
            int srcHeight = transform.getSourceHeight();
            if (srcWidth > srcHeight) {
                maxDimB = (int) (maxDimA * ((float) srcHeight / srcWidth));
            } else {
                maxDimA = (int) (maxDimB * ((float) srcWidth / srcHeight));
            }
            transform.setSourceRect(0, 0, srcWidth, srcHeight);
            transform.setTargetSize(maxDimA, maxDimB, 0);
            formatCtrl.setFormat("image/jpeg");
            // Output is JPEG at quality 95, and complete() runs the whole conversion before
            // returning.
            formatCtrl.setParameter("quality", 95);
            processor.complete();
        } catch (Throwable t) {
            // Any failure, checked or not, leaves through rethrow unchanged, so a MediaException
            // reaches the caller as itself.
            throw rethrow(t);
        }
    }

    /** Check if the current SIM is in the allowed operator list. */
    public static boolean isInAllowedNetwork() {
        // Without an operator lock every network is allowed. With a lock, a missing or non-numeric
        // country code means not allowed, while an absent or unparsable network code stays -1 and
        // then matches only entries that give no network code.
        FacebookSettings settings = FacebookSettings.getInstance();
        if (!settings.isOperatorLocked()) {
            return true;
        }
        String mccStr = System.getProperty("com.sonyericsson.net.mcc");
        if (mccStr != null && mccStr.length() > 0) {
            int mcc;
            try {
                mcc = Integer.parseInt(mccStr);
            } catch (Exception e) {
                return false;
            }
            int mnc = -1;
            String mncStr = System.getProperty("com.sonyericsson.net.mnc");
            if (mncStr != null && mncStr.length() > 0) {
                try {
                    mnc = Integer.parseInt(mncStr);
                } catch (Exception e) {
                }
            }
            return matchesNetwork(mcc, mnc);
        }
        return false;
    }

    /**
     * Scans a comma-separated list of mcc or mcc:mnc entries and ignores spaces around each part.
     * With "240:01, 238", codes 240/1 match the first entry and 238/20 match the second, because
     * an entry without a colon accepts any network code. A non-numeric or empty entry, or a null
     * list, ends the scan with false even when a later entry would match.
     */
    private static boolean matchesNetwork(int mcc, int mnc) {
        try {
            FacebookSettings settings = FacebookSettings.getInstance();
            String allowed = settings.getAllowedOperators();
            int pos = 0;
            while (pos < allowed.length()) {
                int comma = allowed.indexOf(',', pos);
                if (comma < 0) {
                    comma = allowed.length();
                }
                String entry = allowed.substring(pos, comma).trim();
                int colon = entry.indexOf(':');
                int allowedMcc;
                int allowedMnc;
                if (colon < 0) {
                    allowedMcc = Integer.parseInt(entry);
                    allowedMnc = -1;
                } else {
                    allowedMcc = Integer.parseInt(entry.substring(0, colon).trim());
                    allowedMnc = Integer.parseInt(entry.substring(colon + 1, entry.length()).trim());
                }
                if (mcc == allowedMcc && (allowedMnc == -1 || mnc == allowedMnc)) {
                    return true;
                }
                pos = comma + 1;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is, without being
        // wrapped or declared; the method never returns normally.
        throw (T) thrown;
    }
}
