/*
 * Callback receiving a single boolean flag.
 */
package unnamed;

public interface VisibilityListener {
    public abstract void onVisibilityChanged(boolean bl);
}
