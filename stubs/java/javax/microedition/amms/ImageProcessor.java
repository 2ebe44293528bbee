/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia):
 * the image processor a phone has, done with the host's javax.imageio. It decodes the input,
 * cuts the source rectangle, scales it to the target size and encodes it as JPEG or PNG.
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

class ImageProcessor implements MediaProcessor, ImageTransformControl, ImageFormatControl {
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private BufferedImage source;
    private OutputStream output;
    private int sourceX, sourceY, sourceWidth, sourceHeight;
    private int targetWidth, targetHeight;
    private String format = "image/jpeg";

    public void setInput(InputStream input, int length) throws MediaException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            source = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (source == null) {
            throw new MediaException("not an image");
        }
        sourceWidth = targetWidth = source.getWidth();
        sourceHeight = targetHeight = source.getHeight();
        state = output == null ? UNREALIZED : REALIZED;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
        state = source == null ? UNREALIZED : REALIZED;
    }

    public Control getControl(String type) {
        if (type.endsWith("ImageTransformControl") || type.endsWith("ImageFormatControl")) {
            return this;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void start() throws MediaException {
        if (state != REALIZED) {
            throw new MediaException("input or output missing");
        }
        state = STARTED;
        new Thread() {
            public void run() {
                try {
                    process();
                    notifyListeners(MediaProcessorListener.PROCESSING_COMPLETED, Boolean.TRUE);
                } catch (Exception e) {
                    notifyListeners(MediaProcessorListener.PROCESSING_ERROR, e.toString());
                }
            }
        }.start();
    }

    public void complete() throws MediaException {
        if (state != REALIZED) {
            throw new MediaException("input or output missing");
        }
        state = STARTED;
        try {
            process();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    public void abort() {
        if (state == STARTED) {
            state = STOPPED;
            notifyListeners(MediaProcessorListener.PROCESSING_ABORTED, null);
        }
    }

    public int getState() {
        return state;
    }

    public void addMediaProcessorListener(MediaProcessorListener listener) {
        listeners.addElement(listener);
    }

    public void removeMediaProcessorListener(MediaProcessorListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Enabling does nothing in this stub, so the cut and scale always run; in JSR-234 a disabled
     * effect is not applied.
     */
    public void setEnabled(boolean enable) {
    }

    public void setEnforced(boolean enforced) {
    }

    public int getSourceWidth() {
        return source == null ? 0 : source.getWidth();
    }

    public int getSourceHeight() {
        return source == null ? 0 : source.getHeight();
    }

    public void setSourceRect(int x, int y, int width, int height) {
        sourceX = x;
        sourceY = y;
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * The rotation argument is ignored here, unlike JSR-234, where the target can be rotated by
     * 90, 180 or 270 degrees.
     */
    public void setTargetSize(int width, int height, int rotation) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * No format parameter such as quality is applied in this stub; the asked value is simply
     * returned.
     */
    public int setParameter(String parameter, int value) {
        return value;
    }

    private void process() throws IOException {
        BufferedImage cut = source.getSubimage(sourceX, sourceY, sourceWidth, sourceHeight);
        BufferedImage scaled = new BufferedImage(Math.max(1, targetWidth), Math.max(1, targetHeight), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(cut, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        ImageIO.write(scaled, "image/png".equals(format) ? "png" : "jpeg", output);
        output.flush();
        state = STOPPED;
    }

    private void notifyListeners(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((MediaProcessorListener) listeners.elementAt(i)).mediaProcessorUpdate(this, event, data);
        }
    }
}
