/*
 * Selectable row made of a label and two icons, where the second icon is visible only while the
 * row is on. Pressing key 16 on a checked row flips the state. The softkey text switches between
 * two localized strings to match the state. Gaining or losing focus swaps the label between the
 * italic and bold fonts.
 */
package unnamed;

public final class ToggleRow extends SelectableItem {
   private boolean on = false;
   private static final TextFont onColor;
   private static final TextFont offColor;
   private TextLabel label;
   private AnimatedImage leftIcon;
   private AnimatedImage rightIcon;

   public ToggleRow(String text, int width) {
      // Adds 40 to the width and 8 to the font height as padding.
      this.setSize2(width + 40, onColor.getHeight() + 8);
      this.label = new TextLabel(text, onColor, 284576);
      this.leftIcon = new AnimatedImage(IconSet.rememberSquare);
      this.rightIcon = new AnimatedImage(IconSet.rememberSquareLine);
      this.rightIcon.setVisible(false);
      // The icon, a 6 px gap and the label are placed around the centre by half their total width.
      // For example, a 20 px icon and a 100 px label give a total of 126, placing the left icon at
      // -63, the right icon at -53 and the label at 63, each then shifted left by 8.
      int totalWidth = this.leftIcon.getMinWidth() + 6 + this.label.getMinWidth();
      ((AnimatedSprite)this.leftIcon).anchor = 6;
      this.leftIcon.setSize(-(totalWidth / 2 << 8), 0);
      ((AnimatedSprite)this.rightIcon).anchor = 3;
      this.rightIcon.setSize(-totalWidth / 2 + this.leftIcon.getMinWidth() / 2 << 8, 0);
      ((AnimatedSprite)this.label).anchor = 10;
      this.label.setSize(totalWidth / 2 << 8, 0);
      this.setListener(SoftkeysBar.getInstance(), Localizer.getString(124));
      this.addChild(this.label);
      this.addChild(this.leftIcon);
      this.addChild(this.rightIcon);
   }

   public final void setOn(boolean on) {
      this.on = on;
      this.rightIcon.setVisible(this.on);
      if(this.on) {
         this.setListener(SoftkeysBar.getInstance(), Localizer.getString(138));
      } else {
         this.setListener(SoftkeysBar.getInstance(), Localizer.getString(124));
      }

   }

   public final boolean isOn() {
      return this.on;
   }

   public final boolean handleKey(KeyState keys) {
      // Reacts only while checked, and leaves all other keys unhandled.
      if(this.isChecked() && keys.isPressed(16)) {
         this.setOn(!this.on);
         return true;
      } else {
         return false;
      }
   }

   public final boolean isSelectable() {
      return true;
   }

   public final void setFocused(boolean focused) {
      super.setFocused(focused);
      // A focused row uses the italic font, and an unfocused row uses the bold font.
      this.label.setFont(focused?offColor:onColor);
   }

   static {
      onColor = LauncherConfig.boldFont;
      offColor = LauncherConfig.italicFont;
   }
}
