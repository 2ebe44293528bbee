package unnamed;

/**
 * Callback for a finished download, identified by its uri.
 */
public abstract interface DataCallback2 {
	/** Notify target that we downloaded data successfully */
	public abstract void onData(String uri, byte[] data, int dataLen);
}
