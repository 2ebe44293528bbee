/*
 * An Interpolator callback that feeds its first offset to the owning FocusableItemList as
 * animation progress on each update. On finish it ends the animation, schedules a repaint and
 * refreshes the list content.
 */
package unnamed;

final class LoadCallback extends Interpolator {
    private final FocusableItemList owner;

    LoadCallback(FocusableItemList owner) {
        super(0, 10000, 300, 1);
        this.owner = owner;
    }

    public final void execute() {
        this.owner.animationProgress = this.offsets[0];
        this.owner.needsRepaint = true;
    }

    public final void onIdle() {
        this.owner.animating = false;
        this.owner.scheduleRepaint();
        this.owner.refreshContent();
        this.owner.needsRepaint = true;
    }
}
