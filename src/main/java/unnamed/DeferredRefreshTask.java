/*
 * A task for a FocusableItemList whose idle hook reactivates the list once it is active and not
 * busy; execute does nothing.
 */
package unnamed;

final class DeferredRefreshTask extends PeriodicTask {
	private final FocusableItemList owner;
	
	DeferredRefreshTask(FocusableItemList owner) {
		super(0, 500);
		this.owner = owner;
	}
	
	public final void execute() {
		// Do nothing
	}

	public final void onIdle() {
		if (owner.active && !owner.isBusy()) {
			owner.setActive(true);
		}
	}
}
