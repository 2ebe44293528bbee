package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/**
 * The start: on a phone with no stored session the program shows its first screen,
 * the login form, on the 240x320 screen, and Back (the right soft key) quits it.
 */
public class StartTest {

    @Test
    public void backOnTheFirstScreenQuits() throws Throwable {
        Phones.home().run(this, "backOnFirstScreen");
    }

    public void backOnFirstScreen(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        assertEquals(240, LayoutItem.ALIGN_LEFT);
        assertEquals(320, LayoutItem.ALIGN_RIGHT);
        phone.saveScreen("first");
        phone.key(Phone.SOFT_RIGHT);
        phone.await("the program to end", 5000, phone::exited);
        assertTrue(phone.emulatorErrors().toString(), phone.emulatorErrors().isEmpty());
    }
}
