/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
    private GlobalManager() {
    }

    /** An image processor for JPEG or PNG input, the formats the code hands it. */
    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (!"image/jpeg".equals(contentType) && !"image/png".equals(contentType)) {
            throw new MediaException("no processor for " + contentType);
        }
        return new ImageProcessor();
    }
}
