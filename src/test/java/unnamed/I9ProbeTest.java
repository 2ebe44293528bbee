package unnamed;

import harness.Phone;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

public class I9ProbeTest {
    @Test
    public void probe() throws Throwable {
        Phones.home().run(this, "go");
    }

    public void go(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.sleep(3000);
        phone.key(Phone.RIGHT);
        phone.sleep(1000);
        phone.key(Phone.RIGHT);
        phone.sleep(2000);
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.await("profile", 5000, () -> Phones.screen() instanceof UserMenuScreen);
        phone.sleep(2000);
        phone.key(Phone.RIGHT);
        phone.sleep(3000);
        phone.key(Phone.DOWN); phone.sleep(500);
        phone.saveScreen("p1");
        phone.key(Phone.SELECT); phone.sleep(1500);
        phone.saveScreen("p2");
        phone.key(Phone.SELECT); phone.sleep(1500);
        phone.saveScreen("p3");
        phone.key(Phone.DOWN); phone.sleep(500);
        phone.key(Phone.SELECT); phone.sleep(1500);
        phone.keys('8', '2', '4'); phone.sleep(1500);
        phone.key(Phone.DOWN);
        phone.keys('5', '2', '6'); phone.sleep(1500);
        phone.saveScreen("c1");
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT); phone.sleep(2000);
        phone.saveScreen("c2");
        System.out.println("SCREEN " + Phones.screen());
        System.out.println("INBOX " + phone.server().state().inbox("1002").get(0).subject + "|" + phone.server().state().inbox("1002").get(0).messages.get(0).body);
        phone.key(Phone.RIGHT); phone.sleep(800);
        phone.key(Phone.RIGHT); phone.sleep(800);
        phone.key(Phone.RIGHT); phone.sleep(2000);
        phone.saveScreen("c3");
        phone.key(Phone.DOWN); phone.sleep(500);
        phone.key(Phone.SELECT); phone.sleep(1500);
        phone.saveScreen("c4");
        phone.key(Phone.SELECT); phone.sleep(1500);
        phone.saveScreen("c5");
        System.out.println("PLATFORM " + phone.platformRequests() + " exited=" + phone.exited());
        System.out.println("CALLS " + phone.server().calls());
    }
}
