package unnamed;

final class BrightnessTask extends WaveOscillator {

	private final ProfileBar owner;

	BrightnessTask(ProfileBar pb) {
		owner = pb;
	}

	public final void execute() {
		int anchor = super.levels[0];
		if (anchor < 0) {
			anchor = 255 - (255 + anchor);
		}

		((TranslucentImage) ProfileBar.getBackground(owner).getBackgroundImage()).setAlpha(anchor);
	}

}
