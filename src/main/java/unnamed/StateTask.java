package unnamed;

final class StateTask extends Interpolator
{
    private final TransitionScreen owner;

    StateTask(TransitionScreen screen, int initial, int duration)
    {
        super(initial, duration, 300, 1);
        owner = screen;
    }

    public final void update()
    {
        // Only the index is animated; y is passed back unchanged.
        owner.setIndexAndY(values[0], ((LayoutItem)owner).y);
    }

    public final void reset()
    {
        // Restores focusability, then notifies forward.
        owner.setFocusable(true);
        owner.notifyForward();
    }
}
