package unnamed;

import java.util.Vector;

/**
 * Displays a list of user options, used to start requests. This class generates the sub-menu
 * structure, and obtains information about the relationship between the local
 * user and the displayed profile.
 */

public final class UserMenuScreen extends ListItem implements TaskListener {

	public String title;
	private UserStatusLoader loadTask; // lookup task for this entry
	private boolean loadStarted; // whether the loading task has been executed
	public boolean loaded;

	public UserMenuScreen(int level, String userId) {
		super(3, userId, 60);
		transitionType = 4;
		nextTransitionType = 1;
		duration = 400;
		index = 1000;
		title = userId;
		loadTask = null;
		loadStarted = false;
		String currentUser = "";
		try {
			currentUser = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
			return;
		}
		AreFriendsRequest areFriends = new AreFriendsRequest(this, title, currentUser);
		Api.getInstance().enqueue(areFriends);
	}

	/**
	 * Generates and attaches the options that are to be displayed as sub-entries
	 * of this menu.
	 */

	public final void attach(String uid) {
		int y = getContentHeight();
		int subLevel = level + 1;

		// Add the options to the sub-menu
		children2.addItem(Localizer.getString(152), IconSet.wallIcon, 0,
				new AccountSetupScreen(y, subLevel, uid));
		children2.addItem(Localizer.getString(148), IconSet.infoIcon, 1,
				new ProfileScreen(uid, y, subLevel));
		children2.addItem(Localizer.getString(151), IconSet.photosIcon, 2,
				new NewsFeedPage(uid, false, y, subLevel));
		children2.addItem(Localizer.getString(146), IconSet.callIcon, 3,
				new UserProfileScreen2(uid, y, subLevel));

	}

	public final void onShow() {
	}

	public final void endTransition() {
		super.endTransition();
		transitionType = 0;
	}

	/**
	 * Starts the lookup task the first time the flag is set.
	 */

	public final void setAnimating(boolean animating) {
		super.setAnimating(animating);
		if (animating && !loadStarted) {
			cancelTimer();
		}
	}

	/**
	 * Cancels any pending loading tasks when the menu starts transitioning
	 * out.
	 */

	public final void startTransitionOut() {
		if (loadTask != null) {
			Api.getInstance().cancel(loadTask);
			loadTask = null;
		}

		super.startTransitionOut();
	}

	/**
	 * Starts the lookup task before the default handling.
	 */

	public final void onTick() {
		cancelTimer();
		super.onTick();
	}

	/**
	 * Starts the friend lookup task if it is not already running.
	 */

	private void cancelTimer() {
		if (loadTask == null) {
			Vector tmpTokens = new Vector(1);
			tmpTokens.addElement(title);
			loadTask = new UserStatusLoader(this, tmpTokens);
			Api.getInstance().enqueue(loadTask);
			loadStarted = true;
		}
	}

	public final void onError(Response response) {
		if (response == loadTask) {
			loadTask = null;
		}
	}

	public final void onComplete(Response response) {

		boolean success = (response.getCount() == 0);

		// Handle the response according to the result
		if (success) {
			if (response == loadTask) {
				int top = label.getMinHeight();

				label.getTitleView();

				int height = label.getMinHeight();
				if (height != top) {
					setScrollOffset(height);
				}
				loadTask = null;
			}
			if (response instanceof AreFriendsRequest) {
				loaded = ((AreFriendsRequest) response).areFriends.equals("1");
				attach(title);
			}
		}
	}

	public final void notifyListener(boolean active) {
		nextTransitionType = 5;
		super.notifyListener(active);
	}

	public final void setStyle(KeyState state) {
		// Key events go to the sub-menu while it is active.
		if (label.isActive()) {
			label.handleKey(state);
			return;
		}
		super.setStyle(state);
	}

	public final void onBegin() {
		super.onBegin();
		if (label.isActive()) {
			label.onActivityChanged(true);
		}
	}

}
