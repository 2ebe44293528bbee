package unnamed;

/**
 * Something that can be switched on or off.
 */
public interface Toggleable {
    /**
     * Sets whether this item is toggled on or off.
     *
     * @param b true to turn it on, false to turn it off
     */
    void setToggled(boolean b);
}
