/*
 * Periodic task that does nothing per step; when idle, it clears the view's transition and ends
 * it.
 */
package unnamed;

final class FadeShowAction extends PeriodicTask
{
    FadeShowAction(TransitionView view, int i)
    {
        super(0, i);
        owner = view;
    }

    public final void execute()
    {
    }

    public final void onIdle()
    {
        owner.transition = null;
        owner.endTransition();
    }

    private final TransitionView owner;
}
