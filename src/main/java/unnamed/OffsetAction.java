/*
 * Animation step that sets the scroll bar thumb's height to the first smoothed offset plus 4,
 * keeping its width.
 */
package unnamed;

final class OffsetAction extends SmoothedIntArray {
    private final ScrollBar panel;

    OffsetAction(ScrollBar controller) {
        this.panel = controller;
    }

    public final void execute() {
        ScrollBar.getThumb(this.panel).setSize(((LayoutItem) ScrollBar.getThumb(this.panel)).width, this.offsets[0] + 4);
    }
}
