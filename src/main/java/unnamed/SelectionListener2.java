/*
 * Declares one callback, onSelect, that receives a single int value.
 */
package unnamed;

public interface SelectionListener2
{
    void onSelect(final int p0);
}
