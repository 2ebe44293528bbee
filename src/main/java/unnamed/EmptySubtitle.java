/*
 * Stored string kept in settings slot 3, with the empty string as its default.
 */
package unnamed;

final class EmptySubtitle extends StoredString {

    public EmptySubtitle(Settings settings) {
        super(settings, 3);
    }

    public final String defaultValue() {
        return "";
    }
}
