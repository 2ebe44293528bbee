/*
 * Passes period 0, so seek only sets visible; interval is used as the phase, and reset sets the
 * owner's pending flag.
 */
package unnamed;

final class TogglingTimer extends PeriodicTimer
{
    private final ToggleOwner owner;

    TogglingTimer(ToggleOwner owner, int interval)
    {
        super(0, interval);
        this.owner = owner;
    }

    public final void update()
    {
    }

    public final void reset()
    {
        owner.setPendingFlag(true);
    }
}
