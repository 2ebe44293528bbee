package unnamed;

/**
 * One image waiting in ImageCache: the url, the image to fill, the listener to tell, and the
 * largest size it may have (priority = width, timestamp = height). The constructor stores every
 * argument without changing it; flagged asks for the fetched bytes to be saved through CacheManager.
 */
class PendingRequest {
    public int timestamp;
    public int priority;
    public String label;
    public AnimatedImage item;
    public ImageCallback listener;
    boolean urgent;
    boolean flagged;

    public PendingRequest(String label, AnimatedImage item, ImageCallback listener, int priority, int timestamp, boolean flagged)
    {
        this.label = label;
        this.item = item;
        this.listener = listener;
        this.priority = priority;
        this.timestamp = timestamp;
        this.flagged = flagged;
    }
}
