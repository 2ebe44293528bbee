/*
 * Maps the index chosen in an OptionDialog to an action on the ItemActionScreen it was built for.
 * Indices 0 and 1 send a flag command, and 4 and 5 an option command, each as true then false; 2
 * and 3 enqueue a poke or hide-poke request for the uid of the screen's selected item on the
 * shared Api.
 */
package unnamed;

// Popup menu handler that forwards the chosen entry to its screen
final class MenuCommandHandler extends OptionDialog {
   
   /**
    * Screen that receives every chosen action.
    */
   private final ItemActionScreen dialog;
   
   public MenuCommandHandler(final ItemActionScreen screen, final String title, final String text, final String items) {
      super(title, text, items);
      dialog = screen;
   }
   
   public final void onOptionChosen(final int result) {
      switch (result) {
            
         case 0:
            ItemActionScreen.sendFlagCommand(dialog, true);
            break;
         case 1:
            ItemActionScreen.sendFlagCommand(dialog, false);
            break;
            
         case 2: {
            final ItemActionScreen screen = dialog;
            final String target = screen.selectedItem.getUid();
            final PokeRequest request = new PokeRequest(screen, target);
            Api.getInstance().enqueue(request);
            break;
         }
         case 3: {
            final ItemActionScreen screen = dialog;
            final String target = screen.selectedItem.getUid();
            final HidePokeRequest request = new HidePokeRequest(screen, target);
            Api.getInstance().enqueue(request);
            break;
         }
            
         case 4:
            ItemActionScreen.sendOptionCommand(dialog, true);
            break;
         case 5:
            ItemActionScreen.sendOptionCommand(dialog, false);
            break;
             
         // Indices 6, 7 and 8 pass 0, 2 and 1 respectively, not in sequence; any other index does
         // nothing.
         case 6:
            ItemActionScreen.sendIndexCommand(dialog, 0);
            break;
         case 7:
            ItemActionScreen.sendIndexCommand(dialog, 2);
            break;
         case 8:
            ItemActionScreen.sendIndexCommand(dialog, 1);
            break;
                        
      }
   }
}
