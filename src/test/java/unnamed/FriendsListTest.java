package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Job 10: the friends list (home tab 2), its search field and its two list modes. */
public class FriendsListTest {

    @Test
    public void friendsTabListsTheFriendsAndTheSearchFiltersThem() throws Throwable {
        Phones.home().run(this, "search");
    }

    public void search(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        phone.saveScreen("friends");
        // the untouched field shows its placeholder, which is no filter: every friend, by name
        assertEquals(list.defaultValue, list.currentText);
        assertEquals(Arrays.asList("Bob Jones", "Carla Diaz", "Fiona Walsh", "Hal Brooks"), Friends.rows(list.container));
        assertTrue(list.container.getItem(0) instanceof StatusRow);
        // the field, then 5 (j): friends whose first or last name starts with j
        phone.key(Phone.DOWN);
        phone.key('5');
        phone.await("the filtered list", 5000, () -> Friends.rows(list.container).equals(Arrays.asList("Bob Jones")));
        phone.saveScreen("search-j");
    }

    @Test
    public void aSearchThatMatchesNobodyShowsTheEmptyList() throws Throwable {
        Phones.home().run(this, "noMatch");
    }

    public void noMatch(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        phone.key(Phone.DOWN);
        phone.key('6'); // m: no friend's name starts with it
        phone.await("the empty list", 5000, () -> "m".equals(list.currentText) && list.container != null
                && list.container.getItemCount() == 0 && list.isShowing());
        phone.saveScreen("no-match");
        // the C key deletes the letter: an empty field is no filter again
        phone.key(Phone.CLEAR);
        phone.await("every friend again", 5000, () -> Friends.rows(list.container).size() == 4);
        assertEquals("", list.currentText);
    }

    @Test
    public void theToggleListsFriendsByLastActivity() throws Throwable {
        Phones.home().run(this, "lastActivity");
    }

    public void lastActivity(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        phone.key(Phone.SELECT); // the toggle has the focus
        phone.await("the last-activity rows", 5000, () -> list.mode == 1 && list.container != null
                && list.container.getItemCount() == 4 && list.container.getItem(0) instanceof FriendListItem);
        phone.saveScreen("last-activity");
        // Hal updated his profile 30 minutes ago, Bob his status an hour ago, Carla hers 5 hours
        // ago, Fiona her profile 6 hours ago
        assertEquals(Arrays.asList("Hal Brooks", "Bob Jones", "Carla Diaz", "Fiona Walsh"), Friends.rows(list.container));
        phone.key(Phone.SELECT);
        phone.await("the name order again", 5000, () -> list.mode == 0
                && Friends.rows(list.container).equals(Arrays.asList("Bob Jones", "Carla Diaz", "Fiona Walsh", "Hal Brooks")));
    }
}
