/*
 * Declares a single callback that receives a ButtonItem.
 */
package unnamed;

public abstract interface ItemCallback {
	void onItem(final ButtonItem p_button);
}
