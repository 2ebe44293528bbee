/*
 * A popup dialog for which only button 0 acts: it builds a poke request from a null value and the
 * owner's pending phone, and submits it to the session handler singleton.
 */
package unnamed;

final class ConfirmActionHandler extends PopupDialog {
	private final MainController owner;

	ConfirmActionHandler(final MainController p_owner,
	                     final String p_title,
	                     final String p_msg,
	                     final String p_confirmBtn) {
		super(p_title,p_msg,p_confirmBtn);
		owner = p_owner;
	}

	public final void onResult(final int p_btn) {
		if (p_btn == 0) {
			final FbPokeRequest previousPokeRequest =
					new FbPokeRequest(null,
							MainController.getPendingPhone(owner));
			SessionHandler.getInstance().submitRequest(previousPokeRequest);
		}
	}//onResult
}//ConfirmActionHandler
