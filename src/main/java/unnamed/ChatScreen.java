/*
 * Shows a status-entry overlay with an avatar, a bubble sprite and a word-wrapped text field, and
 * submits the typed text as a SetStatusRequest. initialize builds the children and, on wide
 * displays, a native TextBox. handleEvent routes keys into that TextBox, into closing the screen
 * or into submission, and commandAction copies TextBox text back into the field. pendingRequest is
 * shared with the onAttach and onDetach callbacks. startForward takes focus from the top screen
 * and startBackward gives it back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class ChatScreen extends Overlay implements CallbackListener, CommandListener
{
    /**
     * Vertical positions are shifted left by 8 like the other coordinates here; + binds tighter
     * than <<, so a marginTop of 10 gives (10 + 82) << 8 = 23552.
     */
    private static final int BUBBLE_Y = LayoutItem.marginTop + 82 << 8;
    private static final int FIELD_Y = LayoutItem.marginTop + 84 << 8;
    private TitledScreen loadingDialog = null;
    private StretchBitmapSprite bubble;
    private AvatarView avatar;
    private SelectableContainer inputField;
    /**
     * Null unless UiConfig.isWideDisplay() was true in initialize; handleEvent and commandAction
     * test it before use.
     */
    private TextBox textBox = null;
    private String savedText;
    /**
     * Request currently in flight; while non-null it blocks a new submission, and onAttach or
     * onDetach clear it when that controller reports back.
     */
    private TimedController pendingRequest;
    private Command sendCommand;
    private Command cancelCommand;

    public ChatScreen()
    {
        super((byte) 0);
        visible2 = true;
    }

    public final void initialize()
    {
        setPriority(2001);
        loadingDialog = null;
        avatar = new AvatarView();
        avatar.setPositionAndDepth(LayoutItem.marginLeft << 8, (LayoutItem.marginTop + 40) << 8, 0);
        avatar.setPosition(LayoutItem.originX, LayoutItem.screenHeight - TitledScreen.getInstance().getSpan() - 40);
        addChild(avatar);
        bubble = new StretchBitmapSprite(FrameCache.getFrame("OnYourMindBubble"));
        bubble.setSize3(200, 80);
        bubble.setSize(0, BUBBLE_Y);
        addChild(bubble);
        inputField = new SelectableContainer(UiConfig.bodyFont, UiConfig.smallFont, 0x555555, 190);
        inputField.setTitle(Localization.getLocale());
        // The localized string 104 is set as the field text and then cleared; handleEvent compares
        // typed text against the same string, so submitting it unchanged is ignored.
        inputField.setText(Localization.getString(104));
        inputField.clearText();
        inputField.setAlignment(0);
        inputField.reset();
        inputField.setColors(0x555555, 0xFFFFFF);
        inputField.setMaxLength(256);
        inputField.setWordWrap(true);
        inputField.setSize2(190, 60);
        inputField.setSize(0, FIELD_Y);
        addChild(inputField);
        // In MIDP, command type 4 is Command.OK and 3 is Command.CANCEL; the TextBox takes up to
        // 255 characters with constraint 0 (ANY) and reports its commands to this screen.
        if (UiConfig.isWideDisplay())
        {
            String text = Localization.getString(137);
            ChatScreen self = this;
            self.sendCommand = new Command(Localization.getString(120), 4, 0);
            self.cancelCommand = new Command(Localization.getString(107), 3, 0);
            self.textBox = new TextBox(text, null, 255, 0);
            self.textBox.addCommand(self.sendCommand);
            self.textBox.addCommand(self.cancelCommand);
            self.textBox.setCommandListener(self);
        }
    }

    public final void handleEvent(KeyState keyState)
    {
        // When a TextBox exists, any of these twelve key bits opens it instead of typing into the
        // field; its current text is saved first so cancel can restore it.
        if (textBox != null && (keyState.isHeld(512) || keyState.isHeld(1024) || keyState.isHeld(2048) || keyState.isHeld(4096) || keyState.isHeld(8192) || keyState.isHeld(16384) || keyState.isHeld(32768) || keyState.isHeld(65536) || keyState.isHeld(131072) || keyState.isHeld(262144) || keyState.isHeld(524288) || keyState.isHeld(1048576)))
        {
            savedText = textBox.getString();
            BaseMidlet.instance.display.setCurrent(textBox);
            return;
        }
        else
        {
            if (keyState.isHeld(8388608))
            {
                MainController.getInstance().popHistory(false);
                keyState.markReleased(8388608);
                keyState.update();
                startBackward();
                return;
            }
            // Submission needs non-empty text that differs from string 104 and no pendingRequest;
            // otherwise the key is consumed and the screen stays open.
            if (keyState.isHeld(16))
            {
                boolean submitting = false;
                String statusText = inputField == null ? "" : inputField.getText();
                if (statusText.length() > 0)
                {
                    if (statusText.compareTo(Localization.getString(104)) != 0)
                    {
                        submitting = pendingRequest != null;
                        if (!submitting)
                        {
                            ChatScreen self = this;
                            if (statusText != null)
                            {
                                // Keeping the request in pendingRequest stops a repeated key from
                                // submitting twice before onAttach or onDetach clears it.
                                self.pendingRequest = new SetStatusRequest(self, statusText);
                                SessionHandler.getInstance().submitRequest(self.pendingRequest);
                            }
                            MainController.getInstance().popHistory(false);
                            keyState.markReleased(16);
                            keyState.update();
                            startBackward();
                        }
                    }
                }
                return;
            }
            else if (inputField.handleInput(keyState) || !keyState.isHeld(8))
            {
                return;
            }
            else
            {
                MainController.getInstance().popHistory(false);
                keyState.markReleased(8);
                keyState.update();
                startBackward();
                return;
            }
        }
    }

    public final void showDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new TitledScreen();
            loadingDialog.setPriority(2002);
        }
        loadingDialog.setLabels("", Localization.getString(127), Localization.getString(107));
        TitledScreen.getInstance().setEnabled(false);
        loadingDialog.show2();
    }

    public final void startForward()
    {
        show();
        super.startForward();
        MainController.getInstance().getTopScreen().setFocusable(false);
        inputField.setFocused(true);
    }

    public final void startBackward()
    {
        inputField.setFocused(false);
        pendingRestart = true;
        super.startBackward();
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        TitledScreen.getInstance().show2();
        MainController.getInstance().getTopScreen().setFocusable(true);
    }

    public final void onExit()
    {
        clearChildren();
    }

    public final void onDetach(TimedController controller)
    {
        if (controller == pendingRequest)
        {
            pendingRequest = null;
        }
    }

    public final void onAttach(TimedController controller)
    {
        if (controller == pendingRequest)
        {
            pendingRequest = null;
        }
        // A SetStatusRequest reporting priority 0 chains a StoredPageLoadTask, which becomes the
        // new pendingRequest.
        if (controller.getPriority() == 0 && controller instanceof SetStatusRequest)
        {
            pendingRequest = new StoredPageLoadTask(this);
            SessionHandler.getInstance().submitRequest(pendingRequest);
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (displayable == textBox && textBox != null)
        {
            // Either command returns the display to the game canvas; send copies the edited text
            // into the field, and cancel puts savedText back so the TextBox reopens unchanged.
            BaseMidlet.instance.display.setCurrent(GameLoop.getInstance().getCanvas());
            if (command == sendCommand)
            {
                inputField.setText(textBox.getString());
            }
            else if (command == cancelCommand)
            {
                textBox.setString(savedText);
            }
        }
    }
}
