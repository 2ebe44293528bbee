/*
 * Shows a button above a phone-number label. Pressing the button asks the platform to dial the
 * number with the spaces removed, and quits the app when the platform says it must exit first.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

final class DialScreen extends SelectableItem implements ResultListener {
	private MenuButton button;
	private TextLabel numberLabel;
	private String phoneNumber;

	DialScreen(int index, String text, String phone) {
		phoneNumber = phone;
		button = new MenuButton(text, 120, 120, this);
		button.index = index;
		// -1280 and 3840 are -5 and 15 in 24.8 fixed point.
		button.setPosition(0, -1280);
		addChild(button);
		numberLabel = new TextLabel(phone, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
		numberLabel.setPosition(0, 3840);
		addChild(numberLabel);
		setSize2(120, 40);
	}

	public final void setFocused(boolean focused) {
		button.setFocused(focused);
		super.setFocused(focused);
	}

	public final boolean handleKey(KeyState keys) {
		return button.handleKey(keys);
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void onResult(MenuButton source) {
		if (source == button) {
			try {
				String newPhone = "";
				// Only spaces are dropped, so "555 12-34" becomes "55512-34".
				for (int i = 0; i < phoneNumber.length(); i++) {
					char c;
					if ((c = phoneNumber.charAt(i)) != ' ') {
						newPhone = new StringBuffer().append(newPhone).append(c).toString();
					}
				}
				// MIDP's platformRequest returns true when the MIDlet must exit before the call
				// can proceed; any failure is swallowed.
				if (((MIDlet) AppMidlet.instance).platformRequest(new StringBuffer().append("tel:").append(newPhone).toString())) {
					AppMidlet.instance.quit();
				}
			} catch (Throwable e) {
			}
		}
	}
}
