/*
 * Callback receiving the integer index of a selected item.
 */
package unnamed;

public interface IndexListener
{
    public abstract void onIndexSelected(int i);
}
