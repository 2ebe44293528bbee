/*
 * Callback that receives an int id paired with a long value.
 */
package unnamed;

public interface IdValueListener {
	public void onIdValue(int id, long value);
}
