package unnamed;

/**
 * Two-option settings dialog whose choice is kept in the session store.
 */
public final class SoundSettings extends ChoiceForm implements Releasable {

    /**
     * Set from the stored value in the constructor and not changed afterwards, so onItemChanged compares
     * each choice against the value read when the dialog was built.
     */
    private boolean enabled = false;

    public SoundSettings() {
        super((byte) 0);
        try {
            // A failure to read the store leaves the setting off.
            this.enabled = Settings.getInstance().isBackgroundSyncEnabled();
        } catch (Exception e) {
        }
        // Item id 0 is the "on" option and id 1 the "off" option. onItemChanged relies on this mapping.
        addItem(Localizer.getString(105), 0, this.enabled);
        addItem(Localizer.getString(104), 1, !this.enabled);
    }

    public final void onItemChanged( int id ) {
        boolean newValue = (id == 0);
        if (this.enabled != newValue) {
            try {
                Settings.getInstance().setBackgroundSyncEnabled(newValue);
            } catch (Exception e) {
            }
            // The event is sent only in standby ticker mode with a connected session.
            if (Settings.getInstance().isNotificationsEnabled()) {
                Api handler = Api.getInstance();
                if (handler.isConnected()) {
                    HomescreenBridge.getInstance().sendInvocation(3);
                }
            }
        }
    }

    public final void release() {
        close( false );
    }

}
