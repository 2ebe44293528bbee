/*
 * Pairs an int index with a ScreenLayer.
 */
package unnamed;

public final class ScreenSlot {
    int index;
    public ScreenLayer layer;

    public ScreenSlot(final int index, final ScreenLayer layer) {
        this.index = index;
        this.layer = layer;
    }
}
