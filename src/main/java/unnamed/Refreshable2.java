package unnamed;

/**
 * <p>
 * The Refreshable2 interface is implemented by components which are able to refresh themselves.
 * </p>
 */

public interface Refreshable2 {
    /**
     * Refreshes the underlying component.
     */
    public void refresh();
}
