/*
 * Declares the create, start, resume, pause and destroy callbacks that implementers provide.
 */
package unnamed;

public interface Lifecycle
{

	public abstract void onCreate();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause2();

	public abstract void onDestroy();
}
