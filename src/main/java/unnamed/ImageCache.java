/*
 * Loads images by label from a memory cache, a persistent store or the network, and hands the
 * decoded images to AnimatedImage items. A request first checks cacheStore and then the persistent
 * CacheManager, passing hits to the loader thread. Misses wait in pendingRequests until
 * setToggled(true) moves them to loadingQueue and starts downloads. onData decodes each finished
 * download once, scales it for each waiting request, caches small results and notifies each
 * request's callback. state is 0 while loadingQueue is empty and 1 otherwise, and observers hear
 * of each change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache implements ImageDataListener, Toggleable {

    /**
     * Notified through onResult whenever a request joins pendingRequests, and again from
     * finishRequest.
     */
    ResultHandler listener = null;
    /**
     * 0 when loadingQueue is empty, 1 otherwise; updated only by notifyObservers.
     */
    public int state;
    public static ImageCache instance;
    CacheStore cacheStore;
    private ImageLoaderThread loader;
    /**
     * Requests waiting for setToggled(true); guarded by synchronizing on the vector itself.
     */
    private Vector pendingRequests;
    /**
     * Requests whose download has started; several can share one label and are all served by the
     * same onData call. Guarded by its own monitor.
     */
    private Vector loadingQueue;
    ImageLoadTask pendingKey;
    Object lock;
    /**
     * IndexListener objects told of each state change.
     */
    public Vector observers;

    /**
     * Throws RuntimeException instead of returning null when no instance has been assigned.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            throw new RuntimeException("Image Cache not created!");
        }
        return instance;
    }

    public ImageCache(ResultHandler observer, String apiUrl, String cookie) {
        /* configure download manager */
        DownloadManager.getInstance().forceReload = false;
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.apiUrl = apiUrl;
        downloadManager.sessionKey = cookie;

        /* create cache memory storage */
        cacheStore = new CacheStore();
        // Caps the memory store at 524288, which is 512 * 1024.
        cacheStore.setMaxSize(524288);

        pendingRequests = new Vector();
        loadingQueue = new Vector();
        pendingKey = null;

        lock = new Object();
        observers = new Vector();
        state = 0;
        pendingKey = null;

        listener = observer;
        loader = new ImageLoaderThread(this);
    }

    public final void loadImage(AnimatedImage item, String label, ImageCallback listener) {
        // Passing -1 as both target sizes makes needsResize false, so the image is used at its
        // decoded size.
        loadScaled(item, label, listener, -1, -1, false, false);
    }

    public final void loadScaled(AnimatedImage item, String label, ImageCallback listener,
            int priority, int timestamp, boolean isWait, boolean flag) {
        // Any earlier request for the same item is dropped first, so a new request replaces the
        // item's previous one.
        this.cancelLoad(item);

        /* check for existency */
        byte[] bytes;
        ImageEntry entry;
        Vector images;
        // A memory hit hands the bytes and any decoded images stored for the label to the loader
        // thread.
        if ((bytes = cacheStore.getBytes(label)) != null) {
            images = null;
            if ((entry = ((ImageEntry) cacheStore.getEntry(label))) != null) {
                images = entry.images;
            }

            loader.enqueue(new DataEntry(bytes, images, label, item, listener, priority, timestamp, flag));
        } else {
            // On a memory miss the persistent store is tried; its hit is decoded without cached
            // images.
            if ((bytes = CacheManager.getInstance().loadBytes(label)) != null) {
                loader.enqueue(new DataEntry(bytes, null, label, item, listener, priority, timestamp, flag));
            } else {
                /* add to queue */
                PendingRequest queueEntry = new PendingRequest(label, item, listener, priority, timestamp, flag);
                synchronized (pendingRequests) {
                    pendingRequests.addElement(queueEntry);
                }
                /* forward observers to process loading queue */
                this.listener.onResult(this);
            }
        }
    }

    /**
     * Works like loadScaled except that the persistent CacheManager is skipped, so a memory miss
     * always goes to the pending queue.
     */
    public final void queueLoad(AnimatedImage item, String label, ImageCallback listener,
            int priority, int timestamp, boolean isWait, boolean flag) {
        this.cancelLoad(item);

        /* check for existency */
        byte[] bytes;
        ImageEntry entry;
        Vector images;
        if ((bytes = cacheStore.getBytes(label)) != null) {
            images = null;
            if ((entry = ((ImageEntry) cacheStore.getEntry(label))) != null) {
                images = entry.images;
            }

            loader.enqueue(new DataEntry(bytes, images, label, item, listener, priority, timestamp, flag));
        } else {
            /* add to queue */
            PendingRequest queueEntry = new PendingRequest(label, item, listener, priority, timestamp, flag);
            synchronized (pendingRequests) {
                pendingRequests.addElement(queueEntry);
            }
            /* forward observers to process loading queue */
            this.listener.onResult(this);
        }
    }

    public final void cancelLoad(AnimatedImage item) {

        /* cancel from image loader */
        ImageLoaderThread loaderUnsafe = this.loader;

        // Only the first queued decode for the item is removed, because the loop breaks after it;
        // the same holds for the other two queues below.
        synchronized (loaderUnsafe.queue) {
            for (int i = 0; i < loaderUnsafe.queue.size(); i++) {
                if (((DataEntry) loaderUnsafe.queue.elementAt(i)).item == item) {
                    loaderUnsafe.queue.removeElementAt(i);
                    break;
                }
            }
        }

        synchronized (lock) {
        }

        /* check if request is yet in queue */
        synchronized (pendingRequests) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                if (((PendingRequest) pendingRequests.elementAt(i)).item == item) {
                    pendingRequests.removeElementAt(i);
                    break;
                }
            }
        }

        /* check if item is not longer required */
        synchronized (loadingQueue) {
            // Removing the item's active request frees its label; the download is cancelled only
            // if no other active request still waits on that label.
            String pendingLabel = null;
            for (int i = 0; i < loadingQueue.size(); i++) {
                PendingRequest request;
                if ((request = (PendingRequest) loadingQueue.elementAt(i)).item == item) {
                    pendingLabel = request.label;
                    loadingQueue.removeElementAt(i);
                    break;
                }
            }

            // An item with no active request returns here without notifying observers.
            if (pendingLabel == null) {
                return;
            }

            boolean canceled = true;
            for (int i = 0; i < loadingQueue.size(); i++) {
                if (((PendingRequest) loadingQueue.elementAt(i)).label.equals(pendingLabel)) {
                    canceled = false;
                    break;
                }
            }

            /* cancel downloading if not required any longer */
            if (canceled) {
                DownloadManager.getInstance().cancel(pendingLabel, this);
                UsageCounter.addToFirstCounter(TextUtil.takeTime());
                UsageCounter.addToSecondCounter(TextUtil.getPeakValue());
            }
        }

        // The active queue may just have become empty, so observers can learn of state 0.
        this.notifyObservers();
    }

    public final boolean isCached(String label) {
        if (cacheStore.getEntry(label) != null) {
            return true;
        }
        return false;
    }

    public final boolean hasSize(String url, int width, int height) {
        ImageEntry entry;

        // True when any cached image of the url matches either the width or the height; one side
        // matching is enough.
        if ((entry = ((ImageEntry) cacheStore.getEntry(url))) != null && entry.images != null) {

            for (int i = 0; i < entry.images.size(); i++) {

                Image image;

                if ((image = (Image) entry.images.elementAt(i)).getWidth() == width
                        || image.getHeight() == height) {

                    return true;
                }
            }
        }

        return false;
    }

    static boolean isSmall(Image image) {
        // Images of at most 3500 pixels count as small: 50 x 70 = 3500 is small, 60 x 60 = 3600 is
        // not.
        return image.getWidth() * image.getHeight() <= 3500;
    }

    final void cacheImage(String url, byte[] bytes, Image image) {
        // Only small decoded images are kept as Image objects. Large or undecoded ones are stored
        // as bytes alone, and only when the url is absent, so an existing image entry is not
        // overwritten.
        if (image != null && isSmall(image)) {
            /* search existing element */
            ImageEntry entry;

            if ((entry = (ImageEntry) cacheStore.getEntry(url)) == null) {
                /* add new entry */
                entry = new ImageEntry(this, image);
                cacheStore.putEntry(url, entry, bytes);
            } else {
                ImageEntry newEntry;

                /* add images after cloning */
                newEntry = new ImageEntry(entry.owner);
                for (int i = 0; i < entry.images.size(); i++) {
                    newEntry.images.addElement(entry.images.elementAt(i));
                }
                entry = newEntry;

                /* replace image of matching size first */
                boolean replaced = false;
                // An image with the same width and height is replaced in place, so each size is
                // kept once.
                for (int i = 0; i < entry.images.size(); i++) {
                    Image image2;
                    if ((image2 = (Image) entry.images.elementAt(i)).getHeight() == image.getHeight() && image2.getWidth() == image.getWidth()) {
                        entry.images.setElementAt(image, i);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    /* limit number of images */
                    if (entry.images.size() >= 3) {
                        entry.images.removeElementAt(0);
                    }

                    entry.images.addElement(image);
                }

                cacheStore.putEntry(url, entry, bytes);
            }
        } else if (!cacheStore.contains(url)) {
            cacheStore.putData(url, bytes);
        }
    }

    /**
     * priority and timestamp serve as the target width and height, and a non-positive value in
     * either disables resizing. Urgent requests resize unless the width or the height already
     * matches; others resize only when the image exceeds the target. For a 50 x 50 target, a 100 x
     * 40 image resizes in both modes, while a 50 x 80 image resizes only when the request is not
     * urgent.
     */
    static boolean needsResize(PendingRequest request, int width, int height) {
        if (request.priority > 0 && request.timestamp > 0) {
            if (request.urgent) {
                if (width != request.priority && height != request.timestamp) {
                    return true;
                }
            } else if (width > request.priority || height > request.timestamp) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fits the image inside maxWidth x maxHeight and keeps its aspect ratio by taking the full
     * height first, then the full width if the width would overflow. For example, 400 x 300 into
     * 205 x 156 gives a width of 400*156/300 = 208 > 205, so the result is 205 x 300*205/400 = 153
     * after truncation.
     */
    static Image scaleImage(Image image, int maxWidth, int maxHeight) {
        /* scale image */
        int width = maxWidth;
        int height = maxHeight;

        if ((width = (image.getWidth() * maxHeight) / image.getHeight()) > maxWidth) {
            width = maxWidth;
            height = (image.getHeight() * maxWidth) / image.getWidth();
        }

        // construct scaler
        ScaledImage scaler = new ScaledImage();

        scaler.setSource(image);
        scaler.setSize(width, height);
        scaler.useBilinearFilter();
        /* scale image */
        scaler.rescale();

        // get scaled image
        image = scaler.getImage();

        return image;
    }

    public final void onData(String label, byte[] bytes, int responseCode) {
        /* prepare images queue */
        boolean success = responseCode == 0;
        Vector queueItems = new Vector();
        synchronized (loadingQueue) {
            // Walking backwards lets removeElementAt run without skipping entries. queueItems
            // therefore holds the requests in reverse order of arrival, so its first element is
            // the most recently queued request for the label.
            for (int i = loadingQueue.size() - 1; i >= 0; i--) {

                PendingRequest queueEntry;

                if (((PendingRequest) (queueEntry = (PendingRequest) loadingQueue.elementAt(i))).label.equals(label)) {
                    // add to images queue
                    queueItems.addElement(queueEntry);
                    // remove from loading queue
                    loadingQueue.removeElementAt(i);
                }
            }
        }
        /* construct image */
        Image originalImage = null;
        // A non-zero responseCode or bytes that fail to decode leave originalImage null, and every
        // waiting request then gets onError.
        if (success) {
            try {
                originalImage = Image.createImage(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }
        // image carries over between requests: a scaled copy made for one request is reused by the
        // next unless its width and height both differ from the next target, and each new scaling
        // always starts from the original.
        Image image = originalImage;
        for (int i = 0; i < queueItems.size(); i++) {

            PendingRequest queueEntry = (PendingRequest) queueItems.elementAt(i);
            if (originalImage != null) {
                /* rescale from the original if the request needs another size */
                if (needsResize(queueEntry, originalImage.getWidth(), originalImage.getHeight()) && image.getWidth() != queueEntry.priority && image.getHeight() != queueEntry.timestamp) {
                    image = scaleImage(originalImage, queueEntry.priority, queueEntry.timestamp);
                }
                queueEntry.item.setImage(image);

                // write image data from first entry
                if (i == 0) {
                    // write image to cache
                    if (queueEntry.flagged) {
                        CacheManager.getInstance().saveBytes(label, bytes);
                    }
                }

                /* add image to cache */
                cacheImage(label, bytes, image);
            }

            /* notify clients */
            if (queueEntry.listener != null) {
                // Exceptions thrown by callbacks are swallowed, so the remaining requests are
                // still notified.
                try {
                    if (originalImage == null) {
                        queueEntry.listener.onError(label);
                    } else {
                        queueEntry.listener.onSuccess(label);
                    }
                } catch (Exception e) {
                }
            }
        }
        queueItems.removeAllElements();
        this.notifyObservers();
        UsageCounter.addToFirstCounter(TextUtil.takeTime());
        UsageCounter.addToSecondCounter(TextUtil.getPeakValue());
    }

    /**
     * Sets state from whether loadingQueue is empty and calls onIndexSelected on each observer
     * only when the value changes, so repeated calls with no change notify nobody.
     */
    final void notifyObservers() {
        boolean empty = true;
        synchronized (loadingQueue) {
            empty = loadingQueue.isEmpty();
        }
        if (empty) {
            synchronized (lock) {
                empty = true;
            }
        }
        int newState = empty ? 0 : 1;
        if (newState != state) {
            state = newState;
            /* notify observers */
            synchronized (observers) {
                for (int i = 0; i < observers.size(); i++) {
                    ((IndexListener) observers.elementAt(i)).onIndexSelected(state);
                }
            }
        }
    }

    public final void removeObserver(IndexListener observer) {
        synchronized (observers) {
            observers.removeElement(observer);
        }
    }

    /**
     * false drops the waiting requests but leaves active downloads in loadingQueue. true moves
     * each waiting request to loadingQueue and starts a download only when no active request
     * shares its label and both target sizes; a matching request just joins and is served by the
     * same onData call.
     */
    public final void setToggled(boolean isOnline) {
        if (!isOnline) {
            /* clear queue data */
            synchronized (pendingRequests) {
                pendingRequests.removeAllElements();
            }
        } else {
            synchronized (pendingRequests) {
                // Both queues stay locked, pendingRequests first, for the whole move.
                synchronized (loadingQueue) {
                    int size = pendingRequests.size();
                    PendingRequest queueItem;
                    boolean startRequest;
                    PendingRequest activeItem;
                    for (int i = 0; i < size; i++) {
                        queueItem = (PendingRequest) pendingRequests.elementAt(i);
                        startRequest = false;
                        for (int j = 0; j < loadingQueue.size(); j++) {
                            // A match needs the label and both sizes, so the same label at another
                            // size starts a second download.
                            if ((activeItem = ((PendingRequest) loadingQueue.elementAt(j))).priority == queueItem.priority && activeItem.timestamp == queueItem.timestamp && activeItem.label.equals(queueItem.label)) {
                                startRequest = true;
                                break;
                            }
                        }
                        /* move to active queue */
                        if (startRequest) {
                            loadingQueue.addElement(queueItem);
                        } else {
                            /* start downloading */
                            loadingQueue.addElement(queueItem);
                            DownloadManager.getInstance().download(queueItem.label, this);
                        }
                    }

                    /* clear pending list */
                    pendingRequests.removeAllElements();
                }
            }

            /* notify observers */
            this.notifyObservers();
        }
    }

    /**
     * Refreshes state, then notifies the ResultHandler the same way a newly queued request does.
     */
    static void finishRequest(ImageCache pixelCache, PendingRequest pending, boolean sendIndex) {
        synchronized (pixelCache.lock) {
        }

        pixelCache.notifyObservers();

        /* process pending queue */
        pixelCache.listener.onResult(pixelCache);
    }
}
