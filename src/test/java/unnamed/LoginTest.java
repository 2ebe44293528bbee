/*
 * Drives the login form through the phone harness: correct credentials reach the home screen with
 * its tabs, and a wrong password shows an error whose Back returns to the filled form for a retry.
 * Each test method is run by name through Phones.home().run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Collections;
import org.junit.Test;

/** Job 2: log in with e-mail and password on the login form; a wrong password, then a retry. */
public class LoginTest {

    @Test
    public void logInShowsHomeWithItsTabs() throws Throwable {
        Phones.home().run(this, "logIn");
    }

    public void logIn(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.saveScreen("home");
        // The home screen's tab bar holds six items.
        assertEquals(6, ((NotificationBadge) Phones.screen()).children2.getItemCount());
        assertEquals("1001", Api.getInstance().getUserId());
        assertTrue(phone.server().calls().contains("facebook.auth.login"));
        assertEquals("ann@example.com", Settings.getInstance().getDeviceId());
        assertEquals("", Settings.getInstance().getUserId()); // not remembered
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAllowsARetry() throws Throwable {
        Phones.home().run(this, "wrongPassword");
    }

    public void wrongPassword(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann124", false);
        Phones.awaitScreen(phone, InputScreen.class, 10000);
        assertEquals(Localizer.getString(46), Phones.message(Phones.screen()));
        phone.saveScreen("error");
        // Soft right leaves the error screen for the form.
        phone.key(Phone.SOFT_RIGHT);
        Phones.awaitScreen(phone, LoginForm.class, 5000);
        // The rejected login leaves no connected session.
        assertFalse(Api.getInstance().isConnected());
        // the form as it was, the focus on its button: a new password
        phone.keys(Phone.UP, Phone.UP);
        // Two Ups put the focus on the password field; the two Downs after typing bring it back to
        // the button.
        Phones.typeInto(phone, "ann123");
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        // Two login calls, the rejected one and the retry, show the error screen started none of
        // its own.
        assertEquals(2, Collections.frequency(phone.server().calls(), "facebook.auth.login"));
    }
}
