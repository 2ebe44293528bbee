/*
 * Boolean setting with argument 6 whose default follows Settings.isDebugMode().
 */
package unnamed;

final class SettingsItem
extends StoredBooleanSetting {
    public SettingsItem(Settings settings) {
        super(settings, 6);
    }

    @Override
    public final boolean getDefaultValue() {
        return Settings.isDebugMode();
    }
}
