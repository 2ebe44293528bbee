/*
 * Declares callbacks for success and failure, each receiving the URL concerned.
 */
package unnamed;

public interface ImageCallback {
	public void onSuccess(String url);

	public void onError(String url);
}
