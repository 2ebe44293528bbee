package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/**
 * Job 5: on a phone that says it roams, the first network use (at the start, before the login
 * form) asks first (string 92); yes goes on to the login form, no quits. On the home network nothing is asked (the other tests).
 */
public class RoamingTest {

    private static Phone roaming() {
        return Phones.home().property("com.sonyericsson.net.isonhomeplmn", "false")
                .property("com.sonyericsson.net.status", "Roaming")
                .property("com.sonyericsson.net.mcc", "238").property("com.sonyericsson.net.mnc", "02");
    }

    @Test
    public void yesGoesOn() throws Throwable {
        roaming().run(this, "yes");
    }

    public void yes(Phone phone) throws Exception {
        Phones.awaitScreen(phone, StatusScreen.class, 10000);
        assertEquals(Localizer.getString(92), Phones.field(Phones.screen(), ConfirmScreen.class, "messageText"));
        phone.saveScreen("prompt");
        phone.key(Phone.SELECT);
        // the login form, which had begun to slide in under the prompt, is drawn in its place
        Phones.awaitScreen(phone, LoginForm.class, 5000);
        phone.await("the login form in its place", 3000, () -> Phones.screen().getAbsoluteY() == 0);
        // and under the soft keys (and so under the prompt, had it still been up), as on any start
        assertTrue(Phones.screen().getOrder() < SoftkeysBar.getInstance().getOrder());
        phone.saveScreen("login");
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        assertTrue(phone.server().calls().contains("facebook.auth.login"));
        assertEquals(1, Settings.getInstance().getPageSize()); // the answer, kept for this run
    }

    @Test
    public void noQuits() throws Throwable {
        roaming().run(this, "no");
    }

    public void no(Phone phone) throws Exception {
        Phones.awaitScreen(phone, StatusScreen.class, 10000);
        phone.key(Phone.SOFT_RIGHT);
        phone.await("the program to end", 5000, phone::exited);
        assertTrue(phone.server().calls().isEmpty());
    }
}
