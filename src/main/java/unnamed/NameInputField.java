/*
 * A StoredString setting created with 13, whose default is empty.
 */
package unnamed;

final class NameInputField extends StoredString {
    public NameInputField(Settings settings) {
        super(settings, 13);
    }

    public final String defaultValue() {
        return "";
    }
}
