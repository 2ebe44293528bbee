package unnamed;

/**
 * Deferred task scheduled by {@link ItemListWidget} that re-applies auto
 * release once no transition is pending.
 */
final class DelayedRefreshTask extends ScheduledTask {
    /** The widget owner. */
    private final ItemListWidget owner;

    DelayedRefreshTask(ItemListWidget owner) {
        super(0, 500);
        this.owner = owner;
    }

    public final void onCancel() {
    }

    /**
     * Fires the deferred auto-release check when no transition is
     * pending.
     */
    public final void onTimeout() {
        // The state is checked again, because a transition may have started between posting and
        // timeout.
        if (((ItemListWidget) owner).autoRelease && !owner.hasPendingWork()) {
            // Re-applying auto release activates the selected content and triggers the gc call.
            owner.setAutoRelease(true);
        }
    }
}
