package unnamed;

final class ClearCallbackTask extends Interpolator {
    private final StatefulWidget owner;

    ClearCallbackTask(StatefulWidget owner) {
        super(0, 100, 500, 5);
        this.owner = owner;
    }

    public final void execute() {}

    /**
     * Reapplies the owner's current state and clears its pendingAction.
     */
    public final void onIdle() {
        this.owner.onStateChanged(this.owner.currentState);
        this.owner.pendingAction = null;
    }
}
