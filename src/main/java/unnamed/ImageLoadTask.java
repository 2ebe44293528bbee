/*
 * Downloads an image over HTTP, passes it through a JPEG media processor that can scale it, and
 * hands the resulting bytes to the image cache. run() opens the connection, wraps its stream, sets
 * up the processor and starts it. The processor then reports back through mediaProcessorUpdate,
 * which either stores the result or reports a failure. On every failure path release() runs first
 * and then ImageCache.finishRequest is called with true. The aborted checks between steps only
 * release. release() is synchronized and is called from both run() and the listener callback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.MediaProcessorListener;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ImageLoadTask implements Runnable, MediaProcessorListener {
    private final ImageCache cache;
    private final PendingRequest request;
    private HttpConnection connection;
    private InputStream inputStream;
    private ReadAheadInputStream mediaSource;
    private ByteArrayOutputStream outputBuffer;
    private MediaProcessor mediaProcessor;
    private ImageTransformControl transformControl;
    private Thread loaderThread;
    /**
     * run() checks this before each setup step. When it is set, the task releases what it holds
     * and returns without calling finishRequest.
     */
    private boolean aborted;

    ImageLoadTask(ImageCache cache, PendingRequest request) {
        this.cache = cache;
        this.request = request;
    }

    // Stops at the processor unless it is in state 100 or 200; otherwise closes everything.
    final synchronized void release() {
        // Aborting first lets a running processor stop. States 100 and 200 are the processor's
        // UNREALIZED and REALIZED constants. In any other state the method returns with the
        // streams and connection still open, so they wait for a later release() call.
        if (mediaProcessor != null) {
            try { mediaProcessor.abort(); } catch (Exception e) {}
            switch (mediaProcessor.getState()) {
                case 100:
                case 200:
                    mediaProcessor.removeMediaProcessorListener(this);
                    mediaProcessor = null;
                    break;
                default:
                    return;
            }
        }
        if (outputBuffer != null) {
            try { outputBuffer.close(); } catch (Exception e) {}
            outputBuffer = null;
        }
        if (mediaSource != null) {
            try { mediaSource.close(); } catch (Exception e) {}
            mediaSource = null;
            // inputStream is only nulled here and not closed on its own, because mediaSource was
            // built around it. The next block therefore skips it.
            inputStream = null;
        }
        if (inputStream != null) {
            try { inputStream.close(); } catch (Exception e) {}
            inputStream = null;
        }
        if (connection != null) {
            try { connection.close(); } catch (Exception e) {}
            connection = null;
        }
        loaderThread = null;
    }

    public final void run() {
        if (this.aborted) {
            release();
            return;
        }

        try {
            // The third argument asks for timeout exceptions. Any exception leaves connection
            // null, and the next check turns that into a failed request.
            connection = (HttpConnection) Connector.open(request.label, Connector.READ_WRITE, true);
        } catch (Exception e) {}

        if (connection == null) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }

        if (this.aborted) {
            release();
            return;
        }

        try {
            inputStream = connection.openInputStream();
        } catch(Exception e) {}

        if (inputStream == null) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }

        if (this.aborted) {
            release();
            return;
        }

        mediaSource = new ReadAheadInputStream(inputStream, (byte) 0);
        outputBuffer = new ByteArrayOutputStream();

        mediaProcessor = null;
        try {
            mediaProcessor = GlobalManager.createMediaProcessor("image/jpeg");
        } catch (Exception e) {}

        if (mediaProcessor == null) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }

        if (this.aborted) {
            release();
            return;
        }
        try {
            mediaProcessor.addMediaProcessorListener(this);
            // -1 is MediaProcessor.UNKNOWN, which tells the processor that the input length is not
            // known in advance, as with a streamed HTTP body.
            mediaProcessor.setInput(mediaSource, -1);
            mediaProcessor.setOutput(outputBuffer);
        } catch (Exception e) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }

        if (this.aborted) {
            release();
            return;
        }

        int sourceWidth = 0;
        int sourceHeight = 0;
        try {
            transformControl = (ImageTransformControl) mediaProcessor.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
            sourceWidth = transformControl.getSourceWidth();
            sourceHeight = transformControl.getSourceHeight();
        } catch (Exception e) {}

        // A missing control, a failed lookup, or a width or height that is not positive all count
        // as a failed load. The scaling below divides by these dimensions.
        if (transformControl == null || sourceWidth <= 0 || sourceHeight <= 0) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }

        if (this.aborted) {
            release();
            return;
        }

        if (ImageCache.needsResize((PendingRequest) null, sourceWidth, sourceHeight)) {
            // Scale to the target width, limited by the target height, keeping the aspect ratio
            int targetWidth = request.priority;
            // Take a target of priority 100 and timestamp 80. A 400x300 source gives 100*300/400 =
            // 75, which is within 80, so the result is 100x75. A 300x400 source gives 133, so the
            // height is capped to 80 and the width becomes 80*300/400 = 60.
            int targetHeight = targetWidth * sourceHeight / sourceWidth;
            if (targetHeight > request.timestamp) {
                targetHeight = request.timestamp;
                targetWidth = targetHeight * sourceWidth / sourceHeight;
            }
            try {
                transformControl.setTargetSize(targetWidth, targetHeight, 0);
                transformControl.setEnabled(true);
                transformControl.setEnforced(true);
            } catch (Exception e) {
                release();
                ImageCache.finishRequest(cache, request, true);
                return;
            }
        }

        if (this.aborted) {
            release();
            return;
        }
        try {
            // start() only begins processing, and the outcome arrives later through
            // mediaProcessorUpdate. That is why nothing is reported to the cache here on success.
            mediaProcessor.start();
        } catch (Exception e) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }
        this.loaderThread = null;
        if (this.aborted) {
            release();
        }
    }

    /**
     * Only the completion, abort and error events end the task; any other event is ignored. A
     * successful completion stores the bytes in the cache under the request label, notifies
     * observers and the cache listener, and counts the byte length. Every other outcome goes
     * through finishRequest with true.
     */
    public final void mediaProcessorUpdate(MediaProcessor processor, String event, Object data) {
        if (event.equals("processingCompleted")) {
            if (data instanceof Boolean && ((Boolean) data).booleanValue()) {
                byte[] imageData = outputBuffer.toByteArray();
                cache.onData(request.label, imageData, 0);
                // The empty block waits until no other thread holds cache.lock before the
                // observers are notified.
                synchronized (cache.lock) {}
                cache.notifyObservers();
                cache.listener.onResult(cache);
                UsageCounter.addToFirstCounter(imageData.length);
                release();
                return;
            }
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        } else if (event.equals("processingAborted")) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        } else if (event.equals("processingError")) {
            release();
            ImageCache.finishRequest(cache, request, true);
            return;
        }
    }
}
