/*
 * Declares one callback, onAction, which receives an integer action id.
 */
package unnamed;

public interface ActionListener {
    void onAction(int actionId);
}
