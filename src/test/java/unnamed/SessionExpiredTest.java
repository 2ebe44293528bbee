package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;
import standin.Store;

/**
 * Job 6: a stored session the server no longer knows (its answers carry error 102) shows
 * "session expired" (string 26) once, however many requests fail.
 */
public class SessionExpiredTest {

    @Test
    public void expiredSessionShowsTheNoticeOnce() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "storeAnExpiredSession");
        phone.run(this, "start");
    }

    public void storeAnExpiredSession(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        Settings s = Settings.getInstance();
        s.setUserId("1001");
        s.setSessionKey("0000000000-1001");
        s.setSecret(Store.secret("1001"));
        s.setSoundEnabled(false); // not logged out
    }

    public void start(Phone phone) throws Exception {
        Phones.awaitScreen(phone, InputScreen.class, 15000);
        assertEquals(Localizer.getString(26), Phones.message(Phones.screen()));
        phone.saveScreen("notice");
        phone.sleep(3000); // the other requests fail too
        phone.key(Phone.SOFT_RIGHT);
        phone.sleep(2000);
        assertEquals(false, Phones.screen() instanceof InputScreen);
    }
}
