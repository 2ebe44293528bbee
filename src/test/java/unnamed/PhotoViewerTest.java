package unnamed;

import harness.Phone;
import org.junit.Test;

public class PhotoViewerTest {

    @Test
    public void explore() throws Throwable {
        Phones.home().run(this, "explore");
    }

    public void explore(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        for (int i = 0; i < 3; i++) { phone.key(Phone.RIGHT); phone.sleep(300); }
        phone.sleep(4000);
        phone.key(Phone.DOWN); phone.sleep(1000);
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, AlbumPhotoScreen.class, 5000);
        phone.sleep(2000);
        phone.saveScreen("v1");
        phone.key(Phone.RIGHT); phone.sleep(2000);
        phone.saveScreen("v2");
        phone.key(Phone.RIGHT); phone.sleep(2000);
        phone.saveScreen("v3");
        phone.key(Phone.RIGHT); phone.sleep(2000);
        phone.saveScreen("v4");
        phone.key(Phone.SELECT); phone.sleep(2000);
        phone.saveScreen("info");
        phone.key('4'); phone.key('4'); phone.sleep(1500); phone.key('4'); phone.key('4'); phone.key('4'); phone.sleep(1500);
        phone.saveScreen("typed");
        System.out.println("CUR " + phone.current());
        phone.key(Phone.SELECT); phone.sleep(3000);
        phone.saveScreen("sent");
        System.out.println("CALLS " + phone.server().calls());
    }
}
