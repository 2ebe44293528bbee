package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import harness.Phone;
import java.io.File;
import org.junit.Test;

/**
 * Job 34: messages to the homescreen application (HomescreenBridge.sendInvocation): logged_in
 * with the session, settings_updated, language_changed and mode_changed, sent only when that
 * application is installed and started and show-in-standby is on. The platform stand-in records
 * each invocation the program sends in the file named by content.outbox.
 */
public class HomescreenMessagesTest {

    /** Where the stand-in records what the program sends (one test runs at a time). */
    private static final String OUTBOX = new File(System.getProperty("java.io.tmpdir"), "homescreen-outbox.txt").getPath();

    private static Phone phone(boolean homescreen, boolean standby) throws Exception {
        new File(OUTBOX).delete();
        Phone phone = Phones.home().property("content.outbox", OUTBOX)
                .jad(HomescreenCommandsTest.jad("Facebook-Standby-Ticker-Enabled: " + (standby ? 1 : 0)));
        return homescreen ? phone.property("ams.applications", HomescreenCommandsTest.HOMESCREEN + "*") : phone;
    }

    @Test
    public void loginAndSettingsReachTheHomescreen() throws Throwable {
        phone(true, true).run(this, "messages");
    }

    public void messages(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        String[] loggedIn = message("logged_in").split("\t");
        assertEquals("uid=1001", loggedIn[4]);
        assertEquals("key=" + Api.getInstance().getSessionKey(), loggedIn[5]);
        assertEquals("secret=" + Api.getInstance().getSessionSecret(), loggedIn[6]);
        assertEquals("show_standby=true", loggedIn[loggedIn.length - 1]);
        phone.await("refresh_status (the own status shown)", 5000, () -> message("refresh_status") != null);
        OptionsMenuTest.choose(phone, OptionsMenuTest.openOption(phone, 1), 1); // update interval: 1 hour
        assertTrue(message("settings_updated").contains("\tupdate_schedule=3600\t"));
        OptionsMenuTest.choose(phone, OptionsMenuTest.openOption(phone, 8), 0); // basic mode
        assertTrue(message("mode_changed").endsWith("\tmode=true"));
        HomeController.getInstance().applySearch("en"); // as the language list does on a choice
        assertTrue(message("language_changed").endsWith("\tlanguage=en"));
        // on exit the homescreen application is stopped
        Application app = ApplicationManager.getApplicationManager().getApplication(HomescreenCommandsTest.HOMESCREEN, "");
        Phones.openExitDialog(phone);
        phone.key(Phone.SOFT_LEFT);
        phone.await("the program to end", 5000, phone::exited);
        assertEquals(Application.STOPPED, app.getStatus());
    }

    /** The last message with this action the program sent, or null. */
    private static String message(String action) throws Exception {
        String found = null;
        for (String line : HomescreenCommandsTest.sent(OUTBOX)) {
            if (line.startsWith(HomescreenCommandsTest.SCHEME + action + "\t")) {
                found = line;
            }
        }
        return found;
    }

    @Test
    public void nothingWithoutTheHomescreenApplication() throws Throwable {
        phone(false, true).run(this, "nothingSent");
    }

    @Test
    public void nothingWhenShowInStandbyIsOff() throws Throwable {
        phone(true, false).run(this, "nothingSent");
    }

    public void nothingSent(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        HomescreenCommandsTest.command("homescreen_toggler_started"); // the homescreen asks for the session
        OptionsMenuTest.choose(phone, OptionsMenuTest.openOption(phone, 1), 1);
        phone.sleep(1000);
        assertEquals(0, HomescreenCommandsTest.sent(OUTBOX).size());
    }

    @Test
    public void homescreenStartedLaterGetsTheSession() throws Throwable {
        phone(true, false).run(this, "standbyTurnedOn");
    }

    public void standbyTurnedOn(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        OptionsMenuTest.choose(phone, OptionsMenuTest.openOption(phone, 4), 0); // show in standby: on
        assertEquals(null, message("logged_in"));
        HomescreenCommandsTest.command("homescreen_toggler_started");
        phone.await("logged_in", 5000, () -> message("logged_in") != null);
        assertTrue(message("logged_in").contains("\tuid=1001\t"));
    }
}
