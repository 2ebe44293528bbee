package unnamed;

final class FadeInEffect extends Interpolator {
    private final ToggleItem owner;

    FadeInEffect(ToggleItem owner) {
        super(0, 100, 500, 5);
        this.owner = owner;
    }

    public final void update() {}

    /**
     * Reapplies the owner's current state and clears its pendingTask.
     */
    public final void reset() {
        this.owner.onStateChanged(this.owner.state);
        this.owner.pendingTask = null;
    }
}
