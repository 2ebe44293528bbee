/*
 * Integer setting that is valid only as an index into Settings.getTtlTable().
 */
package unnamed;

final class PageRange extends StoredIntValue {
	public PageRange(Settings aSettings) {
		super(aSettings, 5);
	}

	public int getDefaultValue() {
		// Defaults to Settings.getLevel(), or to 0 when that level is out of range.
		return isValidValue(Settings.getLevel()) ? Settings.getLevel() : 0;
	}

	public boolean isValidValue(int aValue) {
		return aValue >= 0 && aValue < Settings.getTtlTable().length;
	}
}
