package unnamed;

/**
 * Receives the url of each request when it finishes, whether it succeeded or failed.
 */
public interface ImageCallback {
	public void onLoaded(String url);

	public void onFailed(String url);
}
