/*
 * A contract for objects that can be asked to reload themselves through refresh.
 */
package unnamed;

public interface Refreshable {

    public abstract void refresh();
}
