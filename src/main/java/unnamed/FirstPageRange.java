/*
 * Integer setting whose default is 0 and which accepts every value as valid.
 */
package unnamed;

final class FirstPageRange extends StoredIntValue {
	public FirstPageRange(Settings aSettings) {
		super(aSettings, 4);
	}

	public int getDefaultValue() {
		return 0;
	}

	public boolean isValidValue(int aValue) {
		return true;
	}
}
