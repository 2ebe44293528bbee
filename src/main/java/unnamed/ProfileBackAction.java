/*
 * Sets the owner's x to the interpolated offsets[0] on each step and keeps its y; when idle, it
 * clears the owner's transition field and calls endTransition.
 */
package unnamed;

/**
 * Moves the owner horizontally, then ends its transition.
 */

final class ProfileBackAction extends Interpolator {

	private final TransitionView owner;

	ProfileBackAction(TransitionView aParent, int start, int destination, int delay) {
		super(start, destination, delay, 1);
		owner = aParent;
	}

	public final void execute() {
		owner.setPosition(offsets[0], owner.y);
	}

	public final void onIdle() {
		owner.transition = null;
		owner.endTransition();
	}
}
