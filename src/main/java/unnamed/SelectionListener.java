/*
 * Callback told when a LoadingScreen's checked state changes.
 */
package unnamed;

public interface SelectionListener
{
    void onStateChanged(LoadingScreen button, boolean checked);
}
