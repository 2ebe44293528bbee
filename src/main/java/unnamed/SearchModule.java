/*
 * A StoredString bound to slot 11 of Settings, defaulting to the empty string.
 */
package unnamed;

final class SearchModule extends StoredString {
    public SearchModule(Settings settings) {
        super(settings, 11);
    }

    public final String defaultValue() {
        return "";
    }
}
