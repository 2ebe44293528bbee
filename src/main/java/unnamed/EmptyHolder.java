/*
 * A final class with no fields or methods beyond a no-argument constructor.
 */
package unnamed;

public final class EmptyHolder {
    public EmptyHolder() {
        super();
    }
}
