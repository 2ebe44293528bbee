/*
 * Applies the smoothed scroll offset in offsets[0] to the owner's list container, clamped to the
 * owner's scroll limits, and moves the owner's scroll bar thumb to match.
 */
package unnamed;

final class ScrollHandler extends SmoothedIntArray {
    private final ScrollableListScreen owner;

    ScrollHandler(final ScrollableListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        int target = super.offsets[0];
        final int current = this.owner.container.rootContainer.y;
        // On clamping, setAll resets every smoothed value to the limit as well, not just this
        // frame's target.
        if (target > this.owner.maxScroll) {
            target = this.owner.maxScroll;
            super.setAll(target);
        }
        else if (target < this.owner.minScroll) {
            target = this.owner.minScroll;
            super.setAll(target);
        }
        if (target == current) {
            return;
        }
        this.owner.container.rootContainer.setPosition(this.owner.container.rootContainer.x, target);
        if (this.owner.scrollBar != null) {
            // move the scroll bar thumb in proportion to the scroll position
            final int span = this.owner.innerWidth - this.owner.scrollBar.getMinHeight();
            // Range and position are shifted down by 8, and a zero range becomes 1 so that the
            // division below is defined.
            int scrollRange = this.owner.maxScroll - this.owner.minScroll >> 8;
            if (scrollRange == 0) {
                scrollRange = 1;
            }
            final int scrollPos = target - this.owner.minScroll >> 8;
            // Example: innerWidth 200, a thumb 40 high and a range of 800 at position 400 give
            // 400*160/800 - 80 = 0.
            final int thumbPos = (int)(scrollPos * ((float)span / scrollRange)) - (this.owner.innerWidth / 2 - this.owner.scrollBar.getMinHeight() / 2);
            this.owner.scrollBar.setSize(this.owner.scrollBar.width, -thumbPos << 8);
        }
    }
}
