/*
 * Runs the status-composing overlay: onShow builds a shaded background, a bubble image and a
 * word-wrapped text input that starts out holding a prompt string, and setStyle routes each key
 * press. One key closes the overlay, 16 submits the text as a SetStatusRequest, and on supported
 * platforms some held keys open a native TextBox whose OK result is copied back into the input.
 * Other keys go to the input first. pendingRequest allows one request at a time: onComplete and
 * onError clear it, and a SetStatusRequest that completes with a count of zero is followed by a
 * SingleContactLoader.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class ComposeScreen extends TransitionView implements CommandListener, TaskListener {
	// positions are in 24.8 fixed point
	private static final int bubbleY = LayoutItem.ALIGN_CENTER + 82 << 8;
	private static final int inputY = LayoutItem.ALIGN_CENTER + 84 << 8;
	private SoftkeysBar progressScreen = null;
	private TileView bubbleImage;
	private GrayShaderEffect background;
	private ConditionalPanel messageInput;
	private TextBox textBox = null;
	/**
	 * While true, setStyle ignores every key; commandAction clears it when the TextBox returns.
	 */
	private boolean textBoxOpen = false;
	/**
	 * Non-null blocks further submissions; it is cleared only when the matching response reaches
	 * onError or onComplete.
	 */
	private Response pendingRequest;
	private Command okCommand;
	private Command cancelCommand;

	public ComposeScreen() {
		super((byte) 0);
		super.finished = true;
	}

	public final void onShow() {
		((ScreenItem) this).setOrder(2001);
		
		progressScreen = null;
		background = new GrayShaderEffect();
		background.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER + 40 << 8, 0);
		// The height is shortened by the shared softkeys bar's minimum height plus 40.
		background.setScroll(LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - 40);
		((ItemGroup) this).addChild(background);
		bubbleImage = new TileView(ResourceLookup.find("OnYourMindBubble"));
		bubbleImage.setScroll(200, 80);
		bubbleImage.setPosition(0, bubbleY);
		((ItemGroup) this).addChild(bubbleImage);
		messageInput = new ConditionalPanel(LauncherConfig.bodyFont, LauncherConfig.plainFont, 5592405, 190);
		messageInput.setLocale(Localizer.getCurrentLanguage());
		messageInput.setConstraint(PlatformInfo.platformLevel);
		// Prompt string 111; setStyle treats input equal to it as empty.
		messageInput.setText(Localizer.getString(111));
		messageInput.resetCaseMode();
		messageInput.setAlignment(0);
		messageInput.resetCaretColor();
		messageInput.setSelection(5592405, 16777215);
		messageInput.setMaxLength(256);
		messageInput.setWordWrap(true);
		messageInput.resize(190, 60);
		messageInput.setPosition(0, inputY);
		((ItemGroup) this).addChild(messageInput);
	}

	public final void setStyle(KeyState keys) {
		if (textBoxOpen) {
			return;
		}
		// Closing disables location, consumes the key and refreshes the key state before the
		// transition starts.
		if (keys.isPressed(8388608)) {
			HomeController.getInstance().setLocationEnabled(false);
			keys.markConsumed(8388608);
			keys.update();
			startTransitionOut();
			return;
		}
		if (keys.isPressed(16)) {
			String text;
			// the prompt text counts as empty input
			if ((text = messageInput == null ? "" : messageInput.getText()).length() > 0 && text.compareTo(Localizer.getString(111)) != 0 && (pendingRequest != null ? 1 : 0) == 0) {
				ComposeScreen self = this;
				if (text != null) {
					self.pendingRequest = new SetStatusRequest(self, text);
					Api.getInstance().enqueue(self.pendingRequest);
				}
				HomeController.getInstance().setLocationEnabled(false);
				keys.markConsumed(16);
				keys.update();
				startTransitionOut();
				return;
			}
		} else if (LauncherConfig.isSupported()) {
			// A held mask from 512 through 262144, or exactly 524288 or 1048576, opens the native
			// editor instead of typing into the input.
			if (keys.getHeldMasked() >= 512 && keys.getHeldMasked() <= 262144 || keys.getHeldMasked() == 524288 || keys.getHeldMasked() == 1048576) {
				textBox = null;
				String title = Localizer.getString(145);
				ComposeScreen self = this;
				okCommand = new Command(Localizer.getString(127), 4, 0);
				self.cancelCommand = new Command(Localizer.getString(114), 3, 0);
				// Empty initial text, a limit of 255 characters and constraint 0; this screen
				// listens for OK and Cancel.
				self.textBox = new TextBox(title, null, 255, 0);
				((Displayable) self.textBox).addCommand(self.okCommand);
				((Displayable) self.textBox).addCommand(self.cancelCommand);
				((Displayable) self.textBox).setCommandListener(self);
				if (textBox != null) {
					textBoxOpen = true;
					AppMidlet.instance.display.setCurrent(textBox);
				}
				return;
			}
		}
		// The input gets the key first; only an 8 press it leaves unhandled closes the overlay.
		if (!messageInput.handleKey(keys) && keys.isPressed(8)) {
			HomeController.getInstance().setLocationEnabled(false);
			keys.markConsumed(8);
			keys.update();
			startTransitionOut();
		}
	}

	public final void onBegin() {
		if (progressScreen == null) {
			progressScreen = new SoftkeysBar();
			progressScreen.setOrder(2002);
		}
		progressScreen.setSoftkeys("", Localizer.getString(134), Localizer.getString(114));
		// The shared bar stays hidden while this private one shows; startTransitionOut calls
		// onShowing on the shared bar again.
		SoftkeysBar.getInstance().setVisible(false);
		progressScreen.onShowing();
	}

	public final void startTransitionIn() {
		((ScreenItem) this).show();
		super.startTransitionIn();
		// The home screen stays disabled until startTransitionOut enables it again.
		HomeController.getInstance().getCurrentScreen().setEnabled(false);
		messageInput.setFocused(true);
	}

	public final void startTransitionOut() {
		messageInput.setFocused(false);
		super.autoRestart = true;
		super.startTransitionOut();
		if (progressScreen != null) {
			progressScreen.hide();
			progressScreen = null;
		}
		SoftkeysBar.getInstance().onShowing();
		HomeController.getInstance().getCurrentScreen().setEnabled(true);
	}

	public final void onHide() {
		((ItemGroup) this).clear();
	}

	public final void onError(Response response) {
		if (response == pendingRequest) {
			pendingRequest = null;
		}
	}

	public final void onComplete(Response response) {
		if (response == pendingRequest) {
			pendingRequest = null;
		}
		// The loader becomes the new pendingRequest, so further submissions stay blocked until it
		// answers too.
		if (response.getCount() == 0 && response instanceof SetStatusRequest) {
			pendingRequest = new SingleContactLoader(this);
			Api.getInstance().enqueue(pendingRequest);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == textBox && textBox != null) {
			textBoxOpen = false;
			// Both commands return the display to the game canvas before any text is handled.
			AppMidlet.instance.display.setCurrent(GameEngine.getInstance().getCanvas());
			if (command == okCommand) {
				messageInput.setText(textBox.getString());
			} else if (command == cancelCommand) {
				// Cancel clears only the TextBox; the input keeps its earlier text.
				textBox.setString("");
			}
		}
	}
}
