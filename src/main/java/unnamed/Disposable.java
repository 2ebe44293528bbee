/*
 * Single-method contract for objects that release resources on dispose.
 */
package unnamed;

public interface Disposable {
    void dispose();
}
