package unnamed;

public final class ProfileScreen extends BaseScreen3 implements ResultListener, TaskListener {

	private UserProfileLoader profileTask; // retrieval task used to fetch the information data
	String userId; // unique user identifier of entry being viewed
	private String userName; // display name of entry being viewed

	private Params profile; // profile being displayed

	private MenuButton pokeButton; // displays nudge menu when clicked
	private MenuButton addButton; // opens the post screen when clicked
	private MenuButton removeButton; // displays remove menu when clicked

	private boolean loading; // whether this screen is open

	public ProfileScreen(String uid, int yPos, int offset) {
		super(yPos, offset, false);
		profileTask = null;
		profile = null;
		pokeButton = null;
		addButton = null;
		removeButton = null;
		loading = false;
		userId = uid;
	}

	/**
	 * Updates the softkeys of this infoscreen, and then proceeds to open the
	 * transition that will display it.
	 */

	public final void setVisible2(boolean animate) {
		// Update the softkey labels
		SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), "",
				Localizer.getString(113));
		super.setVisible2(animate);
	}

	protected final boolean canLoad() {
		if (profile == null) {
			return false;
		}

		if (loading) {
			String uid = "";
			try {
				uid += Api.getInstance().getUserId();
			} catch (RequestException e) {
				e.printStackTrace();
			}
			userName = profile.token;
			MessageCard infoCard;
			infoCard = new MessageCard(profile);

			super.container.addItem(infoCard);

			// Buttons are shown only for other users' profiles
			if (userId.compareTo(uid) != 0) {
				if (HomeController.getInstance().isSecondaryDone()) {
					pokeButton = new MenuButton(Localizer.getString(10), 180, 180, this);
					pokeButton.setListener(SoftkeysBar.getInstance(), Localizer
							.getString(132));
					pokeButton.setSize2(180, 32);
					super.container.addItem(pokeButton);
				} else {
					removeButton = new MenuButton(Localizer.getString(7), 180, 180, this);
					removeButton.setListener(SoftkeysBar.getInstance(), Localizer
							.getString(132));
					removeButton.setSize2(180, 32);
					super.container.addItem(removeButton);
				}

				// Display a post button
				addButton = new MenuButton(Localizer.getString(13), 180, 180, this);
				addButton.setListener(SoftkeysBar.getInstance(), Localizer
						.getString(132));
				addButton.setSize2(180, 32);
				super.container.addItem(addButton);

				// Add a border line between the buttons and
				// the text fields.
				TranslucentRect separator;
				separator = new TranslucentRect(15461355, LayoutItem.ALIGN_LEFT, 1);
				separator.setPositionWithDepth(0, ((LayoutItem) addButton).y + (addButton
						.getMinHeight() + 4 << 8), ((LayoutItem) addButton).depth - 1);
				super.addChild(separator);
			}

			// Display all the information fields
			addField(Localizer.getString(82), profile.getParam("email"));
			addField(Localizer.getString(86), profile.getParam("cell"));
			addField(Localizer.getString(84), profile.getParam("phone"));
			addField(Localizer.getString(78), profile.getParam("address"));
			addField(Localizer.getString(81), profile.getParam("city"));
			addField(Localizer.getString(91), profile.getParam("zip"));
			addField(Localizer.getString(85), profile.getParam("seeking"));
			addField(Localizer.getString(83), profile.getParam("sex"));
			addField(Localizer.getString(89), profile
					.getParam("relationship_status"));
			addField(Localizer.getString(88), profile
					.getParam("political"));
			addField(Localizer.getString(80), profile.getParam("birthday"));
			addField(Localizer.getString(90), profile.getParam("work"));
			addField(Localizer.getString(87), profile
					.getParam("affiliation"));
		}
		super.container.setSelectorEnabled(false);
		profile = null;
		return true;
	}

	private void addField(String title, String content) {
		if (content != null && !content.equals("")) {
			MessageBox fieldBox;
			fieldBox = new MessageBox(title, content);
			super.container.addItem(fieldBox);
		}
	}

	/**
	 * Starts loading the profile when this form is opened.
	 */

	protected final void onOpen() {
		loading = true;
		profileTask = new UserProfileLoader(this, userId);
		Api.getInstance().enqueue(profileTask);
	}

	/**
	 * Stops any pending profile request when the infoscreen is closed.
	 */

	protected final void onClose() {
		loading = false;

		// Stop the pending loading task, if it exists.
		if (profileTask != null) {
			Api.getInstance().cancel(profileTask);
			profileTask = null;
		}
	}

	public final void onError(Response response) {
		onLoadResult(3);
	}

	public final void onComplete(Response response) {

		boolean success = (response.getCount() == 0);

		// Process the result depending on which task was completed
		if (success) {
			if (!(response instanceof PokeRequest) && response instanceof UserProfileLoader) {
				profile = profileTask.profile;
				onLoadResult(0);
			}
		} else {
			if (RecordEntry.isErrorCode2004(response.getCount())) {
				onLoadResult(3);
			} else {
				onLoadResult(2);
			}
		}
		profileTask = null;
	}

	public final void onResult(MenuButton selection) {
		if (selection == pokeButton) {
			// Display nudge confirmation menu
			String userBuffer = userName;
			String[] buffer = { userBuffer };
			String name = TextUtil.highlightWords(userBuffer, buffer, "#515151");
			OptionDialog menu = new OwnerEventTask(this, Localizer.getString(10)
					+ " " + name + "?", Localizer.getString(132), Localizer
					.getString(114));
			menu.addOption(0, Localizer.getString(10));
			menu.startTransitionIn();
		} else if (selection == addButton) {
			// Display post dialog
			HomeController.getInstance().openPost(userId);
		} else if (selection == removeButton) {
			// Display dismiss confirmation menu
			String userBuffer = userName;
			String[] buffer = { userBuffer };
			String name = TextUtil.highlightWords(userBuffer, buffer, "#515151");
			OptionDialog menu = new MenuActionHandler(this, name + "\n"
					+ Localizer.getString(7) + "?", Localizer
					.getString(132), Localizer.getString(114));
			menu.addOptionWithSize(0, Localizer.getString(7), 120);
			menu.startTransitionIn();
		}
	}

	/**
	 * Handles keypresses; an unhandled key 4 press is passed on to the home
	 * controller.
	 */

	public final boolean handleKey(KeyState keyState) {
		boolean result = super.handleKey(keyState);

		if (!result && keyState.isPressed(4)) {
			result = HomeController.getInstance().setSoundEnabled(true);
		}
		return result;
	}

}
