/*
 * Modal loading screen with a gray backdrop, an icon frame and a message label, shown together
 * with a separate TitledScreen whose soft-key labels come from localized strings. The listener
 * passed to show gets one onStateChanged answer: false for one key, or true for either of two
 * others. It is then dropped. hide and dispose close both screens and bring back the shared
 * TitledScreen.
 */
package unnamed;

public class LoadingScreen extends ScreenBase implements Disposable {
    private TitledScreen progressDialog;
    private SelectionListener callback;

    protected LoadingScreen(String message, int size) {
        // Create default frame
        callback = null;
        progressDialog = null;
        addChild(new GrayBackground());
        addChild(new FrameWithIcon((byte)0));
        RichTextLabel textLabel = new RichTextLabel(message, UiConfig.smallFont, 0);
        textLabel.setPositionAndDepth(0, -5120, 2);
        addChild(textLabel);
        setPriority(2000);
    }

    public final void createContent() {
    }

    public final void onExit() {
        clearChildren();
    }

    public void show(SelectionListener callback) {
        setFocusable(true);
        this.callback = callback;
        TitledScreen.getInstance().setProgressVisible(false);
        showMessage("", Localization.getString(135), Localization.getString(119));
        // progressDialog cannot be null here because showMessage has just created it if needed.
        progressDialog.show2();
        show();
    }

    public final void showMessage(String title, String leftKey, String rightKey) {
        if(this.progressDialog == null) {
            this.progressDialog = new TitledScreen();
        }
        this.progressDialog.setLabels(title, leftKey, rightKey);
    }

    public final void hide() {
        dismiss();
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            // Cleared so a later showMessage builds a fresh TitledScreen.
            this.progressDialog = null;
        }
        TitledScreen.getInstance().show2();
    }

    public void handleEvent(KeyState st) {
        if(st.isHeld(8388608)) {
            // Each branch clears its keys and drops the listener after one call, so a listener
            // hears at most one answer per show.
            st.markReleased(8388608);
            st.update();
            if(this.callback != null) {
                setFocusable(false);
                this.callback.onStateChanged(this, false);
                this.callback = null;
            }
        } else if(st.isHeld(4194304) || st.isHeld(16)) {
            st.markReleased(4194304);
            st.markReleased(16);
            st.update();
            if(this.callback != null) {
                setFocusable(false);
                this.callback.onStateChanged(this, true);
                this.callback = null;
            }
        }
    }

    public final void dispose() {
        hide();
    }
}
