package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/**
 * Job 3: exit from the options menu (option 7). "Remember me" on keeps the session for the next
 * start, off wipes it so that the next start asks to log in; Back on the dialog only closes it.
 * The autostart entry is removed on exit (job 35).
 */
public class ExitTest {

    @Test
    public void exitRememberingKeepsTheSession() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "exitRemembering");
        phone.run(this, "startsConnected");
    }

    public void exitRemembering(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        ConnectionScreen dialog = Phones.openExitDialog(phone);
        assertFalse(dialog.connected); // nothing stored yet
        phone.key(Phone.SOFT_RIGHT); // Back: the dialog closes, the program stays
        phone.await("the dialog to close", 3000, () -> !dialog.isActive());
        assertFalse(phone.exited());
        ConnectionScreen again = Phones.openExitDialog(phone);
        phone.key(Phone.SELECT);
        assertTrue(again.connected);
        phone.saveScreen("exit-dialog");
        phone.key(Phone.SOFT_LEFT);
        phone.await("the program to end", 5000, phone::exited);
        assertEquals("1001", Settings.getInstance().getUserId());
        assertTrue(phone.pushCalls().contains("unregister autostart://:"));
    }

    public void startsConnected(Phone phone) throws Exception {
        phone.await("the splash", 5000, () -> Phones.screen() instanceof LoginScreen2);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        assertFalse(phone.server().calls().contains("facebook.auth.login"));
    }

    @Test
    public void exitForgettingAsksToLogInNextTime() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "exitForgetting");
        phone.run(this, "asksToLogIn");
    }

    public void exitForgetting(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", true);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.await("the autostart entry", 5000, () -> !phone.pushConnections().isEmpty());
        ConnectionScreen dialog = Phones.openExitDialog(phone);
        assertTrue(dialog.connected); // the remembered session
        phone.key(Phone.SELECT);
        assertFalse(dialog.connected);
        phone.key(Phone.SOFT_LEFT);
        phone.await("the program to end", 5000, phone::exited);
        assertEquals("", Settings.getInstance().getUserId());
        assertEquals("", Settings.getInstance().getSessionKey());
        assertTrue(phone.pushConnections().isEmpty());
    }

    public void asksToLogIn(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        phone.saveScreen("login-form");
        assertTrue(phone.server().calls().isEmpty());
    }
}
