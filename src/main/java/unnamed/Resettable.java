package unnamed;

/**
 * Interface indicating that this UI component can be reset.
 */
public interface Resettable {

    /**
     * Reset this component state.
     */
    void reset2();

    /**
     * Highlight this component.
     * @param b Whether to highlight the component or not.
     */
    void setHighlighted(boolean b);

}
