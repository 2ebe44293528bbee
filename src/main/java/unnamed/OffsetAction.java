package unnamed;

final class OffsetAction extends SmoothedOffsets {
    private final SlidingPanel panel;

    OffsetAction(SlidingPanel controller) {
        this.panel = controller;
    }

    public final void execute() {
        SlidingPanel.getContent(this.panel).setPosition(((LayoutItem) SlidingPanel.getContent(this.panel)).width, this.offsets[0] + 4);
    }
}
