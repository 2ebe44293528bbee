package unnamed;

/**
 * Implemented by anything that can be told to refresh itself.
 */
public interface Refreshable3 {
	public void refresh();
}
