/*
 * A checked exception that carries only a message about a parse failure.
 */
package unnamed;

public final class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }
}
