/*
 * Checks that logging in fills the friend cache with each friend and with fields from both server
 * methods, and that the friends tab fetches the friends itself while the cache is still empty.
 * Each test names a method that takes a Phone, and Phones.home().run runs it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Job 43: the friend cache's sync after login (fql.query pages of friends, users.getContactInfo). */
public class FriendCacheTest {

    @Test
    public void theSyncFillsTheCacheWithTheFriendsAndTheirNumbers() throws Throwable {
        Phones.home().run(this, "sync");
    }

    public void sync(Phone phone) throws Exception {
        Friends.logIn(phone);
        RecordCache2 cache = Api.getInstance().getCache();
        // The names are read in the order the cache returns them, so the expected list must keep
        // that order, here alphabetical.
        User[] friends = cache.searchRecords(3, null);
        String[] names = new String[friends.length];
        for (int i = 0; i < friends.length; i++) {
            names[i] = friends[i].getName(false);
        }
        assertEquals(Arrays.asList("Bob Jones", "Carla Diaz", "Fiona Walsh", "Hal Brooks"), Arrays.asList(names));
        // Hal's phone and cell can only come from users.getContactInfo, and record 1002's status
        // message only from the fql pages, so one sync has to have used both.
        User hal = cache.getRecord("1008", false);
        assertEquals("+1 555 0800", hal.getPhone()); // from users.getContactInfo
        assertEquals("+1 555 0808", hal.getCell());
        assertEquals("is heading to the lake this weekend", cache.getRecord("1002", false).source.getMessage()); // from fql
        assertTrue(phone.server().calls().contains("facebook.users.getContactInfo"));
    }

    @Test
    public void beforeTheFirstSyncTheFriendsTabFetchesTheFriendsItself() throws Throwable {
        Phones.home().run(this, "neverSynced");
    }

    public void neverSynced(Phone phone) throws Exception {
        NotificationBadge home = Friends.logIn(phone);
        FriendCache.getInstance().stopThread(); // as before the first sync: no friends, time 0
        assertNull(Api.getInstance().getCache().getRecord("1002", false));
        // The call count before the tab opens: only the calls after it are searched, so a
        // getContactInfo left over from the login's sync cannot pass the check.
        int queries = phone.server().calls().size();
        ListScreen list = Friends.openFriendsTab(phone, home);
        assertEquals(Arrays.asList("Bob Jones", "Carla Diaz", "Fiona Walsh", "Hal Brooks"), Friends.rows(list.container));
        assertTrue(phone.server().calls().subList(queries, phone.server().calls().size()).contains("facebook.users.getContactInfo"));
    }
}
