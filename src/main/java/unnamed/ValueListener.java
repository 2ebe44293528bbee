/*
 * Callback that receives a LoadingScreen3 sender and a boolean ok flag.
 */
package unnamed;

public interface ValueListener {
	public void onValueChanged(LoadingScreen3 sender, boolean ok);
}
