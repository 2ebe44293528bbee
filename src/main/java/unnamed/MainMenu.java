/*
 * Provides the single shared main options menu. buildMenu adds localized options, each with a
 * numeric id, and createTask maps the chosen id either to an action or to a child screen opened
 * with this menu as its parent. The menu registers with Localizer, and onTick clears and rebuilds
 * the options, so labels and conditional entries follow the current language and state.
 * onValueChanged receives the result of the screen opened for id 7 and either quits the
 * application or returns to the menu.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

public final class MainMenu extends OptionsDialog implements Ticker, ValueListener {
    /**
     * getInstance creates this lazily. Because the constructor is private, every caller shares
     * this one menu and its Localizer registration.
     */
    private static MainMenu instance;
    /**
     * Holds the screen opened for id 7 until onValueChanged handles a result that is not true. It
     * is null before that screen is opened and after it is dismissed.
     */
    private ConnectionScreen feedMenu;
    public Vector items = new Vector();

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    private MainMenu() {
        this.feedMenu = null;
        this.buildMenu();
        Localizer.addListener(this);
    }

    public final void buildMenu() {
        // Three options appear only under conditions: id 3 when the current language is not
        // right-to-left, id 4 when a homescreen shortcut is configured, and id 5 when the home
        // controller is offline. Each option keeps a fixed id rather than a list position, so
        // createTask still matches when some options are left out.
        addOption(Localizer.getString(109), 0, false);
        addOption(Localizer.getString(101), 1, true);
        addOption(Localizer.getString(98), 2, true);
        if (!Localizer.isRtl(Localizer.getCurrentLanguage())) {
            addOption(Localizer.getString(108), 3, true);
        }
        if (LauncherConfig.isHomescreenShortcut()) {
            addOption(Localizer.getString(107), 4, true);
        }
        if (!HomeController.getInstance().isOnline()) {
            addOption(Localizer.getString(110), 5, true);
        }
        addOption(Localizer.getString(103), 8, true);
        addOption(Localizer.getString(97), 6, false);
        addOption(Localizer.getString(100), 7, false);
    }

    public final Releasable createTask(int id) {
        switch (id) {
            case 0:
                HomeController home = HomeController.getInstance();
                home.refreshCurrent();
                return null;
            case 1:
                ChoiceSettingsForm settings = new ChoiceSettingsForm();
                settings.open(this);
                return settings;
            case 2:
                ThemeList about = new ThemeList();
                about.open(this);
                return about;
            case 3:
                SettingsSwitchScreen language = new SettingsSwitchScreen();
                language.open(this);
                return language;
            case 4:
                ApplyChoiceMenu homescreenShortcut = new ApplyChoiceMenu();
                homescreenShortcut.open(this);
                return homescreenShortcut;
            case 5:
                SoundSettings quality = new SoundSettings();
                quality.open(this);
                return quality;
            case 6:
                try {
                    // platformRequest returns true when the platform needs the MIDlet to exit
                    // before it can handle the URL, so the application quits only in that case.
                    // Any failure is swallowed and the menu stays open.
                    String url = Api.getInstance().buildLoginUrl("http://m.facebook.com/home.php?source=semv2");
                    if (AppMidlet.instance.platformRequest(url)) {
                        AppMidlet.instance.quit();
                    }
                } catch (Throwable e) {}
                return null;
            case 7:
                this.feedMenu = new ConnectionScreen();
                this.feedMenu.updateStatus(this);
                return this.feedMenu;
            case 8:
                ToggleSettingsList notifications = new ToggleSettingsList();
                notifications.open(this);
                return notifications;
            case 9:
                SoundSettingMenu login = new SoundSettingMenu();
                login.open(this);
                return login;
            default:
                return null;
        }
    }

    /**
     * A true result clears the screen's text, then either keeps the session when the screen
     * reports connected or resets the stored credentials and settings. It then unregisters
     * autostart and quits. Any other result disposes of the screen and deactivates the menu.
     */
    public final void onValueChanged(LoadingScreen3 result, boolean boolResult) {
        if (result == this.feedMenu) {
            if (boolResult) {
                this.feedMenu.setText("", "", "");
                boolean connected = this.feedMenu.connected;
                AppMidlet.instance.clearScreen();
                if (connected) {
                    Api.getInstance().persistSession();
                } else {
                    try {
                        Settings.getInstance().setRetryCount(0);
                        Settings.getInstance().setSessionKey("");
                        Settings.getInstance().setSecret("");
                        Settings.getInstance().setUserId("");
                        Settings.getInstance().setEmail("");
                        Settings.getInstance().setSoundEnabled(true);
                    } catch (Exception e) {}
                }
                FbMIDlet.unregisterAutostart();
                AppMidlet.instance.quit();
                return;
            }
            result.cleanup();
            this.feedMenu = null;
            this.onActiveChanged(false);
        }
    }

    public final void openFrom(ScreenItem screen) {
        MenuItemWidget reloadOption;
        ItemRef menuItem;
        // Before the menu is shown, option 0's state is compared with whether the current page is
        // busy. An enabled option on an idle page is set disabled, and if it was checked the
        // selection moves off it. A disabled option on a busy page is set enabled.
        boolean isBusy = HomeController.getInstance().isCurrentBusy();
        if ((menuItem = this.findOption(0)) != null) {
            if ((reloadOption = (MenuItemWidget) menuItem.value).isEnabled()) {
                if (!isBusy) {
                    reloadOption.setEnabledState(false);
                    if (reloadOption.isChecked()) {
                        this.selectChecked();
                    }
                }
            } else if (isBusy) {
                reloadOption.setEnabledState(true);
            }
        }
        super.openFrom(screen);
    }

    public final void onTick() {
        this.clearOptions();
        this.buildMenu();
    }

}
