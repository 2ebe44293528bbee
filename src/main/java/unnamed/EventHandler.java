/*
 * A single callback that receives the CheckBoxItem an event concerns.
 */
package unnamed;

public interface EventHandler {
    void onEvent(CheckBoxItem item);
}
