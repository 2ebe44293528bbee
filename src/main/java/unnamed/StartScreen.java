package unnamed;

/**
 * Start screen with an optional login link, a signup link and a checkbox whose checked state is
 * the inverse of the stored flag.
 */
public final class StartScreen extends Overlay {
   private SelectableItemGroup menu;
   private UrlLink signupButton;
   private CheckBoxItem titleLabel;
   private UrlLink loginButton;

   public StartScreen() {
      super((byte) 0);
   }

   public void init() {
      this.visible2 = true;
      this.forwardType = 4;
      this.backType = 5;
      super.pendingRestart = true;
      this.addChild(new ScreenBackground());
      this.visible = true;
      this.menu = new SelectableItemGroup(this.getLayer());
      this.addChild(this.menu.rootContainer);
      this.loginButton = new UrlLink(Localization.getString(44), UiConfig.smallFont, UiConfig.smallFont, 45, LayoutItem.originX - 65, true);
      this.loginButton.setLineWidth(0);
      this.signupButton = new UrlLink(Localization.getString(41), UiConfig.smallFont, UiConfig.smallFont, 45, LayoutItem.originX - 65, false);
      this.signupButton.setLineWidth(0);
      this.titleLabel = new CheckBoxItem(Localization.getString(42), LayoutItem.originX);
      SessionStore store = new SessionStore();

      // If opening or reading the store fails, the checkbox keeps its default. The store is closed
      // even then, and close errors are ignored too.
      try {
         store.initialize();
         this.titleLabel.setChecked(!store.isFlagSet());
      } catch (Exception ignored) {
      } finally {
         try {
            store.closeStore();
         } catch (Exception ignored) {
         }
      }

      // The login link is kept only when both links' content heights together stay under 8.
      // Otherwise it is dropped and stays null.
      if (this.loginButton.content.getHeight() + this.signupButton.content.getHeight() < 8) {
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
         // Signup goes directly under login: login's y plus login's span shifted by 8.
         this.signupButton.setPosition(0, this.loginButton.height + (this.loginButton.getSpan() << 8));
      }

      // The checkbox sits below signup, with an extra half of its own span.
      this.titleLabel.setPosition(0, this.signupButton.height + (this.signupButton.getSpan() + this.titleLabel.getSpan() / 2 << 8));
      this.menu.rootContainer.setOffset(0, -26880);
      this.menu.selectIfPresent(this.titleLabel);
   }

   /**
    * The checkbox sees every key first, so a toggle in the same event is saved. On either key the
    * inverted checked state is written back, matching init().
    */
   public void handleEvent(KeyState state) {
      this.titleLabel.handleInput(state);
      if (state.isHeld(2097152) || state.isHeld(8388608)) {
         SessionStore store = new SessionStore();

         try {
            store.initialize();
            store.setFlag(!this.titleLabel.isChecked());
         } catch (Exception ignored) {
         } finally {
            try {
               store.closeStore();
            } catch (Exception ignored) {
            }
         }
      }
   }
}
