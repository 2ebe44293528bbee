package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import standin.Store;

/**
 * Jobs 13-17: the notifications tab (home tab 4, ItemActionScreen) lists unread messages, pokes,
 * friend requests, group and event invites (notifications.get, pokes.get, the group and event
 * queries); Select on a row opens its dialog, and the chosen answer goes to the server and takes
 * the row away. Ann (stubs/standin-data.txt) has unread messages, pokes from Gina and Carla,
 * friend requests from Dev and Gina, invites to the groups Lake swimmers and Bread bakers and to
 * the events Picnic in the park and Book club meeting; Bob has nothing pending.
 */
public class NotificationsTest {

    /** The rows' kinds for Ann, newest first: poke, messages, poke, 2 requests, 2 groups, 2 events. */
    private static final int[] KINDS = {1, 3, 1, 2, 2, 4, 4, 5, 5};

    @Test
    public void job13TheTabListsEachPendingItem() throws Throwable {
        Phones.home().run(this, "list");
    }

    public void list(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        for (int i = 0; i < KINDS.length; i++) {
            assertEquals("row " + i, KINDS[i], Phones.field(tab.container.getItem(i), ItemRow.class, "kind"));
        }
        String text = label(tab, 3);
        assertTrue(text, text.startsWith(Localizer.getString(67)) && text.contains("Dev Patel"));
        assertTrue(label(tab, 0).contains("Gina Moss")); // not a friend: her name is fetched
        assertTrue(label(tab, 5).contains("Lake swimmers"));
        assertTrue(label(tab, 8).contains("Book club meeting"));
        assertTrue(phone.server().calls().contains("facebook.pokes.get"));
        phone.saveScreen("tab");
        // Select on the messages row opens the inbox tab
        select(phone, tab, 1);
        phone.await("the inbox tab", 5000, () -> ((NotificationBadge) Phones.screen()).children2.getSelectedId() == 5);
    }

    @Test
    public void job13NothingPendingShowsTheEmptyMessage() throws Throwable {
        Phones.home().run(this, "empty");
    }

