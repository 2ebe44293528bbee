package unnamed;

/**
 * Spinner animation step; the frame index wraps from 11 back to 0.
 */
final class SpinnerTask extends AnimationTask {

	private final LoadingSpinnerItem owner;

	SpinnerTask(LoadingSpinnerItem owner) {
		this.owner = owner;
	}

	// show the current frame, then advance to the next of the 12 frames
	public final void update() {
		LoadingSpinnerItem.getSpinner(owner).frameIndex = LoadingSpinnerItem.getFrameIndex(owner);
		LoadingSpinnerItem.setFrameIndex(owner, (LoadingSpinnerItem.getFrameIndex(owner) + 1) % 12);
	}
}
