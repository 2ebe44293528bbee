/*
 * Modal confirmation overlay made of a gray shade, an icon bar and a text label. open shows it
 * with its own softkey labels while the shared SoftkeysBar is hidden. setStyle reports the choice
 * once to the ValueListener given to open: false for the clear key, and true for the right softkey
 * or fire. cleanup hides the overlay and shows the shared bar again.
 */
package unnamed;

public class LoadingScreen3 extends ScreenItem implements Releasable {
    private SoftkeysBar dialog;
    private ValueListener onDismiss;

    protected LoadingScreen3(final String text, final int order) {
        this.onDismiss = null;
        this.dialog = null;
        this.addChild(new GrayShaderEffect());
        this.addChild(new FacebookIconBar((byte)0));
        final TextLabel label = new TextLabel(text, LauncherConfig.plainFont, 0);
        label.setPositionWithDepth(0, -5120, 2);
        this.addChild(label);
        this.setOrder(2000);
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
        this.clear();
    }

    public void open(final ValueListener dialogListener) {
        this.setEnabled(true);
        this.onDismiss = dialogListener;
        SoftkeysBar.getInstance().setVisible(false);
        // setText must run first because it creates the private bar that the next line shows.
        this.setText("", Localizer.getString(143), Localizer.getString(126));
        this.dialog.onShowing();
        this.show();
    }

    public final void setText(final String leftText, final String rightText, final String clearText) {
        if (this.dialog == null) {
            this.dialog = new SoftkeysBar();
        }
        this.dialog.setSoftkeys(leftText, rightText, clearText);
    }

    public final void cleanup() {
        this.hide();
        if (this.dialog != null) {
            this.dialog.hide();
            this.dialog = null;
        }
        SoftkeysBar.getInstance().onShowing();
    }

    public void setStyle(final KeyState keyState) {
        if (keyState.isPressed(8388608)) {
            keyState.markConsumed(8388608);
            keyState.update();
            // The listener is dropped after one call, so more presses before the overlay closes
            // report nothing further.
            if (this.onDismiss != null) {
                this.setEnabled(false);
                this.onDismiss.onValueChanged(this, false);
                this.onDismiss = null;
            }
        }
        else if (keyState.isPressed(4194304) || keyState.isPressed(16)) {
            // 4194304 is the softKeyRightCode mask and 16 is the fire mask; both are consumed
            // whichever one was pressed.
            keyState.markConsumed(4194304);
            keyState.markConsumed(16);
            keyState.update();
            if (this.onDismiss != null) {
                this.setEnabled(false);
                this.onDismiss.onValueChanged(this, true);
                this.onDismiss = null;
            }
        }
    }

    @Override
    public final void release() {
        this.cleanup();
    }
}
