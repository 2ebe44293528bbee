/*
 * Plain holder that pairs a TextFont target with an integer slot.
 */
package unnamed;

public final class Binding {
    public TextFont target;

    public int slot;
}
