/*
 * Confirmation dialog for a profile screen: command 0 submits a poke request for the screen's
 * user, and other results do nothing.
 */
package unnamed;

final class ScreenCommand extends PopupDialog {

	private final ProfileScreen screen;
	
	public ScreenCommand(ProfileScreen screen, String title, String message, String buttonLabel) {
		super(title, message, buttonLabel);
		
		this.screen = screen;
	}
	
	public void onResult(int commandId) {
		switch (commandId) {
		case 0:

			FbPokeRequest pokeRequest = new FbPokeRequest(screen, screen.userId);
			SessionHandler.getInstance().submitRequest(pokeRequest);

			break;
		}
	}
}
