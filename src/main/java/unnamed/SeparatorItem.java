/*
 * A StoredString on Settings with id 2 whose default value is the empty string.
 */
package unnamed;

final class SeparatorItem extends StoredString {
    public SeparatorItem(final Settings settings) {
        super(settings, 2);
    }

    @Override
    public final String defaultValue() {
        return "";
    }
}
