/*
 * Tests for writing on a friend's wall through ThreadScreen, each run on an emulated phone as the
 * named public method. openWallToWall goes from the home screen through the friends tab to Bob's
 * profile, waits for the Wall tab's button to be ready, and opens the wall-to-wall thread. The
 * checks then compare the screen's bubbles with what the server stores for wall "1002". The screen
 * shows posts oldest first, while the server's wall list has the newest post at index 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;
import standin.Store;

/** Job 28: write on a friend's wall (ThreadScreen: wall.get both ways, wall.post). */
public class WallPostTest {

    /**
     * Opens the first friend's profile, whose title must be "1002", and waits until the wall
     * page's actionButton exists and is checked. Only then does Select open the thread. The wait
     * for at least two bubbles ensures the fetched posts are shown before the caller asserts on
     * them.
     */
    static ThreadScreen openWallToWall(Phone phone) throws Exception {
        NotificationBadge home = Stories.home(phone);
        UserMenuScreen bob = Friends.openProfile(phone, Friends.openFriendsTab(phone, home), 0);
        assertEquals("1002", bob.title);
        // Content id 0 of the profile is the wall page that holds the wall-to-wall button.
        AccountSetupScreen wall = (AccountSetupScreen) bob.children2.getContentById(0);
        phone.await("the wall-to-wall button", 5000, () -> Phones.field(wall, AccountSetupScreen.class, "actionButton") != null
                && ((MenuButton) Phones.field(wall, AccountSetupScreen.class, "actionButton")).isChecked());
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        phone.sleep(500);
        phone.saveScreen("wall");
        phone.key(Phone.SELECT); // the Wall tab's button "Wall-to-wall"
        Phones.awaitScreen(phone, ThreadScreen.class, 5000);
        ThreadScreen screen = (ThreadScreen) Phones.screen();
        phone.await("the wall posts", 5000, () -> list(screen) != null && Stories.bubbles(list(screen)).size() >= 2);
        return screen;
    }

    /**
     * Reads the private threadList field; it can be null until the list is built, so every caller
     * checks for null first.
     */
    static ScrollableListView list(ThreadScreen s) throws Exception {
        return (ScrollableListView) Phones.field(s, ThreadScreen.class, "threadList");
    }

    @Test
    public void postOnAFriendsWallIsSentAndShown() throws Throwable {
        Phones.home().run(this, "post");
    }

    public void post(Phone phone) throws Exception {
        ThreadScreen screen = openWallToWall(phone);
        // what each wrote on the other's wall, oldest first
        assertEquals(Arrays.asList("Bob Jones: Happy birthday, Ann!", "Ann Lee: Thanks for the book, I loved it."),
                Stories.bubbles(list(screen)));
        Stories.multitap(phone, "hi bob", '0');
        phone.key(Phone.SELECT);
        phone.await("the new post", 10000, () -> list(screen) != null
                && Stories.bubbles(list(screen)).contains("Ann Lee: hi bob"));
        phone.saveScreen("posted");
        // Index 0 of the server's wall list is the newest post, the one just sent.
        Store.Post newest = phone.server().state().wall("1002").get(0);
        assertEquals("1001", newest.actor);
        assertEquals("hi bob", newest.message);
    }

    @Test
    public void wallShownAgainWhileLoadingListsEachPostOnce() throws Throwable {
        Phones.home().run(this, "shownAgain");
    }

    public void shownAgain(Phone phone) throws Exception {
        NotificationBadge home = Stories.home(phone);
        UserMenuScreen bob = Friends.openProfile(phone, Friends.openFriendsTab(phone, home), 0);
        AccountSetupScreen wall = (AccountSetupScreen) bob.children2.getContentById(0);
        phone.await("the wall-to-wall button", 5000, () -> Phones.field(wall, AccountSetupScreen.class, "actionButton") != null
                && ((MenuButton) Phones.field(wall, AccountSetupScreen.class, "actionButton")).isChecked());
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        phone.sleep(500);
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, ThreadScreen.class, 5000);
        ThreadScreen screen = (ThreadScreen) Phones.screen();
        // left and shown again while wall.get is still on its way: a second fetch starts
        screen.setVisible4(false);
        screen.setVisible4(true);
        phone.await("the wall posts", 5000, () -> list(screen) != null && Stories.bubbles(list(screen)).size() >= 2);
        // The pause lets the second answer arrive too, so the exact two-item list proves that no
        // post was added twice.
        phone.sleep(1500);
        assertEquals(Arrays.asList("Bob Jones: Happy birthday, Ann!", "Ann Lee: Thanks for the book, I loved it."),
                Stories.bubbles(list(screen)));
    }

    @Test
    public void emptyPostIsNotSent() throws Throwable {
        Phones.home().run(this, "empty");
    }

    public void empty(Phone phone) throws Exception {
        openWallToWall(phone);
        phone.key(Phone.SELECT); // the box untouched
        // The pause gives a send time to happen, so zero wall.post calls means an empty box sends
        // nothing.
        phone.sleep(1500);
        assertEquals(0, Stories.calls(phone, "wall.post"));
        // With nothing sent, the thread screen must stay in front.
        assertTrue(Phones.screen() instanceof ThreadScreen);
    }
}
