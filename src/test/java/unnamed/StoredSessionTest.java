package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;
import standin.Store;

/**
 * Job 1 and "remember me" (job 2), with job 35: a remembered login stores the session and
 * registers the autostart entry; the next start connects with the stored session, no login.
 * A stored session is kept for its SIM only: with another SIM the next start asks to log in.
 */
public class StoredSessionTest {

    @Test
    public void rememberedLoginStartsConnectedNextTime() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "rememberedLogin");
        phone.run(this, "nextStart");
    }

    @Test
    public void anotherSimDropsTheStoredSession() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "rememberedLogin");
        phone.property("com.sonyericsson.sim.subscribernumber", "+46701234567").run(this, "otherSim");
    }

    public void otherSim(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        assertEquals("", Settings.getInstance().getSessionKey());
        assertTrue(phone.server().calls().isEmpty());
    }

    public void rememberedLogin(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", true);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        assertEquals("1001", Settings.getInstance().getUserId());
        assertEquals(Store.sessionKey("1001"), Settings.getInstance().getSessionKey());
        assertEquals(Store.secret("1001"), Settings.getInstance().getSecret());
        phone.await("the autostart entry", 5000, () -> !phone.pushConnections().isEmpty());
        assertEquals(Arrays.asList("register autostart://: com.sonyericsson.fb.FbMIDlet *"), phone.pushCalls());
    }

    public void nextStart(Phone phone) throws Exception {
        phone.await("the splash", 5000, () -> Phones.screen() instanceof LoginScreen2);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.saveScreen("home");
        assertEquals("1001", Api.getInstance().getUserId());
        phone.await("the user fetched with the stored session", 5000, () -> phone.server().calls().contains("facebook.fql.query"));
        assertFalse(phone.server().calls().contains("facebook.auth.login"));
    }
}
