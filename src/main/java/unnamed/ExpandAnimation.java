/*
 * Slides a screen between two x offsets over 300 units while keeping its y, and when finished
 * enables it and reports it shown.
 */
package unnamed;

final class ExpandAnimation extends Interpolator {
    private final ScreenBase owner;

    ExpandAnimation(ScreenBase owner, int from, int to) {
        super(from, to, 300, 1);
        this.owner = owner;
    }

    public final void execute() {
        owner.moveTo(offsets[0], ((LayoutItem) owner).y);
    }

    public final void onIdle() {
        owner.setEnabled(true);
        owner.notifyShown();
    }
}
