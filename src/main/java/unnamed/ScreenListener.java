/*
 * Callbacks for a screen changing, being shown or hidden, or refreshing.
 */
package unnamed;

public interface ScreenListener {
    void onScreenChanged(Screen screen);
    void onRefresh();
    void onScreenToggled(Screen screen, boolean show);
}
