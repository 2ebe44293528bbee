package unnamed;

/**
 * Task without visible effect that resets the owner's transition when it
 * becomes idle.
 */

final class ProfileDismissTask extends PeriodicTask {

	private final TransitionView owner;

	ProfileDismissTask(TransitionView aParent, int delay) {
		super(0, delay);
		owner = aParent;
	}

	public final void execute() {
	}

	public final void onIdle() {
		owner.transition = null;
		owner.resetTransition();
	}

}
