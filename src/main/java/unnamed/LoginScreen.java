/*
 * Login screen that builds a header image at the top margin, a gray background and a loading
 * spinner, and sets pendingRestart so that finishing its exit dismisses it. startForward starts
 * the BackgroundScreen and sets the left soft key to a localized string. loginState goes from 1 to
 * 2 on the first endTransition, so the BackgroundWorker starts only once. startBackward empties
 * the screen before leaving, and onExit dismisses the session screen.
 */
package unnamed;

// Screen shown during login; starts a BackgroundWorker once its entrance transition has ended.
public final class LoginScreen extends Overlay {
    private BackgroundScreen session;
    private FrameSprite header;
    private LoadingSpinnerItem loginForm;
    private GrayBackground loadingBar;
    private int loginState;

    public LoginScreen() {
        super((byte) 0);
    }

    public final void onCreate() {
        this.visible = true;
        // Exit animates in place (type 1); forwardType stays 0, so super.startForward calls
        // endTransition at once and the worker starts inside startForward.
        this.backType = 1;
        this.pendingRestart = true;

        this.session = new BackgroundScreen();
        this.header = new FrameSprite(TextFormatter.load("/login_header.png"));
        // 17 is Graphics.TOP | Graphics.HCENTER; the position is in the shifted-by-8 units used by
        // LayoutItem.
        this.header.anchor = 17;
        this.header.setPosition(0, LayoutItem.marginTop << 8);
        this.addChild(this.header);

        this.loadingBar = new GrayBackground();
        this.loadingBar.setEnabled2(true);
        this.addChild(this.loadingBar);

        this.loginForm = new LoadingSpinnerItem(getAnimator(), false);
        this.loginForm.setEnabled2(true);
        this.addChild(this.loginForm);

        this.loginState = 1;
    }

    public final void startForward() {
        // The background screen starts before this screen's own entrance begins.
        this.session.start();
        super.startForward();
        TitledScreen.getInstance().setSoftkeyLeft(Localization.getString(107));
    }

    public final void endTransition() {
        super.endTransition();
        switch (this.loginState) {
            // Only state 1 acts, so later endTransition calls, such as from cancelTransition,
            // never start a second worker.
            case 1:
                this.loginState = 2;
                new BackgroundWorker().start();
                break;
        }
    }

    public final void startBackward() {
        // Children are cleared before the exit transition, so the screen leaves empty.
        this.clearChildren();
        this.header = null;
        this.loadingBar = null;
        this.loginForm = null;
        super.startBackward();
    }

    public final void onExit() {
        this.session.dismiss();
        this.session = null;
    }

    public final void handleInput(final KeyState keys) {
        // Exits the application when KeyState reports this key mask held.
        if (keys.isHeld(8388608)) {
            BaseMidlet.instance.exit();
        }
    }
}
