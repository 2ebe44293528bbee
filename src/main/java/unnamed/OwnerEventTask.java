/*
 * Dialog tied to a profile screen. Option 0 enqueues a PokeRequest for that screen's userId, and
 * any other option does nothing.
 */
package unnamed;

final class OwnerEventTask extends OptionDialog {
   private final ProfileScreen owner;

   public OwnerEventTask(ProfileScreen owner, String title, String text, String action) {
      super(title, text, action);
      this.owner = owner;
   }

   public final void onOptionChosen(int option) {
      switch(option) {
      case 0:
         ProfileScreen screen = this.owner;
         // The screen serves both as the request's first argument and as the source of the user
         // id.
         PokeRequest request = new PokeRequest(screen, screen.userId);
         Api.getInstance().enqueue(request);
      default:
      }
   }
}
