/*
 * Stand-in for the phone API javax.microedition.content (JSR-211, content handlers).
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
    public ContentHandlerException(String reason) {
        super(reason);
    }
}
