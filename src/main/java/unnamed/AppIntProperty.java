/*
 * Integer setting whose default is read from a MIDlet application property and parsed as an int,
 * and which accepts any value.
 */
package unnamed;

public final class AppIntProperty extends StoredIntValue {

	private String propertyName = null;
	private int defaultValue = 0;

	public AppIntProperty(BaseScreen2 list, int id, String property, int defaultValue) {
		super(list, id);
		propertyName = property;
		this.defaultValue = defaultValue;
		initialize();
	}

	public final int getDefaultValue() {
		if (propertyName != null) {
			String value = AppHost.midlet.getAppProperty(propertyName);
			if (value != null) {
				try {
					// The text is trimmed first, so " 30 " gives 30. A value such as "abc" throws,
					// falls through, and returns the constructor's defaultValue.
					return Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		return defaultValue;
	}

	public final boolean isValidValue(int value) {
		return true;
	}

	public final String toString() {
		return propertyName + ": " + getValue();
	}

}
