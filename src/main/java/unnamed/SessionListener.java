/*
 * Callback pair; ThreadScreen calls onLoadStart when it enqueues a wall post.
 */
package unnamed;

public interface SessionListener {
	public void onLoadStart();

	public void onLoadEnd();
}
