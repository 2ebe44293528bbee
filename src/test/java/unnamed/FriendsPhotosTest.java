package unnamed;

import harness.Phone;
import org.junit.Test;

public class FriendsPhotosTest {

    @Test
    public void explore() throws Throwable {
        Phones.home().run(this, "explore");
    }

    public void explore(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        for (int i = 0; i < 3; i++) { phone.key(Phone.RIGHT); phone.sleep(300); }
        phone.sleep(4000);
        phone.saveScreen("f0");
        phone.key(Phone.SELECT); phone.sleep(4000);
        phone.saveScreen("f1");
        phone.key(Phone.DOWN); phone.sleep(1000);
        phone.saveScreen("f2");
        phone.key(Phone.DOWN); phone.sleep(1000);
        phone.saveScreen("f3");
        phone.key(Phone.SELECT); phone.sleep(3000);
        phone.saveScreen("f4");
        System.out.println("SCR " + Phones.screen());
        phone.key(Phone.SOFT_RIGHT); phone.sleep(2000);
        phone.saveScreen("f5");
        phone.key(Phone.UP); phone.sleep(1000);
        phone.key(Phone.SELECT); phone.sleep(3000);
        phone.saveScreen("f6");
        System.out.println("CALLS " + phone.server().calls());
    }
}
