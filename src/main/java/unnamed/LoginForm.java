package unnamed;

/**
 * The login form (HomeController's "LoginScreen2" place: shown at the start when no stored
 * session is used, LoginScreen2 being the splash that connects a stored one). No class of
 * either version holds it, so it is written from the existing widgets: e-mail and password
 * fields (strings 45, 47; the e-mail field starts with the user name HomeController.login
 * stored), "remember me" (48) and a log-in button (44) that calls HomeController.login.
 * Up/Down move the focus; Select on a field opens the phone's text box; Back quits, as on the
 * splash. A failed login's message (string 46) opens over the form, which comes back as it was
 * (onBegin re-arms the button). The failed login leaves the session in its error state (6);
 * the next try first returns it to "not connected" (logout()), which HomeController takes
 * quietly (event 0 after 6).
 */
public final class LoginForm extends BaseScreen implements ResultListener {

    private static boolean showing = false;

    private InputField emailField;
    private InputField passwordField;
    private ToggleRow rememberRow;
    private MenuButton loginButton;
    private SelectableItem[] items;
    private int focus;
    private boolean sent;

    public LoginForm() {
        super(true);
        attach(Localizer.getString(44));
    }

    /** Whether a login form is on the screen lists (shown and not yet hidden). */
    public static boolean isShowing() {
        return showing;
    }

    public void onShow() {
        showing = true;
        autoRestart = true;
        int width = LayoutItem.ALIGN_LEFT - 20;
        emailField = new InputField(width, Localizer.getString(45), 255, LauncherConfig.plainFont, LauncherConfig.plainFont);
        emailField.textBoxOnly = true;
        emailField.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
        emailField.setTitle(Localizer.getString(45));
        String email = Settings.getInstance().getDeviceId();
        if (email.length() > 0) {
            emailField.setText(email);
        }
        addChild(emailField);
        emailField.setSize(0, getTitleHeight() - LayoutItem.ALIGN_RIGHT / 2 + emailField.getMinHeight() / 2 + 10 << 8);

        passwordField = new InputField(width, Localizer.getString(47), 255, LauncherConfig.plainFont, LauncherConfig.plainFont);
        passwordField.textBoxOnly = true;
        passwordField.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
        passwordField.setTitle(Localizer.getString(47));
        passwordField.setInputMode(65536);
        addChild(passwordField);
        passwordField.setSize(0, emailField.height + (emailField.getMinHeight() / 2 + passwordField.getMinHeight() / 2 + 10 << 8));

        rememberRow = new ToggleRow(Localizer.getString(48), width - 40);
        addChild(rememberRow);
        rememberRow.setSize(0, passwordField.height + (passwordField.getMinHeight() / 2 + rememberRow.getMinHeight() / 2 + 10 << 8));

        loginButton = new MenuButton(Localizer.getString(44), width, width, this);
        loginButton.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
        addChild(loginButton);
        loginButton.setSize(0, rememberRow.height + (rememberRow.getMinHeight() / 2 + loginButton.getMinHeight() / 2 + 10 << 8));

        items = new SelectableItem[] {emailField, passwordField, rememberRow, loginButton};
        focus = 0;
        emailField.setFocused(true);
    }

    public void onHide() {
        showing = false;
        super.onHide();
    }

    public void onBegin() {
        sent = false;
        SoftkeysBar.getInstance().setSoftkeys("", "", Localizer.getString(114));
    }

    public void setStyle(KeyState keys) {
        if (items[focus].handleKey(keys)) {
            return;
        }
        if (keys.isPressed(8388608)) {
            AppMidlet.instance.quit();
        } else if (keys.isPressed(8) && focus < items.length - 1) {
            items[focus].setFocused(false);
            items[++focus].setFocused(true);
        } else if (keys.isPressed(4) && focus > 0) {
            items[focus].setFocused(false);
            items[--focus].setFocused(true);
        }
    }

    public void onResult(MenuButton source) {
        if (source != loginButton || sent) {
            return;
        }
        sent = true;
        Api.getInstance().logout();
        HomeController.getInstance().login(emailField.getText(), passwordField.getText(), rememberRow.isOn());
    }
}
