/*
 * Checked exception for request failures, with an optional message.
 */
package unnamed;

public final class RequestException extends Exception {
    public RequestException() {
    }

    public RequestException(String msg) {
        super(msg);
    }
}
