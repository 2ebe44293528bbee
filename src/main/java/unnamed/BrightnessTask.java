/*
 * Sets the owning ProfileBar background's translucent alpha from the job's first offset, using its
 * magnitude when negative.
 */
package unnamed;

final class BrightnessTask extends LevelEnvelope {

	private final ProfileBar owner;

	BrightnessTask(ProfileBar pb) {
		owner = pb;
	}

	public final void execute() {
		int anchor = ((Job) this).offsets[0];
		if (anchor < 0) {
			anchor = 255 - (255 + anchor);
		}

		((TranslucentImage) ProfileBar.getBackground(owner).getEffect()).setAlpha(anchor);
	}

}
