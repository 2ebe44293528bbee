package unnamed;

import harness.Phone;
import javax.microedition.lcdui.TextBox;

/** Helpers for the tests that run the program: the phone run.sh gives it, and the login form. */
final class Phones {

    private Phones() {
    }

    private static final String[] PROPERTIES = {
        "com.sonyericsson.imei", "IMEI004402000000001", "com.sonyericsson.java.platform", "JP-8.4.1",
        "com.sonyericsson.net.mcc", "240", "com.sonyericsson.net.mnc", "01",
        "com.sonyericsson.net.cmcc", "240", "com.sonyericsson.net.cmnc", "01",
        "com.sonyericsson.net.isonhomeplmn", "true", "com.sonyericsson.net.status", "Home",
        "com.sonyericsson.net.rat", "GSM", "fileconn.dir.private", "file:///c:/private/"};

    /** A phone with the system properties run.sh sets (on its home network, mcc 240, mnc 01). */
    static Phone home() {
        return without(null);
    }

    /** The same phone without one of those properties. */
    static Phone without(String key) {
        Phone phone = new Phone();
        for (int i = 0; i < PROPERTIES.length; i += 2) {
            if (!PROPERTIES[i].equals(key)) {
                phone.property(PROPERTIES[i], PROPERTIES[i + 1]);
            }
        }
        return phone;
    }

    static TransitionView screen() {
        return HomeController.getInstance().getCurrentScreen();
    }

    /** Waits until the program shows a screen of this class (and its keys reach it). */
    static void awaitScreen(Phone phone, Class<?> c, long millis) throws Exception {
        phone.await(c.getSimpleName(), millis, () -> c.isInstance(screen()) && screen().isEnabled()
                && phone.current() == GameEngine.getInstance().getCanvas() && GameEngine.getInstance().isActive());
    }

    /** Select on the focused field of the login form, the text into the phone's text box, OK. */
    static void typeInto(Phone phone, String text) throws Exception {
        phone.key(Phone.SELECT);
        phone.await("the text box", 3000, () -> phone.current() instanceof TextBox);
        ((TextBox) phone.current()).setString(""); // as the C key would delete what it holds
        phone.type(text);
        phone.command(Localizer.getString(127));
        awaitScreen(phone, LoginForm.class, 3000);
    }

    /** Fills in the login form shown now and presses its button. */
    static void logIn(Phone phone, String email, String password, boolean remember) throws Exception {
        awaitScreen(phone, LoginForm.class, 10000);
        typeInto(phone, email);
        phone.key(Phone.DOWN);
        typeInto(phone, password);
        phone.key(Phone.DOWN);
        if (remember) {
            phone.key(Phone.SELECT);
        }
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
    }

    /** The text of a message dialog (InputScreen). */
    static String message(TransitionView dialog) throws Exception {
        return (String) field(dialog, InputScreen.class, "title");
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the options menu (left soft key) on the home screen and picks option 7 (exit). */
    static ConnectionScreen openExitDialog(Phone phone) throws Exception {
        phone.key(Phone.SOFT_LEFT);
        MenuItemWidget exit = (MenuItemWidget) MainMenu.getInstance().findOption(7).value;
        for (int i = 0; i < 12 && !exit.isChecked(); i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        ConnectionScreen dialog = (ConnectionScreen) field(MainMenu.getInstance(), MainMenu.class, "feedMenu");
        phone.await("the exit dialog", 3000, () -> dialog.isActive() && dialog.isEnabled());
        return dialog;
    }
}
