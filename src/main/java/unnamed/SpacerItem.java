/*
 * A StoredString on Settings with id 17, defaulting to the empty string.
 */
package unnamed;

final class SpacerItem extends StoredString {
    public SpacerItem(final Settings settings) {
        super(settings, 17);
    }

    @Override
    public final String defaultValue() {
        return "";
    }
}
