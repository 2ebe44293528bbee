package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputPanel extends SelectableItem implements ResultListener3, CommandListener {
   private StretchBitmapSprite inputBg;
   private StretchBitmapSprite boxBg;
   private RichTextLabel titleLabel;
   public SelectableContainer textField;
   private boolean active;
   private TextBox textBox = null;
   private boolean textBoxShown = false;
   private int lineCount = 1;
   private Command okCommand;
   private Command cancelCommand;
   private boolean emptyState;
   private ContainerGroup container = new ContainerGroup();

   public TextInputPanel(int width, String initialText, String title, int maxLength, FontWrapper font, FontWrapper fallbackFont, int lines) {
      this.inputBg = new StretchBitmapSprite(FrameCache.getFrame("InputAreaBackground"));
      this.inputBg.setSize3(width, this.inputBg.getTemplateHeight());
      this.boxBg = new StretchBitmapSprite(FrameCache.getFrame("InputBoxBackground"));
      this.boxBg.setSize3(this.inputBg.getPreferredHeight() - 24, this.inputBg.getSpan() - 33);
      this.boxBg.anchor = 20;
      this.titleLabel = new RichTextLabel(title, UiConfig.boldFont, 0);
      this.titleLabel.anchor = 20;
      this.textField = new SelectableContainer(font, fallbackFont, 0x555555, width - 34 - 8);
      this.textField.setLocale(Localization.getLocale());
      this.textField.setText(initialText);
      this.setEditing(true);
      this.textField.activate();
      this.textField.setAlignment(0);
      this.textField.finishEdit();
      this.textField.setColors(0x555555, 0xffffff);
      this.textField.setMaxLength(maxLength);
      this.setHighlighted(false);
      this.textField.anchor = 20;
      this.setSize2(this.inputBg.getPreferredHeight() << 8, this.inputBg.getSpan() << 8);
      this.titleLabel.setPosition((10 - LayoutItem.originX / 2) << 8, (6 - this.inputBg.getSpan() / 2) << 8);
      this.textField.setPosition((10 - LayoutItem.originX / 2 + 4) << 8, (6 - this.inputBg.getSpan() / 2 + this.titleLabel.getSpan() + 6) << 8);
      this.boxBg.setPosition((10 - LayoutItem.originX / 2 - 4) << 8, (6 - this.inputBg.getSpan() / 2 + this.titleLabel.getSpan() + 6 - 4) << 8);
      this.container.addChild(this.inputBg);
      this.addChild(this.boxBg);
      this.addChild(this.titleLabel);
      this.addChild(this.textField);
      if (UiConfig.isWideDisplay()) {
         this.createTextBox(initialText);
      }

      if (lines > 1) {
         this.setMultiline(true, lines);
      }
   }

   private void createTextBox(String text) {
      this.okCommand = new Command(Localization.getString(120), Command.OK, 0);
      this.cancelCommand = new Command(Localization.getString(107), Command.CANCEL, 0);
      this.textBox = new TextBox(text, null, 0xff, 0);
      this.textBox.addCommand(this.okCommand);
      this.textBox.addCommand(this.cancelCommand);
      this.textBox.setCommandListener(this);
   }

   public void setParent(LayoutItem parent) {
      super.setParent(parent);
      if (parent == null) {
         ListenerRegistry.getInstance().removeListener(this);
      } else {
         ListenerRegistry.getInstance().addListener(this);
      }
   }

   private void resizeForLines(int lines) {
      int h = this.textField.getFont().getHeight() * lines;
      this.textField.setSize4(this.textField.getPreferredHeight(), h);
      this.inputBg.setSize3(this.inputBg.getPreferredHeight(), h + 42);
      this.boxBg.setSize3(this.inputBg.getPreferredHeight() - 24, this.inputBg.getSpan() - 33);
      this.setSize2(this.inputBg.getPreferredHeight(), h + 42);
      this.titleLabel.setPosition((10 - LayoutItem.originX / 2) << 8, (6 - this.inputBg.getSpan() / 2) << 8);
      this.textField.setPosition((10 - LayoutItem.originX / 2 + 4) << 8, (6 - this.inputBg.getSpan() / 2 + this.titleLabel.getSpan() + 6) << 8);
      this.boxBg.setPosition((10 - LayoutItem.originX / 2 - 4) << 8, (6 - this.inputBg.getSpan() / 2 + this.titleLabel.getSpan() + 6 - 4) << 8);
   }

   public void setMultiline(boolean multiline, int lines) {
      this.textField.setLine(multiline);
      this.lineCount = multiline ? lines : 1;
      this.resizeForLines(this.lineCount);
   }

   public boolean handleInput(KeyState keyState) {
      if (this.textBoxShown) {
         return false;
      } else if (keyState.isHeld(8)) {
         return false;
      } else if (keyState.isHeld(4)) {
         return false;
      } else {
         if (this.active) {
            if (this.emptyState && keyState.getTriggeredMask() >= 512 && keyState.getTriggeredMask() <= 262144) {
               this.setEditing(false);
            }

            if (this.textBox == null) {
               return this.textField.handleInput(keyState);
            }

            // Typing keys switch to the native text box
            if (keyState.isHeld(512) || keyState.isHeld(1024) || keyState.isHeld(2048) || keyState.isHeld(4096) || keyState.isHeld(8192) || keyState.isHeld(16384) || keyState.isHeld(32768) || keyState.isHeld(65536) || keyState.isHeld(131072) || keyState.isHeld(262144) || keyState.isHeld(524288) || keyState.isHeld(1048576)) {
               this.textBoxShown = true;
               BaseMidlet.instance.display.setCurrent(this.textBox);
               return true;
            }
         }

         return false;
      }
   }

   public String getInputText() {
      return this.emptyState ? "" : this.textField.getText();
   }

   private void setEditing(boolean editing) {
      this.emptyState = editing;
      if (editing) {
         this.textField.setChar('\u0000');
         if (this.textBox != null) {
            this.textBox.setString("");
         }
      } else {
         this.textField.setChar('\u0000');
      }
   }

   public void setText(String text) {
      this.setEditing(false);
      this.textField.setText(text);
      this.resizeForLines(this.lineCount);
      if (this.textBox != null) {
         this.textBox.setString(text);
      }
   }

   public void setInitialText(String text) {
      this.setText(text);
      this.setEditing(true);
   }

   public void setTitle(String title) {
      this.titleLabel.setText(title);
   }

   public boolean isFocusable() {
      return true;
   }

   public void setHighlighted(boolean highlighted) {
      super.setHighlighted(highlighted);
      this.textField.setHighlighted(highlighted);
      this.active = highlighted;
   }

   public void commandAction(Command command, Displayable displayable) {
      if (displayable == this.textBox && this.textBox != null) {
         BaseMidlet.instance.display.setCurrent(GameLoop.getInstance().getCanvas());
         this.textBoxShown = false;
         if (command == this.okCommand) {
            this.setEditing(false);
            this.textField.setText(this.textBox.getString());
         } else if (command == this.cancelCommand) {
            if (this.emptyState) {
               this.textBox.setString("");
            } else {
               this.textBox.setString(this.textField.getText());
            }
         }

      }
   }

   public ContainerGroup getContent() {
      return this.container;
   }

   public void onResult(boolean connected) {
      if (connected) {
         if (this.textBox == null) {
            this.createTextBox("");
         }
      } else if (this.textBox != null && false == UiConfig.isWideDisplay()) {
         this.textBox = null;
      }

   }
}
