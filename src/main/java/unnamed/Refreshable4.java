package unnamed;

/**
 * Interface indicating that this UI component can be refreshed.
 */
public interface Refreshable4 {

    /**
     * Refresh this component.
     */
    void refresh();

}
