/*
 * Two-option form for the contact sync setting, where option 0 turns it on and option 1 turns it
 * off.
 */
package unnamed;

public final class SettingsSwitchScreen
extends ChoiceForm
implements Releasable {

	private boolean contactSyncEnabled = Settings.getInstance().isContactSyncEnabled();

	public SettingsSwitchScreen() {
		super((byte) 0);
		addItem(Localizer.getString(105), 0, contactSyncEnabled);
		addItem(Localizer.getString(104), 1, !contactSyncEnabled);
	}

	/**
	 * Only a real change acts. The setting is saved with save failures ignored, then the field and
	 * listeners are updated, and homescreen event 3 is sent when notifications are on and the API
	 * is connected.
	 */
	public final void onItemChanged(int index) {
		boolean newContactSyncEnabled = index == 0;
		if (newContactSyncEnabled != contactSyncEnabled) {
			try {
				Settings.getInstance().setContactSyncEnabled(newContactSyncEnabled);
			} catch (Exception e) {
			}
			contactSyncEnabled = newContactSyncEnabled;
			ListenerRegistry.getInstance().notifyListeners(newContactSyncEnabled);
			if (Settings.getInstance().isNotificationsEnabled() && Api.getInstance().isConnected()) {
				HomescreenBridge.getInstance().sendInvocation(3);
			}
		}
	}

	public final void release() {
		close(false);
	}

}
