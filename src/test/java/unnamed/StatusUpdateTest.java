/*
 * Tests the status composer that opens with Up at the top of the news feed and sends with
 * users.setStatus. openComposer logs in, waits for the feed to load, presses Up, and returns the
 * active ComposeScreen. barStatus reads the status shown in the home screen's profile bar. update
 * sends a status and waits for it on the server and in the bar; empty checks that an untouched or
 * cleared box keeps the composer open and sends nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import harness.Phone;
import org.junit.Test;

/** Job 8: update the own status from the "What's on your mind?" row (ComposeScreen, users.setStatus). */
public class StatusUpdateTest {

    static String barStatus() throws Exception {
        return ((TextLabel) Phones.field(Stories.homeScreen().label, ProfileBar.class, "statusLabel")).getText();
    }

    static ComposeScreen openComposer(Phone phone) throws Exception {
        Stories.home(phone);
        // Waiting for two stories makes sure the feed is loaded, so Up is pressed at the top of a
        // filled list.
        Stories.awaitStories(phone, Stories.tab(0), 2);
        phone.key(Phone.UP); // Up at the top of the list
        phone.await("the composer", 3000, () -> Stories.composer() != null);
        return Stories.composer();
    }

    @Test
    public void newStatusIsSentAndShownAfterTheReload() throws Throwable {
        Phones.home().run(this, "update");
    }

    public void update(Phone phone) throws Exception {
        openComposer(phone);
        // The composer's keypad uses # for space, not 0.
        Stories.multitap(phone, "good day", '#');
        phone.saveScreen("typed");
        phone.key(Phone.SELECT);
        phone.await("the composer to close", 3000, () -> Stories.composer() == null);
        // The bar shows the new text only after the home screen reloads.
        phone.await("the new status in the profile bar", 10000, () -> barStatus().equals("good day"));
        phone.saveScreen("updated");
        assertEquals("good day", phone.server().state().statusText("1001"));
    }

    @Test
    public void untouchedOrEmptyStatusIsNotSent() throws Throwable {
        Phones.home().run(this, "empty");
    }

    public void empty(Phone phone) throws Exception {
        openComposer(phone);
        phone.key(Phone.SELECT); // the prompt, untouched
        phone.sleep(1000);
        // Select on the untouched prompt leaves the composer open.
        assertNotNull(Stories.composer());
        Stories.multitap(phone, "a", '#');
        // CLEAR deletes the single typed letter, leaving the box empty.
        phone.key(Phone.CLEAR);
        phone.key(Phone.SELECT); // nothing left
        phone.sleep(1000);
        assertNotNull(Stories.composer());
        assertEquals(0, Stories.calls(phone, "users.setStatus"));
        phone.key(Phone.SOFT_RIGHT); // Cancel
        phone.await("the composer to close", 3000, () -> Stories.composer() == null);
        assertNull(Stories.composer());
        // The status seeded on the server is unchanged.
        assertEquals("is at home with a cup of tea", phone.server().state().statusText("1001"));
    }
}
