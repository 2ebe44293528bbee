/*
 * Callback interface reporting a boolean change of active state.
 */
package unnamed;

public interface ActiveListener
{
    void onActiveChanged(boolean flag);
}
