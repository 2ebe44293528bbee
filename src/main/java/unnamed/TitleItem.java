/*
 * A non-focusable screen, placed at the fixed-point margins, that on entering adds one AlphaRect
 * for its page id with 20 fade steps and a zero size, and removes all of its children on exiting.
 * Key events are ignored.
 */
package unnamed;

public final class TitleItem extends ScreenBase {
    private int pageId;

    public TitleItem(int pageId, int priority) {
        this.pageId = pageId;
        this.visible = true;
        this.setPosition(LayoutItem.marginLeft << 8, LayoutItem.marginTop << 8);
        this.setFocusable(false);
        this.setPriority(priority);
    }

    public final void onEnter() {
        AlphaRect rect = new AlphaRect(this.pageId, LayoutItem.originX, LayoutItem.screenHeight);
        this.addChild(rect);
        rect.fadeSteps = 20;
        rect.setSize(0, 0);
    }

    public final void onExit() {
        this.clearChildren();
    }

    public final void handleEvent(KeyState keys) {}
}
