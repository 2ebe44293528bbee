/*
 * Shows a text entry item built from a tiled background and a ConditionalPanel text line, and
 * hands full editing to a MIDP TextBox. handleKey decides whether a key goes to the panel or opens
 * the TextBox, and commandAction returns to the canvas and copies the TextBox string back on OK.
 * The cleared flag marks that the shown text is still the initial text: getText reports "" and
 * masking stays off until a key, setText or OK ends it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputField extends SelectableItem implements CommandListener
{
	private TileView titleBar;
	public ConditionalPanel textField;
	private boolean focused;
	private boolean cleared;
	private char maskChar;
	private String initialText;
	private TextBox textBox;
	public boolean editing;
	private boolean useTextBox;
	public boolean textBoxOnly;
	public int lineCount;
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Extra height above the text lines that layoutAt adds to the item's height.
	 */
	private int topOffset;

	public InputField(int width, String text, int maxLength, TextFont font, TextFont boldFont) {
		this.textBox = null;
		this.editing = false;
		this.useTextBox = false;
		this.textBoxOnly = false;
		this.lineCount = 1;
		this.topOffset = 10;
		this.maskChar = '\0';
		this.initialText = text;
		this.titleBar = new TileView(ResourceLookup.find("UnfocusedInputField"));
		this.titleBar.setScroll(width, 24);
		this.textField = new ConditionalPanel(font, boldFont, 5592405, width - 12);
		this.textField.setLocale(Localizer.getCurrentLanguage());
		this.textField.setText(text);
		this.setCleared(true);
		this.textField.resetCaseMode();
		this.textField.setAlignment(1);
		this.textField.resetCaretColor();
		this.textField.setSelection(5592405, 16777215);
		this.textField.setMaxLength(maxLength);
		this.setFocused(false);
		((SelectableItem)this).setSize2(width << 8, this.textField.getFont().getHeight() + 10);
		((ItemGroup)this).addChild(this.titleBar);
		((ItemGroup)this).addChild(this.textField);
		// When this is true, the key masks listed in handleKey open the TextBox instead of typing
		// into the panel.
		this.useTextBox = LauncherConfig.isSupported();
		this.okCommand = new Command(Localizer.getString(127), 4, 0);
		this.cancelCommand = new Command(Localizer.getString(114), 3, 0);
		// Created once with room for 255 characters and no constraints, which setInputMode can
		// change later; its commands come back to this object.
		this.textBox = new TextBox(text, null, 255, 0);
		((Displayable)this.textBox).addCommand(this.okCommand);
		((Displayable)this.textBox).addCommand(this.cancelCommand);
		((Displayable)this.textBox).setCommandListener(this);
	}

	public final void layoutAt(int lineCount) {
		// E.g. a 16-pixel font and 3 lines make the text 48 high, the item 58 (topOffset 10) and
		// the background 52.
		int textHeight = this.textField.getFont().getHeight() * lineCount;
		((SelectableItem)this).setSize2(((SelectableItem)this).getMinWidth(), textHeight + this.topOffset);
		this.textField.resize(this.textField.getMinWidth(), textHeight);
		this.titleBar.setScroll(this.titleBar.getMinWidth(), textHeight + 4);
	}

	public final boolean handleKey(KeyState keyState) {
		// While the TextBox is up, keys are left to it; masks 8 and 4 are also passed on
		// unhandled.
		if (this.editing) {
			return false;
		}
		if (keyState.isPressed(8) || keyState.isPressed(4)) {
			return false;
		}
		if (!this.focused) {
			return false;
		}
		// The first key in the 512 to 262144 mask range ends the cleared state, so getText stops
		// returning "".
		if (this.cleared && keyState.getHeldMasked() >= 512 && keyState.getHeldMasked() <= 262144) {
			this.setCleared(false);
		}
		boolean open = false;
		if (this.useTextBox && this.textBox != null && (keyState.isPressed(512) || keyState.isPressed(1024) || keyState.isPressed(2048) || keyState.isPressed(4096) || keyState.isPressed(8192) || keyState.isPressed(16384) || keyState.isPressed(32768) || keyState.isPressed(65536) || keyState.isPressed(131072) || keyState.isPressed(262144) || keyState.isPressed(524288) || keyState.isPressed(1048576))) {
			open = true;
		}
		else if (this.textBoxOnly && this.textBox != null && (keyState.isPressed(4194304) || keyState.isPressed(16))) {
			open = true;
		}
		if (open) {
			this.editing = true;
			// Only on the textBoxOnly path: the TextBox is loaded with the panel text unless the
			// panel still shows a non-empty initial text.
			if (!this.useTextBox && (this.initialText == null || this.initialText.length() == 0 || !this.textField.getText().equals(this.initialText))) {
				this.textBox.setString(this.textField.getText());
			}
			AppMidlet.instance.display.setCurrent(this.textBox);
			return true;
		}
		// Keys that don't open the TextBox are handled by the panel itself.
		return this.textField.handleKey(keyState);
	}

	public final String getText() {
		if (this.cleared) {
			return "";
		}
		return this.textField.getText();
	}

	private void setCleared(boolean cleared) {
		this.cleared = cleared;
		// While cleared, no mask char is applied, so the initial text shows as it is, and the
		// TextBox starts empty.
		if (cleared) {
			this.textField.setMaskChar('\0');
			if (this.textBox != null) {
				this.textBox.setString("");
			}
		}
		else {
			this.textField.setMaskChar(this.maskChar);
		}
	}

	public final void setText(String text) {
		this.setCleared(false);
		this.textField.setText(text);
		// Reapplies the layout for lineCount and pushes the same text to the TextBox, so the panel
		// and the TextBox match.
		this.layoutAt(this.lineCount);
		if (this.textBox != null) {
			this.textBox.setString(text);
		}
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		this.titleBar.setTileMap(ResourceLookup.find(focused ? "FocusedInputField" : "UnfocusedInputField"));
		this.textField.setFocused(focused);
		this.focused = focused;
	}

	public final void setInputMode(int mode) {
		switch (mode) {
			case 0: {
				if (this.textBox != null) {
					this.textBox.setConstraints(0);
				}
				break;
			}
			case 1: {
				if (this.textBox != null) {
					this.textBox.setConstraints(1);
				}
				break;
			}
			// 65536 is MIDP's TextField.PASSWORD modifier; the '*' mask is stored but reaches the
			// panel only once the field is no longer cleared.
			case 65536: {
				this.maskChar = '*';
				if (!this.cleared) {
					this.textField.setMaskChar('*');
				}
				if (this.textBox != null) {
					this.textBox.setConstraints(65536);
				}
				break;
			}
			// Any other mode removes masking and resets the TextBox to unconstrained (0).
			default: {
				this.maskChar = '\0';
				this.textField.setMaskChar('\0');
				if (this.textBox != null) {
					this.textBox.setConstraints(0);
				}
			}
		}
	}

	public final void setTitle(String title) {
		if (this.textBox != null) {
			this.textBox.setTitle(title);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == this.textBox && this.textBox != null) {
			// Either command returns to the game canvas and ends editing; OK copies the text in,
			// and Cancel rolls the TextBox back to what the panel shows, which is empty while
			// cleared.
			AppMidlet.instance.display.setCurrent(GameEngine.getInstance().getCanvas());
			this.editing = false;
			if (command == this.okCommand) {
				this.setCleared(false);
				this.textField.setText(this.textBox.getString());
			}
			else if (command == this.cancelCommand) {
				if (this.cleared) {
					this.textBox.setString("");
				}
				else {
					this.textBox.setString(this.textField.getText());
				}
			}
		}
	}
}
