package unnamed;

public final class SettingsSwitchScreen
extends ChoiceForm
implements Releasable {

	private boolean enabled3 = Settings.getInstance().isContactSyncEnabled();

	public SettingsSwitchScreen() {
		super((byte) 0);
		addItem(Localizer.getString(105), 0, enabled3);
		addItem(Localizer.getString(104), 1, !enabled3);
	}

	public final void onItemChanged(int index) {
		boolean newContactSyncEnabled = index == 0;
		if (newContactSyncEnabled != enabled3) {
			try {
				Settings.getInstance().setContactSyncEnabled(newContactSyncEnabled);
			} catch (Exception e) {
			}
			enabled3 = newContactSyncEnabled;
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
