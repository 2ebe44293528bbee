/*
 * Applies a smoothed scroll offset to the owner's list. It clamps the offset to the owner's range,
 * finishes the owner once the minimum is reached, moves the content, and moves the scroll bar in
 * proportion.
 */
package unnamed;

final class SliderListener extends SmoothedIntArray {
    private final ScrollScreen owner;

    SliderListener(ScrollScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        int py = offsets[0];
        int y = ((LayoutItem)owner.list.content).y;

        // Out-of-range offsets are clamped and written back through setAll.
        if (py > owner.maxY) {
            py = owner.maxY;
            setAll(py);
        } else if (py < owner.minY) {
            py = owner.minY;
            setAll(py);
        }

        if (!owner.finished2 && getValues()[0] == owner.minY) {
            owner.finish2();
        }
        if (py != y) {
            owner.list.content.setPosition(((LayoutItem)owner.list.content).x,
                    py);
            if (owner.scrollBar != null) {
                int sh = owner.viewHeight - owner.scrollBar.getMinHeight();
                int cpy = (py - owner.minY) >> 8;
                int dist = (owner.maxY - owner.minY) >> 8;
                dist = dist == 0 ? 1 : dist;
                // Offsets are scaled by 256, so they are shifted down first. With a range of 1000,
                // an offset of 250 and 200 pixels of bar travel, diff is 50 before the bar is
                // centred.
                int diff = (int)(cpy * ((float)sh / dist));
                diff -= (owner.viewHeight / 2 - owner.scrollBar.getMinHeight() /
                        2);
                int cy = -diff;
                owner.scrollBar.setSize(((LayoutItem)owner.scrollBar).width,
                        cy << 8);
            }
        }
    }
}
