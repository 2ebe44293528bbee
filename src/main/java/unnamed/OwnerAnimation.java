package unnamed;

/**
 * Only the owner's x follows the interpolated value; y is kept.
 */
final class OwnerAnimation extends Interpolator
{
    private final TransitionScreen owner;

    OwnerAnimation(TransitionScreen screen, int startValue, int endValue)
    {
        super(startValue, endValue, 300, 1);
        owner = screen;
    }

    public final void update()
    {
        owner.moveTo(values[0], owner.y);
    }

    /**
     * When done, the owner snaps to pendingIndex as x, whatever value was reached.
     */
    public final void reset()
    {
        owner.setEnabled(false);
        owner.moveTo(owner.pendingIndex, owner.y);
        owner.notifyBack();
    }
}
