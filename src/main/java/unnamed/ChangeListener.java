/*
 * Callback interface with one method that receives a single boolean state value.
 */
package unnamed;

public interface ChangeListener
{
    void onStateChanged(boolean state);
}
