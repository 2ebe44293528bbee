/*
 * A screen for writing a post, with a title field, a word-wrapped message field and a send button
 * stacked vertically. Keys move focus between the three controls or go to the focused one. The
 * send button queues a SendMessageRequest for ownerId through Api, and a completion with count 0
 * closes the screen through notifyListener(false). pendingRequest tracks the one request allowed
 * in flight at a time.
 */
package unnamed;

public final class PostComposer extends BaseScreen implements ResultListener, TaskListener {

    private String ownerId;
    private InputField messageField;
    private InputField titleField;
    private MenuButton sendButton;
    private SendMessageRequest pendingRequest;

    public PostComposer(String dialogId) {
        super(true);
        this.ownerId = dialogId;
        attach(Localizer.getString(41));

        titleField = new InputField(LayoutItem.ALIGN_LEFT - 20, Localizer.getString(35), 50, LauncherConfig.plainFont, LauncherConfig.plainFont);
        titleField.setListener(SoftkeysBar.getInstance(), "");
        addChild(titleField);
        // The title field sits below the screen's title bar, and each later control is placed
        // below the one before it, spaced by half of both minimum heights plus a gap.
        titleField.setSize(0, getTitleHeight() - LayoutItem.ALIGN_RIGHT / 2 + titleField.getMinHeight() / 2 + 10 << 8);

        messageField = new InputField(LayoutItem.ALIGN_LEFT - 20, "", 1024, LauncherConfig.plainFont, LauncherConfig.plainFont);
        messageField.setListener(SoftkeysBar.getInstance(), "");
        messageField.textField.setWordWrap(true);
        messageField.lineCount = 10;
        messageField.layoutAt(messageField.lineCount);
        addChild(messageField);
        // positions are fixed-point values (8 fractional bits)
        messageField.setSize(0, titleField.height + (titleField.getMinHeight() / 2 + messageField.getMinHeight() / 2 << 8));

        sendButton = new MenuButton(Localizer.getString(13), LayoutItem.ALIGN_LEFT - 20, LayoutItem.ALIGN_LEFT - 20, this);
        sendButton.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
        addChild(sendButton);
        sendButton.setSize(0, messageField.height + (messageField.getMinHeight() / 2 + sendButton.getMinHeight() / 2 + 10 << 8));

        titleField.setFocused(true);
    }

    public void onShow() {
    }

    public void onBegin() {
        SoftkeysBar.getInstance().setSoftkeys("", "", Localizer.getString(113));
    }

    /**
     * Bit 8388608 closes the screen and is consumed so no other handler sees it. Bit 8 moves focus
     * forward from title to message to button and bit 4 moves it back, and at either end focus
     * stays where it is. Any other key goes to whichever control reports isChecked.
     */
    public void setStyle(KeyState keyState) {
        if (keyState.isPressed(8388608)) {
            keyState.markConsumed(8388608);
            keyState.update();
            notifyListener(false);
        } else {
            if (keyState.isPressed(8)) {
                if (titleField.isChecked()) {
                    titleField.setFocused(false);
                    messageField.setFocused(true);
                } else if (messageField.isChecked()) {
                    messageField.setFocused(false);
                    sendButton.setFocused(true);
                }
            } else if (keyState.isPressed(4)) {
                if (messageField.isChecked()) {
                    messageField.setFocused(false);
                    titleField.setFocused(true);
                } else if (sendButton.isChecked()) {
                    sendButton.setFocused(false);
                    messageField.setFocused(true);
                }
            } else if (titleField.isChecked()) {
                titleField.handleKey(keyState);
            } else if (messageField.isChecked()) {
                messageField.handleKey(keyState);
            } else if (sendButton.isChecked()) {
                sendButton.handleKey(keyState);
            }
        }
    }

    public void onError(Response response) {
        // A failed send only clears pendingRequest, leaving the screen open so the user can send
        // again.
        if (response == pendingRequest) {
            pendingRequest = null;
        }
    }

    public void onComplete(Response response) {
        // Responses that are not this screen's own request are ignored.
        if (response == pendingRequest) {
            pendingRequest = null;
            if (response.getCount() == 0) {
                notifyListener(false);
            }
        }
    }

    public void onResult(MenuButton clicked) {
        if (sendButton == clicked) {
            // Pressing send again while a send is pending does nothing.
            if (pendingRequest != null) {
                return;
            }
            String title = titleField.getText();
            String message = messageField.getText();
            // Nothing is sent when both fields are empty; either one alone is enough.
            if (title.length() > 0 || message.length() > 0) {
                pendingRequest = new SendMessageRequest(this, ownerId, title, message);
                Api.getInstance().enqueue(pendingRequest);
            }
        }
    }
}
