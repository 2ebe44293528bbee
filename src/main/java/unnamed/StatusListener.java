/*
 * Callback told when a new status appears and when status is cleared.
 */
package unnamed;

public interface StatusListener {
	public void onStatusChanged(boolean new_status_available);
	public void onStatusCleared();
}
