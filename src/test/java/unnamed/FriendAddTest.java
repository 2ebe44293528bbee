package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Job 26: add a non-friend as a friend from the Info tab of his profile, after the confirm dialog; Cancel sends nothing. */
public class FriendAddTest {

    @Test
    public void addAfterTheConfirmDialog() throws Throwable {
        Phones.home().run(this, "add");
    }

    public void add(Phone phone) throws Exception {
        openAddDialog(phone);
        phone.saveScreen("dialog");
        phone.key(Phone.SELECT);
        Friends.awaitNoDialog(phone);
        // Dev had asked Ann to be his friend: her add makes them friends
        phone.await("the friendship", 5000, () -> phone.server().state().friends("1001", "1004"));
        assertFalse(phone.server().state().friendRequestsTo("1001").contains("1004"));
    }

    @Test
    public void cancelSendsNothing() throws Throwable {
        Phones.home().run(this, "cancel");
    }

    public void cancel(Phone phone) throws Exception {
        openAddDialog(phone);
        phone.key(Phone.SOFT_RIGHT);
        Friends.awaitNoDialog(phone);
        phone.sleep(1500);
        assertFalse(phone.server().calls().contains("facebook.friends.add"));
        assertFalse(phone.server().state().friends("1001", "1004"));
    }

    /** Dev's profile (a non-friend), Info tab, Down to "Add as friend", Select: the confirm dialog. */
    private static void openAddDialog(Phone phone) throws Exception {
        // Dev's friend request puts his name in the cache when the notifications tab shows
        Friends.showTab(phone, Friends.logIn(phone).children2, 4);
        phone.await("Dev's name", 10000, () -> Api.getInstance().getCache().getRecord("1004", false) != null);
        HomeController.getInstance().openPage("1004", false);
        UserMenuScreen profile = Friends.awaitProfile(phone);
        ProfileScreen info = Friends.openInfo(phone, profile);
        assertEquals("Add as friend", Friends.text(info.container.getItem(1)));
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
        OptionDialog dialog = Friends.awaitDialog(phone);
        assertTrue(dialog instanceof MenuActionHandler);
        assertEquals(Arrays.asList("Add as friend"), Friends.rows(dialog));
    }
}
