/*
 * A Selection built with 5 that accepts only indexes inside SettingsScreen's options array. It
 * defaults to the screen's selected index, or to 0 when that index is out of range.
 */
package unnamed;

final class RangeSelection extends Selection {
	
	public RangeSelection(SettingsScreen screen) {
		super(screen, 5);
	}
	
	public final boolean isValidIndex(int i) {
		if (i >= 0 && i < SettingsScreen.getOptions().length) return true;
		else return false;
	}
	
	public final int getDefaultIndex() {
		if (isValidIndex(SettingsScreen.getSelectedIndex())) return SettingsScreen.getSelectedIndex();
		else return 0;
	}
}
