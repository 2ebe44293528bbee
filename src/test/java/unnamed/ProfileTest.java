package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/**
 * Job 23, another user's profile (UserMenuScreen, friends.areFriends; tabs Wall, Info, Photos,
 * Call), and job 24, a user's info (ProfileScreen, users.getContactInfo and users.getInfo).
 */
public class ProfileTest {

    @Test
    public void aFriendRowOpensTheProfileAndItsInfo() throws Throwable {
        Phones.home().run(this, "friend");
    }

    public void friend(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        UserMenuScreen profile = Friends.openProfile(phone, list, 0);
        assertEquals("1002", profile.title);
        assertTrue(profile.loaded); // Bob and Ann are friends
        assertTrue(phone.server().calls().contains("facebook.friends.areFriends"));
        assertTrue(profile.children2.getContentById(0) instanceof AccountSetupScreen);
        assertTrue(profile.children2.getContentById(2) instanceof NewsFeedPage);
        assertTrue(profile.children2.getContentById(3) instanceof UserProfileScreen2);
        ProfileScreen info = Friends.openInfo(phone, profile);
        phone.saveScreen("info");
        assertTrue(info.container.getItem(0) instanceof MessageCard);
        // what Bob's profile holds; his empty fields (phone, political views, interested in) are left out
        assertEquals(Arrays.asList("MessageCard", "Poke", "Send message", "Email bob@example.com",
                "Mobile +1 555 0202", "Address 4 Oak Road", "City Springfield", "Zip code 12346",
                "Looking for Friendship", "Relationship status Single", "Birthday March 14, 1978",
                "Work Librarian", "Affiliations Springfield University"), Friends.rows(info.container));
    }

    @Test
    public void aNonFriendsProfileOffersToAddAFriendAndShowsNoContactInfo() throws Throwable {
        Phones.home().run(this, "nonFriend");
    }

    public void nonFriend(Phone phone) throws Exception {
        // Gina sent Ann a friend request: the notifications tab puts her name in the cache
        Friends.showTab(phone, Friends.logIn(phone).children2, 4);
        phone.await("Gina's name", 10000, () -> Api.getInstance().getCache().getRecord("1007", false) != null);
        // what a story's, a comment's or a notification's author link does (FeedEntry, CommentView, CommentItem)
        HomeController.getInstance().openPage("1007", false);
        UserMenuScreen profile = Friends.awaitProfile(phone);
        assertFalse(profile.loaded);
        ProfileScreen info = Friends.openInfo(phone, profile);
        phone.saveScreen("info");
        assertEquals(Arrays.asList("MessageCard", "Add as friend", "Send message"), Friends.rows(info.container));
        // the Wall and Photos tabs open
        Friends.showTab(phone, profile.children2, 2);
        assertTrue(((LayoutItem) profile.children2.getContentById(2)).isVisibleInTree());
        Friends.showTab(phone, profile.children2, 0);
        assertTrue(((LayoutItem) profile.children2.getContentById(0)).isVisibleInTree());
    }
}
