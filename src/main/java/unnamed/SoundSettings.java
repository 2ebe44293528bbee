package unnamed;

/**
 * Two-option settings dialog whose choice is kept in the session store.
 */
public final class SoundSettings extends DialogScreen2 implements Disposable {

    /**
     * Set from the stored value in the constructor and not changed afterwards, so onKey compares
     * each choice against the value read when the dialog was built.
     */
    private boolean enabled = false;

    public SoundSettings() {
        super((byte) 0);
        SessionStore store = new SessionStore();
        try {
            store.initialize();
            // A stored value of 1 means enabled. Any other value, or a failure to open or read the
            // store, leaves the setting off.
            this.enabled = store.getRetryCount() == 1;
        } catch (Exception e) {
        } finally {
            try {
                store.closeStore();
            } catch (Exception e) {
            }
        }
        // Item id 0 is the "on" option and id 1 the "off" option. onKey relies on this mapping.
        addItem(Localization.getString(98), 0, this.enabled);
        addItem(Localization.getString(97), 1, !this.enabled);
    }

    public final void onKey( int id ) {
        boolean newValue = (id == 0);
        if (this.enabled != newValue) {
            SessionStore store = new SessionStore();
            try {
                store.initialize();
                store.setSyncCountValue(newValue ? 1 : 0);
            } catch (Exception e) {
            } finally {
                try {
                    store.closeStore();
                } catch (Exception e) {
                }
            }
            // The event is sent only in standby ticker mode with a connected session.
            if (SessionStore.isStandbyTickerMode()) {
                SessionHandler handler = SessionHandler.getInstance();
                if (handler.isConnected()) {
                    HomescreenInvoker.getInstance().sendEvent(3);
                }
            }
        }
    }

    public final void dispose() {
        setHighlighted( false );
    }

}
