/*
 * Builds the start menu on show: an optional login button, a signup button and a checkbox whose
 * checked state is the inverse of the stored sound setting. setStyle passes keys to the checkbox
 * and writes the inverted state back.
 */
package unnamed;

public final class StartScreen extends TransitionView {
   private SelectableItemGroup menu;
   private UrlLink signupButton;
   private ToggleRow titleLabel;
   private UrlLink loginButton;

   public StartScreen() {
      super((byte) 0);
   }

   public void onShow() {
      this.finished = true;
      this.transitionType = 4;
      this.nextTransitionType = 5;
      super.autoRestart = true;
      this.addChild(new FacebookIconBar());
      this.focusable = true;
      this.menu = new SelectableItemGroup(this.getClock());
      this.addChild(this.menu.rootContainer);
      this.loginButton = new UrlLink(Localizer.getString(44), LauncherConfig.plainFont, LauncherConfig.plainFont, 45, LayoutItem.ALIGN_LEFT - 65, true);
      this.loginButton.setLineWidth(0);
      this.signupButton = new UrlLink(Localizer.getString(41), LauncherConfig.plainFont, LauncherConfig.plainFont, 45, LayoutItem.ALIGN_LEFT - 65, false);
      this.signupButton.setLineWidth(0);
      this.titleLabel = new ToggleRow(Localizer.getString(42), LayoutItem.ALIGN_LEFT);
      // If reading the store fails, the checkbox keeps its default.
      try {
         this.titleLabel.setOn(!Settings.getInstance().isSoundEnabled());
      } catch (Exception ignored) {
      }

      // Login is kept only if the two buttons' content has fewer than 8 pages in total. For
      // example, 3 and 4 make 7 and keep it, while 4 and 4 make 8 and drop it, leaving signup
      // first.
      if (this.loginButton.content.getPageCount() + this.signupButton.content.getPageCount() < 8) {
         this.menu.addItem(this.loginButton);
      } else {
         this.loginButton = null;
      }

      this.menu.addItem(this.signupButton);
      this.menu.addItem(this.titleLabel);
      if (this.loginButton == null) {
         this.signupButton.setHeightMode(20);
         this.signupButton.setPosition(0, 3840);
      } else {
         this.loginButton.setHeightMode(20);
         this.loginButton.setPosition(0, 3840);
         this.signupButton.setHeightMode(20);
         // The signup button goes below login, at login's height plus its minimum height shifted
         // left by 8 bits.
         this.signupButton.setPosition(0, this.loginButton.height + (this.loginButton.getMinHeight() << 8));
      }

      // Addition binds before the shift. For example, signup minimum height 20 and checkbox
      // minimum height 10 add (20 + 5) << 8 = 6400 to the signup height.
      this.titleLabel.setPosition(0, this.signupButton.height + (this.signupButton.getMinHeight() + this.titleLabel.getMinHeight() / 2 << 8));
      this.menu.rootContainer.setPosition(0, -26880);
      // The menu starts with the checkbox selected, not a button.
      this.menu.selectIfPresent(this.titleLabel);
   }

   /**
    * The checkbox sees every key first, so a toggle in the same event is saved. On either key the
    * inverted checked state is written back, matching onShow().
    */
   public void setStyle(KeyState state) {
      this.titleLabel.handleKey(state);
      if (state.isPressed(2097152) || state.isPressed(8388608)) {
         try {
            // A failed save is dropped, so the stored setting may then differ from the checkbox.
            Settings.getInstance().setSoundEnabled(!this.titleLabel.isOn());
         } catch (Exception ignored) {
         }
      }
   }
}
