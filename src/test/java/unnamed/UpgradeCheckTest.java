package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import harness.Phone;
import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/**
 * Job 47: the upgrade check. After the login UpgradeChecker asks the JAD's
 * Facebook-Upgrade-Base-URL (default on the stand-in's upgrade host) once for the program and
 * once for each companion application installed; a 302 to an https .jad or .jar is an upgrade.
 * Then the prompt (string 182) shows when the program comes back to the front, and Yes stops the
 * companions and hands each install to the phone's application manager (com.sonyericsson.ams).
 * An answer that is no redirect to an https .jad or .jar is no upgrade and shows nothing.
 */
public class UpgradeCheckTest {

    private static Phone phone() {
        return Phones.home().property("ams.applications", HomescreenCommandsTest.HOMESCREEN + "*");
    }

    @Test
    public void upgradePromptsOnReturnAndYesInstalls() throws Throwable {
        phone().run(this, "upgrade");
    }

    public void upgrade(Phone phone) throws Exception {
        phone.server().setUpgradeAvailable(true);
        logInAndAwaitTheCheck(phone);
        assertTrue(Phones.screen() instanceof NotificationBadge); // nothing shown yet
        backToTheFront(phone);
        Phones.awaitScreen(phone, ConfirmScreen.class, 5000);
        assertEquals(Localizer.getString(182), Phones.field(Phones.screen(), ConfirmScreen.class, "messageText"));
        phone.saveScreen("prompt");
        phone.key(Phone.SELECT); // Yes
        ApplicationManager ams = ApplicationManager.getApplicationManager();
        phone.await("the installs", 5000, () -> ams.installRequests.size() == 2);
        assertEquals(Arrays.asList("https://m.vendor.example/facebook2/homescreen.jad", "https://m.vendor.example/facebook2/main.jad"),
                ams.installRequests);
        assertEquals(Application.STOPPED, ams.getApplication(HomescreenCommandsTest.HOMESCREEN, "").getStatus());
    }

    @Test
    public void noRedirectIsNoUpgrade() throws Throwable {
        phone().run(this, "noUpgrade");
    }

    public void noUpgrade(Phone phone) throws Exception {
        logInAndAwaitTheCheck(phone);
        TransitionView home = Phones.screen();
        backToTheFront(phone);
        phone.sleep(2000);
        assertSame(home, Phones.screen());
        assertTrue(ApplicationManager.getApplicationManager().installRequests.isEmpty());
    }

    @Test
    public void aRedirectToAPlainHttpJadIsNoUpgrade() throws Throwable {
        phone().run(this, "plainHttp");
    }

    public void plainHttp(Phone phone) throws Exception {
        phone.server().setUpgradeAvailable(true);
        phone.server().setUpgradeScheme("http");
        noUpgrade(phone);
    }

    private static void logInAndAwaitTheCheck(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        UpgradeChecker checker = UpgradeChecker.getInstance();
        phone.await("the upgrade check", 10000, () -> Phones.field(checker, UpgradeChecker.class, "mainUpgradeUrl") != null
                && Phones.field(checker, UpgradeChecker.class, "listener") == null);
    }

    /** Another application takes the screen, then the program is brought back to the front. */
    private static void backToTheFront(Phone phone) throws Exception {
        Display.getDisplay(AppMidlet.instance).setCurrent(new Form("other"));
        phone.await("the program in the background", 3000, () -> !GameEngine.getInstance().isActive());
        AppMidlet.instance.showRoot();
    }
}
