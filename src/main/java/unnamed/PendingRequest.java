package unnamed;

/**
 * One image waiting in ImageCache: the url, the image to fill, the listener to tell, and the
 * largest size it may have (priority = width, timestamp = height; -1 keeps the original size).
 * urgent asks for exactly that size; flagged asks for the fetched bytes to be saved through
 * CacheManager.
 */
class PendingRequest {
	String label;
	AnimatedImage item;
	ImageCallback listener;
	int priority;
	int timestamp;
	boolean urgent;
	boolean flagged;

	PendingRequest(String label, AnimatedImage item, ImageCallback listener, int priority, int timestamp, boolean flagged) {
		this.label = label;
		this.item = item;
		this.listener = listener;
		this.priority = priority;
		this.timestamp = timestamp;
		this.flagged = flagged;
	}
}
