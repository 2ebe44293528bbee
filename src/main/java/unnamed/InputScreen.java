/*
 * Full-screen text viewer that wraps the title string in a UrlLink, places it in a
 * SelectableItemGroup and closes on the clear key. onShow builds the layout. onBegin hides the
 * shared SoftkeysBar and shows a private one, and startTransitionOut removes the private bar and
 * shows the shared one again, so the two calls must be paired. setStyle receives the KeyState and
 * passes it to the item group first; a clear-key press the group did not handle ends the screen
 * and then runs the callback.
 */
package unnamed;

public class InputScreen extends TransitionView {
    private String title;
    private UrlLink menu;
    private SelectableItemGroup menuHandler;
    private Refreshable callback;
    public SoftkeysBar loadingDialog;

    public InputScreen(final String title, final Refreshable callback) {
        super((byte)0);
        this.menuHandler = null;
        this.callback = null;
        this.loadingDialog = null;
        this.title = title;
        this.callback = callback;
        this.finished = true;
        super.transitionType = 4;
        super.nextTransitionType = 5;
    }

    public void onShow() {
        this.loadingDialog = null;
        this.menu = new UrlLink(this.title, LauncherConfig.plainFont, LauncherConfig.plainFont, LayoutItem.ALIGN_LEFT / 2, LayoutItem.ALIGN_LEFT - 70, true);
        this.menu.setLineWidth(0);
        this.focusable = true;
        // Text of four pages or fewer gets the compact layout, with centerY 105 and the
        // FacebookIconBar((byte)0) variant; longer text uses centerY 211 and the default bar.
        final boolean topAligned = this.menu.content.getPageCount() <= 4;
        int centerY = 211;
        if (topAligned) {
            centerY = 105;
            this.addChild(new FacebookIconBar((byte)0));
        }
        else {
            this.addChild(new FacebookIconBar());
        }
        this.menuHandler = new SelectableItemGroup(this.getClock());
        this.addChild(this.menuHandler.rootContainer);
        this.menuHandler.addItem(this.menu);
        this.menu.setHeightMode(3);
        // Sizes and positions are shifted left by 8, as in the other layout calls. With centerY
        // 105, the height is 52<<8 = 13312 and the group is moved to -52<<8 = -13312.
        this.menu.setSize(0, centerY / 2 << 8);
        this.menuHandler.rootContainer.setPosition(0, -centerY / 2 << 8);
    }

    @Override
    public final void startTransitionOut() {
        super.autoRestart = true;
        super.startTransitionOut();
        // The private bar exists only after onBegin, and it is hidden and dropped before the
        // shared bar is shown again.
        if (this.loadingDialog != null) {
            this.loadingDialog.hide();
            this.loadingDialog = null;
        }
        SoftkeysBar.getInstance().onShowing();
    }

    @Override
    public final void onHide() {
        this.clear();
    }

    public void onBegin() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new SoftkeysBar();
        }
        this.loadingDialog.setSoftkeys("", "", Localizer.getString(127));
        SoftkeysBar.getInstance().setVisible(false);
        this.loadingDialog.onShowing();
    }

    public void setStyle(final KeyState keyState) {
        // 8388608 is the mask keyCodeToMask returns for clearKeyCode. markConsumed followed by
        // update drops that key, so no later handler sees the same press.
        if (!this.menuHandler.handleInput(keyState) && keyState.isPressed(8388608)) {
            keyState.markConsumed(8388608);
            keyState.update();
            this.startTransitionOut();
            if (this.callback != null) {
                this.callback.refresh();
            }
        }
    }
}
