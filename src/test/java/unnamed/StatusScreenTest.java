/*
 * Tests a user's status screen (CommentsScreen), which openStatus reaches from a profile by
 * pressing Up to the profile bar and then Select. openStatus waits until the screen's list shows
 * at least one comment bubble. friend comments on Carla's status, checks the comment on post 79 on
 * the server, and likes it with the left soft key. own opens Ann's own profile, replaces her
 * status with typed text, and then clears it by sending the now empty box. Two users.setStatus
 * calls are expected in all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;
import standin.Store;

/** Job 29: a user's status screen (CommentsScreen): comment on it and like it; update or clear the own. */
public class StatusScreenTest {

    /** Up from the profile's tab page to its profile bar, then Select: the user's status screen. */
    static CommentsScreen openStatus(Phone phone) throws Exception {
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        phone.sleep(500);
        phone.key(Phone.UP);
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, CommentsScreen.class, 5000);
        CommentsScreen screen = (CommentsScreen) Phones.screen();
        // The status itself is the first bubble, and the list may still be null while the screen
        // loads.
        phone.await("the status", 5000, () -> list(screen) != null && !Stories.bubbles(list(screen)).isEmpty());
        return screen;
    }

    static ScrollableListView list(CommentsScreen s) throws Exception {
        // The list lives in the private field activeLoader, which can be null or replaced, so each
        // await calls list(screen) again instead of keeping one list.
        return (ScrollableListView) Phones.field(s, CommentsScreen.class, "activeLoader");
    }

    @Test
    public void commentOnAFriendsStatusAndLikeIt() throws Throwable {
        Phones.home().run(this, "friend");
    }

    public void friend(Phone phone) throws Exception {
        NotificationBadge home = Stories.home(phone);
        // Row 1 of Ann's friends tab is Carla, user 1003.
        UserMenuScreen carla = Friends.openProfile(phone, Friends.openFriendsTab(phone, home), 1);
        assertEquals("1003", carla.title);
        CommentsScreen screen = openStatus(phone);
        assertEquals("just finished a long run", Stories.bubbles(list(screen)).get(0));
        // In comment boxes the 0 key types a space.
        Stories.multitap(phone, "well done", '0');
        phone.key(Phone.SELECT);
        // Bubbles read "name: text"; Ann Lee is the logged-in user 1001.
        phone.await("the comment", 10000, () -> list(screen) != null
                && Stories.bubbles(list(screen)).contains("Ann Lee: well done"));
        // Post 79 is Carla's status; the new comment is its first.
        Store.Post status = phone.server().state().postById(79);
        assertEquals("well done", status.comments.get(0).text);
        phone.key(Phone.SOFT_LEFT); // Like
        phone.await("the like", 5000, () -> status.likes.contains("1001"));
        phone.saveScreen("liked");
    }

    @Test
    public void ownStatusIsUpdatedThenClearedWithAnEmptyBox() throws Throwable {
        Phones.home().run(this, "own");
    }

    public void own(Phone phone) throws Exception {
        Stories.home(phone);
        HomescreenCommandsTest.command("show_friend_profile", "1001"); // the own profile
        UserMenuScreen me = Friends.awaitProfile(phone);
        Friends.openInfo(phone, me);
        CommentsScreen screen = openStatus(phone);
        // The own status bubble carries Ann's name as a prefix, which is stripped before
        // comparing.
        assertEquals("is at home with a cup of tea", Stories.bubbles(list(screen)).get(0).replace("Ann Lee: ", ""));
        Stories.multitap(phone, "busy", '0');
        phone.key(Phone.SELECT);
        phone.await("the new status", 10000, () -> phone.server().state().statusText("1001").equals("busy"));
        phone.await("the new status shown", 10000, () -> list(screen) != null
                && Stories.bubbles(list(screen)).get(0).endsWith("busy"));
        phone.saveScreen("updated");
        // The box is empty after sending, so a second Select sends an empty status, which clears
        // it.
        phone.key(Phone.SELECT); // an empty box clears the own status
        phone.await("the status cleared", 10000, () -> phone.server().state().statusText("1001").isEmpty());
        // One call set "busy" and the other cleared it.
        assertEquals(2, Stories.calls(phone, "users.setStatus"));
    }
}
