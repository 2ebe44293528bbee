/*
 * A callback that receives one boolean value whenever that value changes.
 */
package unnamed;

public interface BooleanCallback
{
    void onChanged(final boolean value);
}
