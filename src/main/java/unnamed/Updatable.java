/*
 * An interface with one no-argument update method, so callers can refresh implementers through a
 * common type.
 */
package unnamed;

public interface Updatable {
    public void update();
}
