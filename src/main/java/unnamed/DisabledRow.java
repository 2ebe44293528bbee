/*
 * A stored boolean setting, passing 12 to its base, defaulting to false.
 */
package unnamed;

final class DisabledRow extends StoredBooleanSetting {
    public DisabledRow(Settings settings) {
        super(settings, 12);
    }

    public final boolean getDefaultValue() {
        return false;
    }
}
