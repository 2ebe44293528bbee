/*
 * Interpolator that moves its TransitionScreen horizontally to offsets[0] each step, keeping y.
 * When idle, it re-enables the screen and calls notifyForward.
 */
package unnamed;

final class StateTask extends Interpolator
{
    private final TransitionScreen owner;

    StateTask(TransitionScreen screen, int initial, int duration)
    {
        super(initial, duration, 300, 1);
        owner = screen;
    }

    public final void execute()
    {
        owner.setPosition(offsets[0], ((LayoutItem)owner).y);
    }

    public final void onIdle()
    {
        owner.setEnabled(true);
        owner.notifyForward();
    }
}
