/*
 * Two-choice form that preselects its choice from the auto-login setting and writes a changed
 * choice back to that setting.
 */
package unnamed;

public final class SoundSettingMenu extends ChoiceForm implements Releasable {
	private boolean soundOn; // setting value when the menu was created

	public SoundSettingMenu() {
		super((byte) 0);
		soundOn = Settings.getInstance().isAutoLoginEnabled();
		addItem(Localizer.getString(105), 0, soundOn);
		addItem(Localizer.getString(104), 1, !soundOn);
	}

	public final void onItemChanged(int value) {
		// Choice 0 means on; for example, picking 1 while soundOn is true stores false, and any
		// error while saving is ignored.
		boolean isOn = (value == 0);

		if (isOn != soundOn) {
			try {
				Settings.getInstance().setAutoLoginEnabled(isOn);
			} catch (Exception e) {
			}
		}
	}

	public final void release() {
		close(false);
	}

}
