package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import standin.Store;

/**
 * Job 44: the count on the home screen's notifications tab (NotificationBadge) of what waits
 * for the user (FbGetNotificationCountRequest, notifications.get: unread messages count once,
 * then each poke, friend request, group and event invite), asked for after the login and again
 * on the homescreen's refresh_notifications command (which also marks the notifications tab for
 * reload), put off while the program is paused, and shown in two digits up to 99.
 */
public class NotificationBadgeTest {

    @Test
    public void job44TheCountAndItsRefresh() throws Throwable {
        Phones.home().run(this, "count");
    }

    public void count(Phone phone) throws Exception {
        NotificationBadge home = logIn(phone);
        // messages, pokes from Gina and Carla, 2 friend requests, 2 group and 2 event invites
        phone.await("the count 9", 5000, () -> home.currentCount == 9);
        assertDigits(phone, home, "9", null);
        phone.saveScreen("count");
        for (int i = 1; i <= 4; i++) { // the notifications tab stays open
            int tabId = i;
            phone.key(Phone.RIGHT);
            phone.await("tab " + tabId, 3000, () -> home.children2.getSelectedId() == tabId);
            phone.sleep(1000);
        }
        phone.await("9 rows", 5000, () -> rows(home) == 9);
        phone.server().call("method", "facebook.pokes.poke", "session_key", Store.sessionKey("1004"), "uid", "1001");
        HomescreenCommandsTest.command("refresh_notifications");
        phone.await("the count 10", 5000, () -> home.currentCount == 10);
        assertDigits(phone, home, "0", "1");
        phone.await("Dev's poke in the tab", 5000, () -> rows(home) == 10);
    }

    private static int rows(NotificationBadge home) {
        ScrollableListView list = home.photosTab.container; // a new one while the page rebuilds
        return list == null ? -1 : list.getItemCount();
    }

    @Test
    public void aRefreshWhilePausedWaitsForTheReturn() throws Throwable {
        Phones.home().run(this, "paused");
    }

    public void paused(Phone phone) throws Exception {
        NotificationBadge home = logIn(phone);
        phone.await("the count 9", 5000, () -> home.currentCount == 9);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet());
        access.pauseApp();
        phone.server().call("method", "facebook.pokes.poke", "session_key", Store.sessionKey("1004"), "uid", "1001");
        int counts = Collections.frequency(phone.server().calls(), "facebook.notifications.get");
        HomescreenCommandsTest.command("refresh_notifications");
        phone.sleep(2000);
        assertEquals(counts, Collections.frequency(phone.server().calls(), "facebook.notifications.get"));
        assertEquals(9, home.currentCount);
        access.startApp();
        phone.await("the count 10", 5000, () -> home.currentCount == 10);
    }

    @Test
    public void aCountAbove99Shows99() throws Throwable {
        Phones.home().run(this, "many");
    }

    @SuppressWarnings("unchecked")
    public void many(Phone phone) throws Exception {
        Map<Long, Store.Group> groups = (Map<Long, Store.Group>) Phones.field(phone.server().state(), Store.class, "groups");
        for (long gid = 900; gid < 1015; gid++) {
            Store.Group g = new Store.Group();
            g.gid = gid;
            g.name = "Group " + gid;
            g.invited.add("1001");
            groups.put(gid, g);
        }
        NotificationBadge home = logIn(phone);
        phone.await("the count", 5000, () -> home.currentCount == 9 + 115);
        assertDigits(phone, home, "9", "9");
        phone.saveScreen("many");
    }

    private static NotificationBadge logIn(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        return (NotificationBadge) Phones.screen();
    }

    /** Waits until the badge shows these digit images: units and tens (null: no tens digit). */
    private static void assertDigits(Phone phone, NotificationBadge home, String units, String tens) throws Exception {
        phone.await("the digits " + tens + units, 3000, () -> (Integer) Phones.field(home, NotificationBadge.class, "digitMode") == (tens == null ? 1 : 2)
                && Arrays.equals(pixels(Image.createImage("/" + units + ".png")), pixels(digit(home, "unitsDigitImage")))
                && (tens == null || Arrays.equals(pixels(Image.createImage("/" + tens + ".png")), pixels(digit(home, "tensDigitImage")))));
    }

    private static Image digit(NotificationBadge home, String field) throws Exception {
        return ((AnimatedImage) Phones.field(home, NotificationBadge.class, field)).currentFrame2();
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }
}
