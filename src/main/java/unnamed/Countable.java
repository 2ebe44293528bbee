/*
 * Object with an integer count that can be read and written.
 */
package unnamed;

public interface Countable {
    int getCount();

    void setCount(int count);
}
