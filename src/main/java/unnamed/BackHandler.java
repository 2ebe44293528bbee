/*
 * Handler for a back action, told through its argument whether the user confirmed it.
 */
package unnamed;

public interface BackHandler {
    boolean onBack(boolean confirmed);
}
