/*
 * A popup dialog that acts on the pressed button through its owner controller: button 1 selects
 * tab 2 with a false flag, and button 2 opens the find-friends URL.
 */
package unnamed;

final class ButtonActionHandler extends PopupDialog {
	private final MainController owner;

	ButtonActionHandler(final MainController p_owner,
	                    final String p_title,
	                    final String p_msg,
	                    final String p_confirmBtn) {
		super(p_title,p_msg,p_confirmBtn);
		owner = p_owner;
	}

	public final void onResult(final int p_button) {
		if (p_button == 1) {
			owner.selectTab(2,false);
		} else if (p_button == 2) {
			MainController.openFindFriendsUrl(owner);
		}
	}
}
