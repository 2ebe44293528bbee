/*
 * Single-method callback that receives the MenuItemWidget it concerns.
 */
package unnamed;

public interface Callback {

    void handle(final MenuItemWidget item);
}
