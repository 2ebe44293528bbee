/*
 * Offers two choices that reflect HomeController's online flag. When the user changes the
 * selection, it stores the new value through Settings.setLocked and tells HomeController that the
 * configuration changed.
 */
package unnamed;

public final class ToggleSettingsList extends ChoiceForm implements Releasable {

    private boolean toggleOn;

    public ToggleSettingsList() {
        super((byte) 0);
        toggleOn = HomeController.getInstance().isOnline();

        /* add modes */
        addItem(Localizer.getString(57), 0, toggleOn);
        addItem(Localizer.getString(56), 1, !toggleOn);
    }

    public final void onItemChanged(int index) {
        boolean enabled = index == 0;

        if (enabled != toggleOn) {
            try {
                // Failures from setLocked are ignored; the local flag and the notification still
                // follow.
                Settings.getInstance().setLocked(enabled);
            } catch (Exception e) {
            }

            toggleOn = enabled;
            HomeController.getInstance().onConfigChanged();
        }
    }

    public final void release() {
        close(false);
    }
}
