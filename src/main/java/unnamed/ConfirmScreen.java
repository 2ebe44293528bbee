/*
 * Shows a message in a scrolling list and reports the user's yes or no to a callback. onShow
 * builds the text item and the list, onBegin swaps the global softkeys bar for a private one, and
 * startTransitionOut undoes that swap. setStyle lets the list consume input first, then treats key
 * code 4194304 or 16 as a positive answer and 8388608 as a negative one; each closes the screen
 * before the callback runs.
 */
package unnamed;

public class ConfirmScreen extends TransitionView {

    private UrlLink listView;
    private SelectableItemGroup listHandler;
    private ResponseHandler resultCallback = null;
    private SoftkeysBar progressDialog = null;
    private String messageText;

    public ConfirmScreen(String message, ResponseHandler confirmHandler) {
        super((byte) 0);
        messageText = message;
        // The callback may be null; setStyle checks before each call.
        resultCallback = confirmHandler;
        finished = true;
        transitionType = 4;
        nextTransitionType = 5;
    }

    public void onShow() {
        listView = new UrlLink(messageText, LauncherConfig.plainFont, LauncherConfig.plainFont, 0x2d, LayoutItem.ALIGN_LEFT - 70, true);
        listView.setLineWidth(0);
        ((LayoutItem) this).focusable = true;

        progressDialog = null;

        /* short messages use the smaller list height */
        int listHeight = 211;
        // Messages of at most four pages get the 105 list height and the icon bar built with
        // (byte) 0; longer ones keep 211 and the default bar.
        if (listView.content.getPageCount() <= 0x04) {
            listHeight = 105;
            addChild(new FacebookIconBar((byte) 0));
        } else {
            addChild(new FacebookIconBar());
        }

        /* create list handler */
        listHandler = new SelectableItemGroup(getClock());

        /* add list to root */
        addChild(listHandler.rootContainer);
        listHandler.addItem(listView);

        /* custom list margins */
        listView.setHeightMode(20);

        listView.setSize(0, 3840);
        // The division truncates before the shift, so a height of 211 gives -105 << 8 = -26880 and
        // a height of 105 gives -52 << 8 = -13312.
        listHandler.rootContainer.setPosition(0, -listHeight / 2 << 8);
    }

    public final void startTransitionOut() {
        autoRestart = true;
        super.startTransitionOut();

        // The private bar is hidden and dropped here, so the next onBegin creates a fresh one.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }

        SoftkeysBar.getInstance().onShowing();
    }

    public final void onHide() {
        /* remove all items */
        clear();
    }

    public final void onBegin() {
        // The private bar is reused across onBegin calls until startTransitionOut drops it.
        if (progressDialog == null) {
            progressDialog = new SoftkeysBar();
        }
        progressDialog.setSoftkeys("", Localizer.getString(143), Localizer.getString(126));

        // The shared bar stays hidden while this screen shows; startTransitionOut calls its
        // onShowing again.
        SoftkeysBar.getInstance().setVisible(false);
        progressDialog.onShowing();
    }

    public void setStyle(KeyState stateObj) {
        // process event
        if (listHandler.handleInput(stateObj)) {
            return;
        }

        // Both codes are marked consumed and the state updated before closing; the callback then
        // receives true after the transition has started.
        if ((stateObj.isPressed(4194304)) || (stateObj.isPressed(16))) {
            stateObj.markConsumed(4194304);
            stateObj.markConsumed(16);
            stateObj.update();

            startTransitionOut();

            if (resultCallback != null) {
                resultCallback.onResult(true, this);
            }
        } else if (stateObj.isPressed(8388608)) {
            stateObj.markConsumed(8388608);
            stateObj.update();

            /* close dialog */
            startTransitionOut();

            if (resultCallback != null) {
                resultCallback.onResult(false, this);
            }
        }
    }
}
