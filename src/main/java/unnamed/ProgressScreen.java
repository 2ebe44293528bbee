/*
 * Screen with a progress bar and status text. Its widgets are built on the first show only, while
 * every show registers it with the MIDlet and every hide unregisters it. onTick sets the expected
 * total and resets the done amount; onAlarm adds elapsed time to the done amount and resizes the
 * fill to the ratio. A completion with code zero opens the recent view unless back was confirmed;
 * other codes and errors set a status text.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

/**
 * Screen that shows a progress bar and a status text to the user while
 * waiting for a request to complete.
 */
public final class ProgressScreen extends TransitionView
        implements BackHandler, TaskListener, TickListener {

    private UrlLink statusText = null;

    private BlueBar background = null;

    private TileView strokeBar = null;
    private TileView fillBar = null;
    private TileView backBar = null;
    /**
     * While this is zero, onAlarm leaves the bar alone.
     */
    private long totalWork = 0L;
    private int doneWork = 0;
    private boolean cancelled = false;
    /**
     * Upload task cancelled through the API when the cancel key is pressed.
     */
    public VideoUploadTask pendingDialog = null;

    public ProgressScreen() {
        super((byte)0);
    }

    public final void onShow() {
        super.autoRestart = true;
        // Any existing widget means the screen was already built, so it only registers again.
        if(strokeBar != null || fillBar != null || backBar != null || statusText != null || background != null) {
            ((FbMIDlet)AppMidlet.instance).addListener(this);
            return;
        }
        // Translucent panel covering the screen above the softkeys bar, placed at depth -1.
        TranslucentRect item = new TranslucentRect(16777215, LayoutItem.ALIGN_LEFT,
                LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight());
        LayoutItem panel = item;
        item.anchor = 20;
        panel.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);
        addChild(panel);

        background = new BlueBar();
        addChild(background);
        strokeBar = new TileView(ResourceLookup.find("ProgressBarStroke"));
        // The 175 by 21 stroke frames the 165 by 11 background and fill.
        strokeBar.setScroll(175, 21);
        strokeBar.anchor = 20;
        addChild(strokeBar);
        backBar = new TileView(ResourceLookup.find("ProgressBarBackground"));
        backBar.setScroll(165, 11);
        backBar.anchor = 20;
        addChild(backBar);
        fillBar = new TileView(ResourceLookup.find("ProgressBarFill"));
        fillBar.setScroll(165, 11);
        fillBar.anchor = 20;
        addChild(fillBar);
        statusText = new UrlLink(Localizer.getString(189), LauncherConfig.boldFont, LauncherConfig.boldFont, 0, 170, false);
        statusText.setSize(170, 200);
        statusText.setLineWidth(16777215);
        statusText.setHeightMode(20);
        addChild(statusText);

        // Positions are fixed point: the stroke at -87 pixels and the bars at -82 give a 5 pixel
        // inset on each side, matching (175 - 165) / 2.
        strokeBar.setPosition(-22272, 0);
        fillBar.setPosition(-20992, 256);
        backBar.setPosition(-20992, 256);
        statusText.setPosition(8960, -33280);
        // Starts the fill at its minimum width.
        setProgress(0.0F);

        SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(125), "", Localizer.getString(114));

        ((FbMIDlet)AppMidlet.instance).addListener(this);
        setOrder(1999);
    }

    public final void setStyle(KeyState keys) {

        // This key resets the engine and goes back to the start screen without touching the
        // pending task.
        if (keys.isPressed(2097152)) {
            GameEngine.getInstance().resetAll();
            AppMidlet.instance.showStart();

            return;
        }

        if (keys.isPressed(8388608)) {
            ProgressScreen self = this;
            // The pending task is cancelled and dropped before leaving for the recent view.
            Api.getInstance().cancel(self.pendingDialog);
            self.pendingDialog = null;

            GameEngine.getInstance().resetAll();
            HomeController.getInstance().showRecent();
        }
    }

    /**
     * Sets the progress (between 0 and 1).
     *
     * @param progress the progress, between zero and one (increases as the operation
     *                 gets more and more complete)
     */
    private void setProgress(float progress) {
        // Values outside 0 to 1 are ignored, as are calls before onShow has created the fill.
        if(progress > 1.0F || progress < 0.0F || fillBar == null) {
            return;
        }

        // display at least some progress
        int v = Math.max(8, (int)(165.0F * progress));
        // 0.02 gives 3 pixels and is raised to 8, while 0.5 gives 82 of the 165.
        fillBar.setScroll(v, 11);
    }

    public final void onAlarm(long elapsed) {
        if(totalWork != 0L) {
            // With a total of 2000 and 500 done, an elapsed 500 makes the ratio 0.5; once it
            // passes 1 the bar stops changing.
            doneWork = (int)((long)doneWork + elapsed);
            float progress = (float)doneWork / (float) totalWork;

            setProgress(progress);
        }
    }

    public final void onPause() {
        // Fills the bar completely and blanks the status text.
        setProgress(1);
        statusText.setUrl("");
    }

    public final void onResume() {
        statusText.setUrl(Localizer.getString(188));
    }

    /**
     * The parameter shadows the field, and the done amount restarts at zero for the new total.
     */
    public final void onTick(long totalWork) {
        this.doneWork = 0;
        this.totalWork = totalWork;
    }

    public final void onError(Response response) {

        // The response count is read as an error code.
        int errorCode = response.getCount();
        setStatusForCode(errorCode);

        pendingDialog = null;
    }

    /**
     * Updates the status text based on the error or response code.
     *
     * @param errorCode the error or response code
     */
    private void setStatusForCode(int errorCode) {
        // Codes 351 and 353 share a text, and any unlisted code gets the default text.
        switch (errorCode) {
            case 350:
                statusText.setUrl(Localizer.getString(187));
                break;

            case 351:
            case 353:
                statusText.setUrl(Localizer.getString(185));
                break;

            case 352:
                statusText.setUrl(Localizer.getString(184));
                break;

            case 3000:
                statusText.setUrl(Localizer.getString(186));
                break;

            default:
                statusText.setUrl(Localizer.getString(188));
                break;
        }
    }

    public final void onComplete(Response response) {
        int errorCode = response.getCount();
        boolean succeeded = errorCode == 0;

        if (succeeded) {
            // A confirmed back sets cancelled, so a later success stays on this screen.
            if (!cancelled) {
                HomeController.getInstance().showRecent();
            }
        } else {
            setStatusForCode(errorCode);
        }

        pendingDialog = null;
    }

    /**
     * Returns true only when confirmed, after which the home controller ensures its screen is
     * shown.
     */
    public final boolean onBack(boolean confirmed) {
        if (confirmed) {
            HomeController.getInstance().ensureScreen();
            cancelled = true;
            return true;
        } else {
            return false;
        }
    }

    public final void onHide() {
        ((FbMIDlet)AppMidlet.instance).removeListener(this);
        this.clear();
    }
}
