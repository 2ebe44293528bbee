/*
 * Decodes and scales images on a background thread for an ImageCache, one queued DataEntry at a
 * time. enqueue adds a request and starts a worker if none is running. run polls the queue every
 * 25 ms, picks a ready image from the request's items or decodes its bytes, scales it when needed,
 * caches it, sets it on the request's item and notifies the listener. The worker ends once the
 * queue is empty, and the next enqueue starts a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ImageLoaderThread extends Thread {
  Vector queue;
  private Thread workerThread;
  private DataEntry currentRequest;
  private final ImageCache imageLoader;

  public ImageLoaderThread(ImageCache imgLoader) {
    imageLoader = imgLoader;
    queue = new Vector();
  }

  public final void enqueue(DataEntry ir) {
    synchronized (queue) {
      queue.addElement(ir);
    }
    // Locking this lets concurrent enqueue calls start only one worker; the worker clears the
    // field under the same lock when it ends.
    synchronized (this) {
      if ((workerThread == null)) {
        workerThread = new Thread(this);
        workerThread.start();
      }
    }
  }

  public final void run() {
    Vector vector;
    Image im;
    boolean doresize;
    while (true) {
      try {
        Thread.sleep(25);
      } catch (InterruptedException ex) {
      }
      synchronized (queue) {
        if ((queue.size() > 0)) {
          currentRequest = ((DataEntry) queue.firstElement());
          queue.removeElementAt(0);
        } else {
          currentRequest = null;
        }
      }
      if ((currentRequest == null)) {
        break;
      }
      vector = currentRequest.items;
      im = null;
      // With priority or timestamp at or below 0 any image qualifies; otherwise the image needs
      // width equal to priority or height equal to timestamp, and the last match wins.
      if (vector != null) {
        for (int i = 0; i < vector.size(); i++) {
          Image im2;
          im2 = ((Image) vector.elementAt(i));
          if ((((currentRequest.priority <= 0)) || ((currentRequest.timestamp <= 0)))) {
            im = im2;
          } else if ((((im2.getWidth() == currentRequest.priority)) || ((im2.getHeight() == currentRequest.timestamp)))) {
            im = im2;
          }
        }
      }
      // A decode failure leaves im null, which is reported below.
      if ((im == null)) {
        try {
          im = Image.createImage(currentRequest.data, 0, currentRequest.data.length);
        } catch (Exception e) {
        }
      }
      doresize = false;
      if (((im != null))) {
        doresize = ImageCache.needsResize(currentRequest, im.getWidth(), im.getHeight());
        if (doresize) {
          try {
            im = ImageCache.scaleImage(im, currentRequest.priority, currentRequest.timestamp);
          } catch (Exception e) {
            im = null;
          }
        }
      }
      // Failures go to onError with the label, and the worker moves on to the next request.
      if ((im == null)) {
        if ((currentRequest.listener != null)) {
          try {
            currentRequest.listener.onError(((PendingRequest) currentRequest).label);
          } catch (Exception e) {
          }
        }
        continue;
      }
      // Stores the image when its label is not cached yet, or when it was resized and
      // ImageCache.isSmall accepts it.
      if (!(imageLoader.cacheStore.contains(((PendingRequest) currentRequest).label)) || ((doresize) && ImageCache.isSmall(im))) {
        imageLoader.cacheImage(((PendingRequest) currentRequest).label, currentRequest.data, im);
      }
      currentRequest.item.setImage(im);
      if ((currentRequest.listener != null)) {
        // Listener exceptions are swallowed so one bad callback cannot stop the worker.
        try {
          currentRequest.listener.onSuccess(((PendingRequest) currentRequest).label);
        } catch (Exception e) {
        }
      }
    }
    synchronized (this) {
      workerThread = null;
    }
  }
}
