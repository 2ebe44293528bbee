/*
 * Drives the phone harness through three ways of calling from a profile: the Call tab's button,
 * the phone's call key on a friend row, and a profile that has no numbers. Each test hands one
 * named scenario method to Phones.home().run, which runs it with the Phone. Scenarios log in
 * through the Friends helpers, move with key presses, then check the number dialog's rows and the
 * tel: request, whose number has its spaces removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Job 27: call a friend from the Call tab of his profile: his numbers, then tel: without spaces. */
public class CallFriendTest {

    @Test
    public void theCallTabListsTheNumbersAndDialsOne() throws Throwable {
        Phones.home().run(this, "call");
    }

    public void call(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        UserMenuScreen profile = Friends.openProfile(phone, list, 3); // Hal Brooks
        Friends.showTab(phone, profile.children2, 3);
        phone.key(Phone.SELECT); // the Call button
        OptionDialog numbers = Friends.awaitDialog(phone);
        phone.saveScreen("numbers");
        assertEquals(Arrays.asList("Phone +1 555 0800", "Mobile +1 555 0808"), Friends.rows(numbers));
        phone.key(Phone.DOWN);
        // One Down moves to the second row, "Mobile +1 555 0808", so the request must be
        // tel:+15550808.
        phone.key(Phone.SELECT);
        phone.await("the call", 3000, () -> phone.platformRequests().contains("tel:+15550808"));
    }

    @Test
    public void theCallKeyOnAFriendRowOffersHisNumbers() throws Throwable {
        Phones.home().run(this, "callKey");
    }

    public void callKey(Phone phone) throws Exception {
        Friends.openFriendsTab(phone, Friends.logIn(phone));
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN); // Hal's row
        phone.key(-10); // the phone's call key (KeyState mask 1073741824)
        OptionDialog numbers = Friends.awaitDialog(phone);
        // The call key's dialog must be an OptionMenu, not just any OptionDialog.
        assertTrue(numbers instanceof OptionMenu);
        assertEquals(Arrays.asList("Phone +1 555 0800", "Mobile +1 555 0808"), Friends.rows(numbers));
        // With no move, Select takes the first row, "Phone +1 555 0800", giving tel:+15550800.
        phone.key(Phone.SELECT);
        phone.await("the call", 3000, () -> phone.platformRequests().contains("tel:+15550800"));
    }

    @Test
    public void noNumbersNoCallButton() throws Throwable {
        Phones.home().run(this, "noNumbers");
    }

    public void noNumbers(Phone phone) throws Exception {
        // Gina (not a friend; her request puts her in the cache when the notifications tab shows)
        Friends.showTab(phone, Friends.logIn(phone).children2, 4);
        // openPage for 1007 runs only after the cache holds that record.
        phone.await("Gina's name", 10000, () -> Api.getInstance().getCache().getRecord("1007", false) != null);
        HomeController.getInstance().openPage("1007", false);
        UserMenuScreen profile = Friends.awaitProfile(phone);
        Friends.showTab(phone, profile.children2, 3);
        UserProfileScreen2 callTab = (UserProfileScreen2) profile.children2.getContentById(3);
        assertTrue(callTab.isShowing());
        // The scroller is read by reflection; zero items means no number rows to call.
        assertEquals(0, ((SelectableItemGroup) Phones.field(callTab, UserProfileScreen2.class, "scroller")).items.size());
        // Select with nothing to choose must open no dialog, checked after a one-second wait.
        phone.key(Phone.SELECT);
        phone.sleep(1000);
        assertEquals(null, Friends.dialog());
    }
}
