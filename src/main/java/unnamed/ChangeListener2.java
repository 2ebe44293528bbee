/*
 * Callback that receives a TransitionView together with a boolean flag.
 */
package unnamed;

public interface ChangeListener2 {
    public abstract void onStateChanged(TransitionView transitionView, boolean bl);
}
