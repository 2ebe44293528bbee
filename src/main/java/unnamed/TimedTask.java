/*
 * Interpolator tied to an ItemList. Each update pushes values[0] into the list's scroll progress,
 * and reset ends scrolling, reinitialises the list and forces relayout.
 */
package unnamed;

final class TimedTask extends Interpolator {

    private final ItemList owner;


    TimedTask(ItemList owner) {
        super(0, 10000, 300, 1);
        this.owner = owner;
    }

    public final void update() {
        owner.scrollProgress = values[0];
        owner.layoutDirty = true;
    }

    public final void reset() {
        owner.scrolling = false;
        owner.scheduleRefresh();
        owner.onInit();
        owner.layoutDirty = true;
    }
}
