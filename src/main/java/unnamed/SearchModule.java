/*
 * A StoredString bound to slot 11 of AppSettings, defaulting to the empty string.
 */
package unnamed;

final class SearchModule extends StoredString {
    public SearchModule(AppSettings settings) {
        super(settings, 11);
    }

    public final String defaultValue() {
        return "";
    }
}
