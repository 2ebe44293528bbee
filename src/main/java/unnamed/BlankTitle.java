/*
 * Stored string setting built with the code 19 whose default value is an empty string.
 */
package unnamed;

final class BlankTitle extends StoredString {
    public BlankTitle(Settings settings) {
        super(settings, 19);
    }

    public final String defaultValue() {
        return "";
    }
}
