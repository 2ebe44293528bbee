/*
 * Slides a screen between two x offsets over 300 units while keeping its y, then hides it, puts it
 * back at its saved position and reports it hidden.
 */
package unnamed;

final class CollapseAnimation extends Interpolator {
    CollapseAnimation(ScreenBase screen, int from, int to) {
        super(from, to, 300, 1);
        owner = screen;
    }

    private final ScreenBase owner;

    public final void execute() {
        owner.moveTo(offsets[0], ((LayoutItem) owner).y);
    }

    public final void onIdle() {
        // Hidden before the jump back, so the return to savedPosition happens while not visible.
        owner.setVisible(false);
        owner.moveTo(owner.savedPosition, ((LayoutItem) owner).y);
        owner.notifyHidden();
    }
}
