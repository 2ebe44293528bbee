package unnamed;

public class InputScreen extends TransitionView {
    private String title;
    private Menu menu;
    private MenuHandler menuHandler;
    private DismissCallback callback;
    public SoftkeysBar loadingDialog;

    public InputScreen(final String title, final DismissCallback callback) {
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
        this.menu = new Menu(this.title, LauncherConfig.plainFont, LauncherConfig.plainFont, LayoutItem.ALIGN_LEFT / 2, LayoutItem.ALIGN_LEFT - 70, true);
        this.menu.setSelected(0);
        this.focusable = true;
        final boolean topAligned = this.menu.items.getCount() <= 4;
        int centerY = 211;
        if (topAligned) {
            centerY = 105;
            this.addChild(new FacebookIconBar((byte)0));
        }
        else {
            this.addChild(new FacebookIconBar());
        }
        this.menuHandler = new MenuHandler(this.getContentArea());
        this.addChild(this.menuHandler.root);
        this.menuHandler.setMenu(this.menu);
        this.menu.setVisibleRows(3);
        this.menu.setOffset(0, centerY / 2 << 8);
        this.menuHandler.root.setPosition(0, -centerY / 2 << 8);
    }

    @Override
    public final void startTransitionOut() {
        super.autoRestart = true;
        super.startTransitionOut();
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

    public void handleKey(final KeyState keyState) {
        if (!this.menuHandler.handleKey(keyState) && keyState.isPressed(8388608)) {
            keyState.markConsumed(8388608);
            keyState.update();
            this.startTransitionOut();
            if (this.callback != null) {
                this.callback.onDismiss();
            }
        }
    }
}
