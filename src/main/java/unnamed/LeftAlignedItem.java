/*
 * Boolean setting built on StoredBooleanSetting with argument 16, defaulting to false.
 */
package unnamed;

final class LeftAlignedItem
extends StoredBooleanSetting {
    public LeftAlignedItem(Settings settings) {
        super(settings, 16);
    }

    @Override
    public final boolean getDefaultValue() {
        return false;
    }
}
