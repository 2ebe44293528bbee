/*
 * Boolean setting built with Settings and 15, defaulting to false.
 */
package unnamed;

final class FixedPriorityItem extends StoredBooleanSetting {
    public FixedPriorityItem(Settings settings) {
        super(settings, 15);
    }

    public final boolean getDefaultValue() {
        return false;
    }
}
