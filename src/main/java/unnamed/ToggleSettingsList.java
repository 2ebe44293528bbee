package unnamed;

public final class ToggleSettingsList extends ChoiceForm implements Releasable {

    private boolean enabled4;

    public ToggleSettingsList() {
        super((byte) 0);
        enabled4 = HomeController.getInstance().isOnline();

        /* add modes */
        addItem(Localizer.getString(57), 0, enabled4);
        addItem(Localizer.getString(56), 1, !enabled4);
    }

    public final void onItemChanged(int index) {
        boolean enabled = index == 0;

        if (enabled != enabled4) {
            try {
                Settings.getInstance().setLocked(enabled);
            } catch (Exception e) {
            }

            enabled4 = enabled;
            HomeController.getInstance().onConfigChanged();
        }
    }

    public final void release() {
        close(false);
    }
}
