package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/**
 * Job 4: Back on the root screen (the home screen) puts the program in the background
 * (AppMidlet.showStart: Display.setCurrent(null), which MicroEmulator ignores) and it keeps
 * running. After a fatal start error (a phone without com.sonyericsson.net.rat: string 29) the
 * same Back quits instead.
 */
public class MinimizeTest {

    @Test
    public void backOnHomeKeepsTheProgramRunning() throws Throwable {
        Phones.home().run(this, "backOnHome");
    }

    public void backOnHome(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        TransitionView home = Phones.screen();
        phone.key(Phone.SOFT_RIGHT);
        phone.sleep(1500);
        assertFalse(phone.exited());
        assertTrue(Api.getInstance().isConnected());
        assertEquals(home, Phones.screen());
        phone.key(Phone.SOFT_LEFT); // still there when brought back: its options menu opens
        phone.await("the options menu", 3000, () -> MainMenu.getInstance().isActive());
    }

    @Test
    public void backAfterAFatalStartErrorQuits() throws Throwable {
        Phones.without("com.sonyericsson.net.rat").run(this, "unsupportedPhone");
    }

    public void unsupportedPhone(Phone phone) throws Exception {
        Phones.awaitScreen(phone, InputScreen.class, 10000);
        assertEquals(Localizer.getString(29), Phones.message(Phones.screen()));
        phone.key(Phone.SOFT_RIGHT);
        phone.await("the program to end", 5000, phone::exited);
    }
}
