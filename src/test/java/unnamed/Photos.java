package unnamed;

import harness.Phone;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

/** Helpers for the photo and video job tests. */
final class Photos {

    private Photos() {
    }

    /** Logs Ann in and opens home tab 3 (her albums); waits until its three album rows are in. */
    static NewsFeedPage openAlbumsTab(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        toTab(phone, ((NotificationBadge) Phones.screen()).children2, 3);
        NewsFeedPage page = ((NotificationBadge) Phones.screen()).friendTab;
        phone.await("Ann's albums", 10000, () -> rows(page.container, InviteDialog.class).size() == 3);
        return page;
    }

    /** Logs Ann in and opens the Photos tab of a friend: Down pressed this often on her friends tab (3 Carla, 4 Fiona). */
    static NewsFeedPage openFriendsPhotosTab(Phone phone, int row, String uid) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        toTab(phone, ((NotificationBadge) Phones.screen()).children2, 2); // search field, Bob, Carla, Fiona
        phone.await("the friends", 10000, () -> ((NotificationBadge) Phones.screen()).streamTab.container.getItemCount() > 3);
        for (int i = 0; i < row; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        UserMenuScreen profile = (UserMenuScreen) Phones.screen();
        org.junit.Assert.assertEquals(uid, profile.title);
        toTab(phone, profile.children2, 2);
        return (NewsFeedPage) profile.children2.getContentById(2);
    }

    /** Presses Right until the tab bar shows this tab (a key pressed while a tab slides in is dropped). */
    static void toTab(Phone phone, FocusableItemList tabs, int id) throws Exception {
        for (int i = 0; i < 20 && tabs.getSelectedId() != id; i++) {
            phone.key(Phone.RIGHT);
            phone.waitUntil(1000, () -> tabs.getSelectedId() == id);
        }
    }

    /** The rows of a list that are of this class, in order. */
    static <T> List<T> rows(ScrollableListView list, Class<T> c) {
        List<T> rows = new ArrayList<T>();
        for (int i = 0; list != null && i < list.getItemCount(); i++) {
            if (c.isInstance(list.getItem(i))) {
                rows.add(c.cast(list.getItem(i)));
            }
        }
        return rows;
    }

    static Album album(InviteDialog row) throws Exception {
        return (Album) Phones.field(row, InviteDialog.class, "item");
    }

    /** The text of an empty list's message row, or null. */
    static String message(ScrollableListView list) {
        List<UrlLink> rows = rows(list, UrlLink.class);
        return rows.size() == 1 && list.getItemCount() == 1 ? rows.get(0).content.getText() : null;
    }

    /** The photo viewer's title ("Photo 2 of 3"). */
    static String viewerTitle(AlbumPhotoScreen viewer) throws Exception {
        Object bar = Phones.field(viewer, AlbumPhotoScreen.class, "infoBar");
        return ((TextLabel) Phones.field(bar, AlbumNavigator.class, "titleLabel")).getText();
    }

    /** Types text in the program's own multi-tap editor (lower-case letters and spaces). */
    static void multiTap(Phone phone, String text) {
        String[] keys = {" ", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
        for (char ch : text.toCharArray()) {
            for (int k = 0; k < keys.length; k++) {
                int n = keys[k].indexOf(ch);
                if (n >= 0) {
                    for (int i = 0; i <= n; i++) {
                        phone.key('0' + k);
                    }
                    phone.sleep(1300); // the letter is taken
                }
            }
        }
    }

    /** Writes a file into the phone's file system (JSR-75), e.g. "c:/pictures/lake.jpg". */
    static void putFile(Phone phone, String path, byte[] data) throws Exception {
        File f = new File(phone.fsRoot(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** Hands the program an invocation, as the phone's registry does. */
    static void invoke(String url, String type, String... args) throws Exception {
        Invocation invocation = new Invocation(url, type, null, false, "open");
        invocation.setArgs(args);
        Registry.getServer("com.sonyericsson.fb.FbMIDlet").deliver(invocation);
    }
}
