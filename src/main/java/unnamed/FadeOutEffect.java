/*
 * Timed effect whose update does nothing; reset replays the owner's selected key and re-highlights
 * the owner.
 */
package unnamed;

final class FadeOutEffect extends Interpolator {
    private final DialogScreen2 owner;

    FadeOutEffect(DialogScreen2 owner) {
        super(0, 0, 500, 0);
        this.owner = owner;
    }

    public final void update() {}

    public final void reset() {
        this.owner.onKey(this.owner.selectedItem.key);
        this.owner.setHighlighted(true);
    }
}
