package unnamed;

/**
 * Callback for results reported by a button.
 */
public interface ResultListener {

    /**
     * @param source the source of the event
     */
    void onResult( MenuButton source );

}
