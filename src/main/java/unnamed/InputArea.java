package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class InputArea extends SelectableItem implements BooleanCallback, CommandListener {
   private TileView inputBg;
   private TileView boxBg;
   private TextLabel titleLabel;
   public ConditionalPanel textField;
   private boolean active;
   private TextBox textBox = null;
   private boolean textBoxShown = false;
   private int lineCount = 1;
   private Command okCommand;
   private Command cancelCommand;
   private boolean emptyState;
   public ItemGroup container = new ItemGroup();

   public InputArea(int width, String initialText, String title, int maxLength, TextFont font, TextFont fallbackFont, int lines) {
      this.inputBg = new TileView(ResourceLookup.find("InputAreaBackground"));
      this.inputBg.setScroll(width, this.inputBg.getMapHeight());
      this.boxBg = new TileView(ResourceLookup.find("InputBoxBackground"));
      this.boxBg.setScroll(this.inputBg.getMinWidth() - 24, this.inputBg.getMinHeight() - 33);
      this.boxBg.anchor = 20;
      this.titleLabel = new TextLabel(title, LauncherConfig.boldFont, 0);
      this.titleLabel.anchor = 20;
      this.textField = new ConditionalPanel(font, fallbackFont, 0x555555, width - 34 - 8);
      this.textField.setLocale(Localizer.getCurrentLanguage());
      this.textField.setText(initialText);
      this.setEditing(true);
      this.textField.resetCaseMode();
      this.textField.setAlignment(0);
      this.textField.resetCaretColor();
      this.textField.setSelection(0x555555, 0xffffff);
      this.textField.setMaxLength(maxLength);
      this.setFocused(false);
      this.textField.anchor = 20;
      this.setSize2(this.inputBg.getMinWidth() << 8, this.inputBg.getMinHeight() << 8);
      this.titleLabel.setPosition((10 - LayoutItem.ALIGN_LEFT / 2) << 8, (6 - this.inputBg.getMinHeight() / 2) << 8);
      this.textField.setPosition((10 - LayoutItem.ALIGN_LEFT / 2 + 4) << 8, (6 - this.inputBg.getMinHeight() / 2 + this.titleLabel.getMinHeight() + 6) << 8);
      this.boxBg.setPosition((10 - LayoutItem.ALIGN_LEFT / 2 - 4) << 8, (6 - this.inputBg.getMinHeight() / 2 + this.titleLabel.getMinHeight() + 6 - 4) << 8);
      this.container.addChild(this.inputBg);
      this.addChild(this.boxBg);
      this.addChild(this.titleLabel);
      this.addChild(this.textField);
      if (LauncherConfig.isSupported()) {
         this.createTextBox(initialText);
      }

      if (lines > 1) {
         this.setMultiline(true, lines);
      }
   }

   private void createTextBox(String text) {
      this.okCommand = new Command(Localizer.getString(127), Command.OK, 0);
      this.cancelCommand = new Command(Localizer.getString(114), Command.CANCEL, 0);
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
      this.textField.resize(this.textField.getMinWidth(), h);
      this.inputBg.setScroll(this.inputBg.getMinWidth(), h + 42);
      this.boxBg.setScroll(this.inputBg.getMinWidth() - 24, this.inputBg.getMinHeight() - 33);
      this.setSize2(this.inputBg.getMinWidth(), h + 42);
      this.titleLabel.setPosition((10 - LayoutItem.ALIGN_LEFT / 2) << 8, (6 - this.inputBg.getMinHeight() / 2) << 8);
      this.textField.setPosition((10 - LayoutItem.ALIGN_LEFT / 2 + 4) << 8, (6 - this.inputBg.getMinHeight() / 2 + this.titleLabel.getMinHeight() + 6) << 8);
      this.boxBg.setPosition((10 - LayoutItem.ALIGN_LEFT / 2 - 4) << 8, (6 - this.inputBg.getMinHeight() / 2 + this.titleLabel.getMinHeight() + 6 - 4) << 8);
   }

   public void setMultiline(boolean multiline, int lines) {
      this.textField.setWordWrap(multiline);
      this.lineCount = multiline ? lines : 1;
      this.resizeForLines(this.lineCount);
   }

   public boolean handleKey(KeyState keyState) {
      if (this.textBoxShown) {
         return false;
      } else if (keyState.isPressed(8)) {
         return false;
      } else if (keyState.isPressed(4)) {
         return false;
      } else {
         if (this.active) {
            if (this.emptyState && keyState.getHeldMasked() >= 512 && keyState.getHeldMasked() <= 262144) {
               this.setEditing(false);
            }

            if (this.textBox == null) {
               return this.textField.handleKey(keyState);
            }

            // Typing keys switch to the native text box
            if (keyState.isPressed(512) || keyState.isPressed(1024) || keyState.isPressed(2048) || keyState.isPressed(4096) || keyState.isPressed(8192) || keyState.isPressed(16384) || keyState.isPressed(32768) || keyState.isPressed(65536) || keyState.isPressed(131072) || keyState.isPressed(262144) || keyState.isPressed(524288) || keyState.isPressed(1048576)) {
               this.textBoxShown = true;
               AppMidlet.instance.display.setCurrent(this.textBox);
               return true;
            }
         }

         return false;
      }
   }

   public String getText() {
      return this.emptyState ? "" : this.textField.getText();
   }

   private void setEditing(boolean editing) {
      this.emptyState = editing;
      if (editing) {
         this.textField.setMaskChar('\u0000');
         if (this.textBox != null) {
            this.textBox.setString("");
         }
      } else {
         this.textField.setMaskChar('\u0000');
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

   public boolean isSelectable() {
      return true;
   }

   public void setFocused(boolean highlighted) {
      super.setFocused(highlighted);
      this.textField.setFocused(highlighted);
      this.active = highlighted;
   }

   public void commandAction(Command command, Displayable displayable) {
      if (displayable == this.textBox && this.textBox != null) {
         AppMidlet.instance.display.setCurrent(GameEngine.getInstance().getCanvas());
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

   public ItemGroup getTitleView() {
      return this.container;
   }

   public void onChanged(boolean connected) {
      if (connected) {
         if (this.textBox == null) {
            this.createTextBox("");
         }
      } else if (this.textBox != null && false == LauncherConfig.isSupported()) {
         this.textBox = null;
      }

   }
}
