/*
 * Sets the owner's y to the interpolated offsets[0] on each step and keeps its x; when idle, it
 * clears the owner's transition field and calls resetTransition.
 */
package unnamed;

/**
 * Moves the owner vertically, then resets its transition.
 */

final class ProfileNextAction extends Interpolator {

	private final TransitionView owner;

	ProfileNextAction(TransitionView aParent, int start, int destination, int delay) {
		super(start, destination, delay, 1);
		owner = aParent;
	}

	public final void execute() {
		owner.setPosition(owner.x, offsets[0]);
	}

	public final void onIdle() {
		owner.transition = null;
		owner.resetTransition();
	}
}
