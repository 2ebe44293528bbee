/*
 * A single no-argument callback, onTick, with no result.
 */
package unnamed;

public interface Ticker {
    void onTick();
}
