/*
 * A boolean setting stored under key 8 whose default is true.
 */
package unnamed;

final class AlwaysEnabledPanel extends StoredBooleanSetting {
	public AlwaysEnabledPanel(Settings settings) {
		super(settings, 8);
	}

	public final boolean getDefaultValue() {
		return true;
	}
}
