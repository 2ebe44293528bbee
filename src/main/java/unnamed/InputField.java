package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputField extends SelectableItem implements CommandListener
{
	private StretchBitmapSprite titleBar;
	public SelectableContainer textField;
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
	private int topOffset;

	public InputField(int width, String text, int maxLength, FontWrapper font, FontWrapper boldFont) {
		this.textBox = null;
		this.editing = false;
		this.useTextBox = false;
		this.textBoxOnly = false;
		this.lineCount = 1;
		this.topOffset = 10;
		this.maskChar = '\0';
		this.initialText = text;
		this.titleBar = new StretchBitmapSprite(FrameCache.getFrame("UnfocusedInputField"));
		this.titleBar.setSize3(width, 24);
		this.textField = new SelectableContainer(font, boldFont, 5592405, width - 12);
		this.textField.setLocale(Localization.getLocale());
		this.textField.setText(text);
		this.setCleared(true);
		this.textField.resetCursor();
		this.textField.setAlignment(1);
		this.textField.enableEditing();
		this.textField.setColors(5592405, 16777215);
		this.textField.setMaxLength(maxLength);
		this.setHighlighted(false);
		((SelectableItem)this).setSize2(width << 8, this.textField.getFont().getHeight() + 10);
		((ContainerGroup)this).addChild(this.titleBar);
		((ContainerGroup)this).addChild(this.textField);
		this.useTextBox = UiConfig.isWideDisplay();
		this.okCommand = new Command(Localization.getString(120), 4, 0);
		this.cancelCommand = new Command(Localization.getString(107), 3, 0);
		this.textBox = new TextBox(text, null, 255, 0);
		((Displayable)this.textBox).addCommand(this.okCommand);
		((Displayable)this.textBox).addCommand(this.cancelCommand);
		((Displayable)this.textBox).setCommandListener(this);
	}

	public final void layoutAt(int lineCount) {
		int textHeight = this.textField.getFont().getHeight() * lineCount;
		((SelectableItem)this).setSize2(((SelectableItem)this).getPreferredHeight(), textHeight + this.topOffset);
		this.textField.resize(this.textField.getPreferredHeight(), textHeight);
		this.titleBar.setSize3(this.titleBar.getPreferredHeight(), textHeight + 4);
	}

	public final boolean handleInput(KeyState keyState) {
		if (this.editing) {
			return false;
		}
		if (keyState.isHeld(8) || keyState.isHeld(4)) {
			return false;
		}
		if (!this.focused) {
			return false;
		}
		if (this.cleared && keyState.getTriggeredMask() >= 512 && keyState.getTriggeredMask() <= 262144) {
			this.setCleared(false);
		}
		boolean open = false;
		if (this.useTextBox && this.textBox != null && (keyState.isHeld(512) || keyState.isHeld(1024) || keyState.isHeld(2048) || keyState.isHeld(4096) || keyState.isHeld(8192) || keyState.isHeld(16384) || keyState.isHeld(32768) || keyState.isHeld(65536) || keyState.isHeld(131072) || keyState.isHeld(262144) || keyState.isHeld(524288) || keyState.isHeld(1048576))) {
			open = true;
		}
		else if (this.textBoxOnly && this.textBox != null && (keyState.isHeld(4194304) || keyState.isHeld(16))) {
			open = true;
		}
		if (open) {
			this.editing = true;
			if (!this.useTextBox && (this.initialText == null || this.initialText.length() == 0 || !this.textField.getText().equals(this.initialText))) {
				this.textBox.setString(this.textField.getText());
			}
			BaseMidlet.instance.display.setCurrent(this.textBox);
			return true;
		}
		return this.textField.handleInput(keyState);
	}

	public final String getText() {
		if (this.cleared) {
			return "";
		}
		return this.textField.getText();
	}

	private void setCleared(boolean cleared) {
		this.cleared = cleared;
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
		this.layoutAt(this.lineCount);
		if (this.textBox != null) {
			this.textBox.setString(text);
		}
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void setHighlighted(boolean focused) {
		super.setHighlighted(focused);
		this.titleBar.setTemplate(FrameCache.getFrame(focused ? "FocusedInputField" : "UnfocusedInputField"));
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
			BaseMidlet.instance.display.setCurrent(GameLoop.getInstance().getCanvas());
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
