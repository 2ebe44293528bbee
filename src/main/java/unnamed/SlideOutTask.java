/*
 * Slides a TransitionScreen horizontally from startValue to endValue, moving it on each execute;
 * once idle it hides the screen, parks it at its pendingIndex x and notifies the screen.
 */
package unnamed;

final class SlideOutTask extends Interpolator
{
    private final TransitionScreen owner;

    SlideOutTask(TransitionScreen screen, int startValue, int endValue)
    {
        super(startValue, endValue, 300, 1);
        owner = screen;
    }

    public final void execute()
    {
        owner.setPosition(offsets[0], owner.y);
    }

    public final void onIdle()
    {
        owner.setVisible(false);
        owner.setPosition(owner.pendingIndex, owner.y);
        owner.notifyBack();
    }
}
