/*
 * Option dialog for a profile screen. Option 0 queues a friend-add request for the screen's userId
 * and reports to that screen; other options do nothing.
 */
package unnamed;

final class MenuActionHandler extends OptionDialog {
	private final ProfileScreen owner;

	public MenuActionHandler(ProfileScreen newOwner, String title, String inputHint, String options) {
		super(title, inputHint, options);
		owner = newOwner;
	}

	public final void onOptionChosen(int id) {
		switch (id) {
		case 0: {
			FriendAddRequest request = new FriendAddRequest(
					owner, owner.userId);
			Api.getInstance().enqueue(request);
			break;
		}
		default:
			break;
		}
	}
}
