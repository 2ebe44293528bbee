/*
 * Shared bar holding left, centre and right softkey labels over a SoftkeysBackground tile. The
 * constructor lays them out from the static LayoutItem sizes, leaves the bar hidden and gives it
 * order 2000 in the list GameEngine.paintObjects walks. onShowing shows and repositions it, and
 * onHide clears it. attach, setCenterText and setRightText only replace label text, so screens
 * such as CommentItem set the labels that match their keys.
 */
package unnamed;

public final class SoftkeysBar
extends ScreenItem {
    private TextLabel leftSoftkey = new TextLabel("", LauncherConfig.plainFont, 16777215);
    private TextLabel centerSoftkey = new TextLabel("", LauncherConfig.boldFont, 16777215);
    private TextLabel rightSoftkey = new TextLabel("", LauncherConfig.plainFont, 16777215);
    private TileView background = new TileView(ResourceLookup.find("SoftkeysBackground"));
    private static SoftkeysBar instance;

    public static SoftkeysBar getInstance() {
        if (instance == null) {
            instance = new SoftkeysBar();
        }
        return instance;
    }

    public final void onShowing() {
        if (!this.isActive()) {
            this.show();
        }
        // Re-reads ALIGN_MIDDLE, half the layout height, each time it is shown.
        this.setPosition(0, LayoutItem.ALIGN_MIDDLE << 8);
        this.setVisible(true);
    }

    public final void onHide() {
        this.clear();
    }

    public SoftkeysBar() {
        this.background.setScroll(LayoutItem.ALIGN_LEFT, this.background.getMapHeight());
        this.leftSoftkey.anchor = 6;
        this.centerSoftkey.anchor = 3;
        this.rightSoftkey.anchor = 10;
        this.background.anchor = 33;
        this.addChild(this.background);
        this.addChild(this.leftSoftkey);
        this.addChild(this.centerSoftkey);
        this.addChild(this.rightSoftkey);
        this.setPosition(0, LayoutItem.ALIGN_MIDDLE << 8);
        this.background.setSize(0, 0);
        this.centerSoftkey.setSize(0, -(this.background.getMinHeight() / 2 << 8));
        // Side labels sit 4 in from each edge, since ALIGN_TOP is half the layout width. On a
        // 240-wide layout they go at x = -116 and 116, at y minus half the background height.
        this.leftSoftkey.setSize(-(LayoutItem.ALIGN_TOP - 4 << 8), -(this.background.getMinHeight() / 2 << 8));
        this.rightSoftkey.setSize(LayoutItem.ALIGN_TOP - 4 << 8, -(this.background.getMinHeight() / 2 << 8));
        this.setVisible(false);
        this.setOrder(2000);
        this.focusable = true;
    }

    @Override
    public final void onShow() {
    }

    /**
     * Sets the left softkey label.
     */
    public final void attach(String string) {
        this.leftSoftkey.setText(string);
    }

    public final void setCenterText(String string) {
        this.centerSoftkey.setText(string);
    }

    public final void setRightText(String string) {
        this.rightSoftkey.setText(string);
    }

    public final void setSoftkeys(String string, String string2, String string3) {
        this.attach(string);
        this.setCenterText(string2);
        this.setRightText(string3);
    }

    @Override
    public final void setStyle(KeyState keyState) {
    }

    public final int getMinHeight() {
        return this.background.getMinHeight();
    }
}
