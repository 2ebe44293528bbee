/*
 * Stand-in for the phone API javax.microedition.content (JSR-211, content handlers).
 */
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}
