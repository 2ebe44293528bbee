/*
 * An integer setting stored under key 20, defaulting to 0 and accepting only values from 0 to 100.
 */
package unnamed;

final class ProgressSlider extends StoredIntValue {
	public ProgressSlider(Settings settings) {
		super(settings, 20);
	}

	public final int getDefaultValue() {
		return 0;
	}
	
	public final boolean isValidValue(int value) {
		return value >= 0 && value <= 100;
	}
}
