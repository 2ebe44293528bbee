/*
 * Builds a single shared options menu whose entries have fixed ids 0 to 7, and runs the action or
 * opens the child screen for the chosen id. Child screens report back through onStateChanged. Only
 * the screen made for id 7 is handled there: a confirmed result saves or clears the stored session
 * and then exits the application. open shows option 0 only while the main controller has a visible
 * screen. The menu registers itself with Localization, and refresh tears down every option and
 * rebuilds the list so labels and conditional entries are read again.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class MessageMenuScreen extends DialogScreen implements SelectionListener, Refreshable3 {
	private ToggleScreen currentScreen;
	public Vector items;
	/**
	 * Created lazily by getInstance; the private constructor keeps this the only instance.
	 */
	private static MessageMenuScreen instance;

	/**
	 * Returns an instance of this singleton.
	 */
	public static MessageMenuScreen getInstance() {
		if (instance == null) {
			instance = new MessageMenuScreen();
		}
		return instance;
	}

	private MessageMenuScreen() {
		super();
		this.items = new Vector();
		this.currentScreen = null;

		this.buildMenu();

		Localization.addListener(this);
	}

	/**
	 * Options are added in display order, and createChild switches on their ids; ids 3 and 4 are
	 * conditional, so the list holds six to eight entries.
	 */
	private final void buildMenu() {
		this.addOption(Localization.getString(102), 0, false);

		this.addOption(Localization.getString(95), 1, true);

		this.addOption(Localization.getString(92), 2, true);

		// Not offered when the current language is right to left
		if (!(Localization.isLanguageRightToLeft(Localization.getLocale()))) {
			this.addOption(Localization.getString(101), 3, true);
		}

		if (UiConfig.hasHomescreenFlag()) {
			this.addOption(Localization.getString(100), 4, true);
		}

		this.addOption(Localization.getString(103), 5, true);

		this.addOption(Localization.getString(91), 6, false);

		this.addOption(Localization.getString(94), 7, false);
	}

	/**
	 * Returns the child screen for the chosen id, with this menu set as its state listener. Ids 0
	 * and 6 act at once and return null, as does any unknown id: 0 refreshes the current screen
	 * and 6 asks the platform to open a link.
	 */
	public final Disposable createChild(int id) {
		Disposable child = null;
		switch (id) {
			case 0:
				MainController.getInstance().refreshCurrentScreen();
				break;
			case 1:
				OptionListMenu settingsMenu = new OptionListMenu();
				settingsMenu.setStateListener(this);
				child = settingsMenu;
				break;
			case 2:
				final LanguageMenu languageMenu = new LanguageMenu();
				languageMenu.setStateListener(this);
				child = languageMenu;
				break;
			case 3:
				final ToggleSettingsScreen rtlMenu = new ToggleSettingsScreen();
				rtlMenu.setStateListener(this);
				child = rtlMenu;
				break;
			case 4:
				final ToggleItem2 toggle2 = new ToggleItem2();
				toggle2.setStateListener(this);
				child = toggle2;
				break;
			case 5:
				final SoundSettings soundSettings = new SoundSettings();
				soundSettings.setStateListener(this);
				child = soundSettings;
				break;
			case 6:
				try {
					final String defaultLink = "http://m.facebook.com/home.php?source=semv2";
					// The fixed link goes through the session handler before the platform request;
					// an ApiException here skips the request, and both failures are only printed
					// to stderr.
					String signString = SessionHandler.getInstance().createDeepLink(defaultLink);
					((MIDlet)BaseMidlet.instance).platformRequest(signString);
				} catch (ApiException e) {
					System.err.println(e.toString());
				} catch (ConnectionNotFoundException e) {
					System.err.println(e.toString());
				}
				break;
			case 7:
				// Kept in a field so onStateChanged can tell this screen's result from those of
				// the other children.
				currentScreen = new ToggleScreen();
				currentScreen.show(this);
				child = currentScreen;
				break;
		}
		return child;
	}

	/**
	 * Results from any screen other than the one created for id 7 are ignored.
	 */
	public final void onStateChanged(final LoadingScreen screen, final boolean success) {
		if (screen == this.currentScreen) {
			if (success) {
				currentScreen.showMessage("", "", "");

				// Keep or clear the stored session
				if (currentScreen.isSoundOn) {
					SessionHandler.getInstance().saveSession();
				} else {
					// On the clearing path the stored username, locale, session key and next
					// update value become empty, the refresh count becomes 0 and the flag is set.
					SessionStore sessionStore = new SessionStore();
					try {
						sessionStore.initialize();
						sessionStore.setRefreshCount(0);
						sessionStore.setUsername("");
						sessionStore.setLocale("");
						sessionStore.setSessionKey("");
						sessionStore.setNextUpdateValue("");
						sessionStore.setFlag(true);
					} catch (Exception e) {}
					finally {
						try {
							sessionStore.closeStore();
						} catch (Exception f) {}
					}
				}

				// Autostart is unregistered and the app exits after either session branch.
				FbMIDlet.unregisterAutostart();

				BaseMidlet.instance.exit();
			} else {
				// A declined result hides the screen and drops the reference, so choosing id 7
				// again creates a fresh screen.
				screen.hide();
				this.currentScreen = null;
				this.setHighlighted(false);
			}
		}
	}

	public final void open(ScreenBase parent) {
		// Show the refresh option only while a screen is visible
		final boolean currentScreenVisible = MainController.getInstance().hasVisibleScreen();
		ScreenSlot option = this.findOption(0);
		if (option != null) {
			MenuItemView view = option.layer;
			if (view.isVisible()) {
				// If the hidden option held the selection, the selection moves to the first option
				// so that no invisible entry stays selected.
				if (!currentScreenVisible) {
					view.setVisible(false);
					if (view.isSelected()) {
						this.selectFirstOption();
					}
				}
			} else {
				if (currentScreenVisible) {
					view.setVisible(true);
				}
			}
		}
		super.open(parent);
	}

	/**
	 * Each slot's view is detached from optionList by hand: its label and icon, any highlight on
	 * it and the selection index. Then slots is emptied and buildMenu re-reads every label and
	 * re-checks the right-to-left and home screen conditions.
	 */
	public final void refresh() {
		// Remove every option from the list before rebuilding the menu
		for (int i = 0; i < this.slots.size(); i++) {
			ScreenSlot slot = (ScreenSlot)this.slots.elementAt(i);
			OptionList list = this.optionList;
			MenuItemView item = slot.layer;
			int index = -1;
			for (int j = 0; j < list.entries.size(); j++) {
				if (list.entries.elementAt(j) == item) {
					index = j;
					break;
				}
			}
			if (index >= 0) {
				list.labels.removeChild(item.getLabel());
				if (item.getIcon() != null) {
					list.icons.removeChild(item.getIcon());
				}
				if (list.highlightIndex == index) {
					list.highlightIndex = -1;
				}
				if (list.selected == item) {
					item.setFocused(false);
					list.selected = null;
					list.selectedIndex = 0;
				} else if (list.selectedIndex > index) {
					list.selectedIndex--;
				}
				list.entries.removeElement(item);
				// The listener is notified and the layout recomputed after each single removal,
				// not once at the end.
				list.listener.onListChanged(list);
				list.updateLayout();
			}
		}
		this.slots.removeAllElements();
		this.buildMenu();
	}

}
