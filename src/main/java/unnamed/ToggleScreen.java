package unnamed;

public final class ToggleScreen extends LoadingScreen {
	/**
	 * The checked/unchecked checkbox icon.
	 */
	private FrameSprite soundIcon;

	public boolean soundOn;

	/**
	 * The checkbox starts checked only when a complete saved login is found. Later presses flip
	 * soundOn and the icon, and nothing is written back from this screen.
	 */
	public ToggleScreen() {
		super(Localization.getString(93), -5120);

		// Add the name description
		RichTextLabel hr1;
		(hr1 = new RichTextLabel(Localization.getString(48), UiConfig.largeFont, 284576)).anchor = 34;
		hr1.setMaxWidth(LayoutItem.originX - (72 + Icons.rememberSquare.getWidth() + 6));
		int prefHeight = hr1.getPreferredHeight();
		int totalWidth = Icons.rememberSquare.getWidth() + 6 + prefHeight;
		// Shift binds looser than +, so the whole sum is scaled by 256; 5120 is 20 << 8. Example:
		// icon width 16 and prefHeight 40 give totalWidth 62 and an x of (-31 + 22) << 8.
		hr1.setSize(
			-(totalWidth / 2) + Icons.rememberSquare.getWidth() + 6 << 8,
			5120
		);
		addChild(hr1);

		// Add checkbox image
		FrameSprite eu1 = new FrameSprite(Icons.rememberSquare);
		LayoutItem item = eu1;
		eu1.anchor = 3;
		// With the same numbers, (-62 + 16) / 2 = -23. The check overlay reuses this offset so it
		// sits exactly over the square.
		int offsetX = (-totalWidth + Icons.rememberSquare.getWidth()) / 2;
		item.setSize(offsetX << 8, 5120);
		addChild(item);

		// If logged in, check it
		soundIcon = new FrameSprite(Icons.rememberSquareLine);
		soundIcon.anchor = 3;
		soundIcon.setSize(offsetX << 8, 5120);
		soundOn = hasSavedLogin();
		soundIcon.setEnabled(soundOn);
		addChild(soundIcon);
	}

	/**
	 * Checks to see if the user is already logged in.
	 */
	private static boolean hasSavedLogin() {
		// True only when all three stored strings are non-empty. Any exception, including one from
		// a null string, counts as no saved login.
		boolean z = false;
		SessionStore store = null;
		try {
			(store = new SessionStore()).initialize();

			// Check all the required session data
			String sessionKey = store.getSessionKey();
			String username = store.getUsername();
			String locale = store.getLocale();
			z = sessionKey.length() > 0 && username.length() > 0 && locale.length() > 0;
		}
		catch (Exception e) {
			// Treated as no saved login
		}
		finally {
			// Free RMS
			if (store != null) {
				try {
					store.closeStore();
				}
				catch (Exception closeError) {
					// Nothing more to release
				}
			}
		}
		return z;
	}

	/**
	 * @see unnamed.LoadingScreen#show(unnamed.SelectionListener)
	 */
	public final void show(final SelectionListener listener) {
		super.show(listener);

		// Show the texts for the current toggle state
		showMessage(Localization.getString(135),
			soundOn ? Localization.getString(130) : Localization.getString(117),
			Localization.getString(119)
		);
	}

	/**
	 * @see unnamed.LoadingScreen#handleEvent(KeyState)
	 */
	public final void handleEvent(KeyState keyState) {
		// Let the base screen handle this key
		if (keyState.isHeld(8388608)) {
			super.handleEvent(keyState);
			return;
		}
		// Pass this key on to the base screen as the 4194304 key
		if (keyState.isHeld(2097152)) {
			// The key is released and re-marked as 4194304, so the base screen handles it as that
			// key and this screen does not toggle on it.
			keyState.markReleased(2097152);
			keyState.update();
			keyState.setHeld(4194304);
			super.handleEvent(keyState);
			return;
		}
		// Toggle the value if appropriate
		if (keyState.isHeld(4194304) || keyState.isHeld(16)) {
			// A 4194304 or 16 key arriving directly toggles here and is not passed to the base
			// screen. The message must stay identical to the one built in show().
			soundOn = !soundOn;
			soundIcon.setEnabled(soundOn);
			showMessage(Localization.getString(135),
				soundOn ? Localization.getString(130) : Localization.getString(117),
				Localization.getString(119)
			);
		}
	}
}