    public void empty(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "bob@example.com", "bob123", 1);
        assertEquals(Localizer.getString(64), ((UrlLink) tab.container.getItem(0)).content.getText());
        phone.saveScreen("empty");
    }

    @Test
    public void job14ConfirmOrRejectAFriendRequest() throws Throwable {
        Phones.home().run(this, "friendRequests");
    }

    public void friendRequests(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        answer(phone, tab, 3, false); // Dev: Accept
        assertTrue(friends().get("1001").contains("1004"));
        assertTrue(label(tab, 3).contains("Gina Moss"));
        answer(phone, tab, 3, true); // Gina: Ignore
        assertFalse(friends().get("1001").contains("1007"));
        assertTrue(requests().isEmpty());
        assertEquals(KINDS.length - 2, ((NotificationBadge) Phones.screen()).currentCount);
    }

    @Test
    public void job15AcceptOrDeclineAGroupInvite() throws Throwable {
        Phones.home().run(this, "groups");
    }

    public void groups(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        answer(phone, tab, 5, false); // Lake swimmers: Accept
        assertTrue(group(500).members.contains("1001"));
        assertFalse(group(500).invited.contains("1001"));
        answer(phone, tab, 5, true); // Bread bakers: Ignore
        assertFalse(group(501).members.contains("1001"));
        assertFalse(group(501).invited.contains("1001"));
    }

    @Test
    public void job16RsvpToAnEvent() throws Throwable {
        Phones.home().run(this, "events");
    }

    public void events(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        answer(phone, tab, 7, false); // Picnic in the park: Attend
        assertEquals("attending", event(600).rsvp.get("1001"));
        select(phone, tab, 7);
        assertEquals(Localizer.getString(59), buttonText(tab, 1)); // Decline
        phone.key(Phone.RIGHT);
        phone.key(Phone.SELECT);
        awaitRows(phone, tab, KINDS.length - 2);
        assertEquals("declined", event(601).rsvp.get("1001"));
    }

    @Test
    public void job17PokeBackOrHideAPoke() throws Throwable {
        Phones.home().run(this, "pokes");
    }

    public void pokes(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        answer(phone, tab, 0, false); // Gina: Poke back
        assertTrue(poked("1001", "1007"));
        assertFalse(poked("1007", "1001"));
        assertEquals(3, Phones.field(tab.container.getItem(0), ItemRow.class, "kind"));
        answer(phone, tab, 1, true); // Carla: Hide
        assertFalse(poked("1003", "1001"));
        assertFalse(poked("1001", "1003"));
    }

    @Test
    public void aFailedAnswerKeepsTheRow() throws Throwable {
        Phones.home().run(this, "failed");
    }

    public void failed(Phone phone) throws Exception {
        ItemActionScreen tab = openTab(phone, "ann@example.com", "ann123", KINDS.length);
        // Dev's request is gone from the server meanwhile: friends.confirm fails
        phone.server().call("method", "facebook.friends.confirm", "session_key", Store.sessionKey("1001"), "uid", "1004", "confirm", "0");
        int count = ((NotificationBadge) Phones.screen()).currentCount;
        select(phone, tab, 3);
        phone.key(Phone.SELECT);
        phone.await("the answer", 5000, () -> Collections.frequency(phone.server().calls(), "facebook.friends.confirm") == 2);
        phone.sleep(1500);
        assertEquals(KINDS.length, tab.container.getItemCount());
        assertEquals(count, ((NotificationBadge) Phones.screen()).currentCount);
        assertFalse(friends().get("1001").contains("1004"));
    }

    // ---- helpers ----

    private Store store;

    /** Logs in, opens home tab 4 and waits for its rows. */
    private ItemActionScreen openTab(Phone phone, String email, String password, int rows) throws Exception {
        this.store = phone.server().state();
        Phones.logIn(phone, email, password, false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        for (int i = 1; i <= 4; i++) {
            int tabId = i;
            phone.key(Phone.RIGHT);
            phone.await("tab " + tabId, 3000, () -> home.children2.getSelectedId() == tabId);
            phone.sleep(1000); // the page slides in; the tab bar takes the next key after that
        }
        ItemActionScreen tab = home.photosTab;
        awaitRows(phone, tab, rows);
        return tab;
    }

    private static void awaitRows(Phone phone, ItemActionScreen tab, int rows) throws Exception {
        phone.await(rows + " rows", 10000, () -> {
            ScrollableListView list = tab.container; // a new one while the page rebuilds
            return list != null && list.getItemCount() == rows && !tab.isActive2() && Phones.screen().isEnabled();
        });
    }

    /** Moves to the row and presses Select. */
    private static void select(Phone phone, ItemActionScreen tab, int row) throws Exception {
        while (tab.container.itemList.cursorIndex < row) {
            phone.key(Phone.DOWN);
        }
        while (tab.container.itemList.cursorIndex > row) {
            phone.key(Phone.UP);
        }
        phone.key(Phone.SELECT);
        if (tab.container.getItem(row) instanceof ItemRow && (Integer) Phones.field(tab.container.getItem(row), ItemRow.class, "kind") != 3) {
            phone.await("the dialog", 3000, () -> dialog(tab) != null && dialog(tab).isActive() && dialog(tab).isEnabled());
        }
    }

    /** Opens the row's dialog, picks its first or second button and waits for the row to go. */
    private static void answer(Phone phone, ItemActionScreen tab, int row, boolean second) throws Exception {
        int rows = tab.container.getItemCount();
        select(phone, tab, row);
        if (second) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.SELECT);
        awaitRows(phone, tab, rows - 1);
    }

    private static MenuCommandHandler dialog(ItemActionScreen tab) throws Exception {
        return (MenuCommandHandler) Phones.field(tab, ItemActionScreen.class, "dialog");
    }

    private static String buttonText(ItemActionScreen tab, int i) throws Exception {
        return ((TextLabel) Phones.field(dialog(tab).menu.getItem(i), MenuButton.class, "label")).getText();
    }

    private static String label(ItemActionScreen tab, int row) throws Exception {
        return ((TextLabel) Phones.field(tab.container.getItem(row), ItemRow.class, "label")).getText();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Set<String>> friends() throws Exception {
        return (Map<String, Set<String>>) Phones.field(store, Store.class, "friends");
    }

    private List<?> requests() throws Exception {
        return (List<?>) Phones.field(store, Store.class, "requests");
    }

    private Store.Group group(long gid) throws Exception {
        return (Store.Group) ((Map<?, ?>) Phones.field(store, Store.class, "groups")).get(gid);
    }

    private Store.Event event(long eid) throws Exception {
        return (Store.Event) ((Map<?, ?>) Phones.field(store, Store.class, "events")).get(eid);
    }

    private boolean poked(String from, String to) throws Exception {
        for (Object o : (List<?>) Phones.field(store, Store.class, "pokes")) {
            Store.Poke k = (Store.Poke) o;
            if (k.from.equals(from) && k.to.equals(to)) {
                return true;
            }
        }
        return false;
    }
}
