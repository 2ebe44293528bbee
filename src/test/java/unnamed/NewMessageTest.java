package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** Job 20: a new message to a user from the Info tab of his profile (PostComposer, mailbox.send). */
public class NewMessageTest {

    @Test
    public void theMessageLandsInTheOtherUsersInbox() throws Throwable {
        Phones.home().run(this, "send");
    }

    public void send(Phone phone) throws Exception {
        PostComposer composer = openComposer(phone);
        phone.keys('8', '2', '4'); // "tag" in the subject
        phone.key(Phone.DOWN);
        phone.keys('5', '2', '6'); // "jam" in the body
        phone.sleep(1200);
        phone.saveScreen("composer");
        phone.keys(Phone.DOWN, Phone.SELECT);
        phone.await("the composer to close", 5000, () -> Phones.screen() instanceof UserMenuScreen);
        standin.Store.MsgThread thread = phone.server().state().inbox("1002").get(0);
        assertEquals("tag", thread.subject);
        assertEquals("1001", thread.messages.get(0).author);
        assertEquals("jam", thread.messages.get(0).body);
        assertTrue(phone.server().state().inbox("1001").contains(thread));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Throwable {
        Phones.home().run(this, "empty");
    }

    public void empty(Phone phone) throws Exception {
        PostComposer composer = openComposer(phone);
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT); // Send with no subject and no body
        phone.sleep(1500);
        assertFalse(phone.server().calls().contains("facebook.mailbox.send"));
        assertTrue(Phones.screen() == composer);
        phone.key(Phone.SOFT_RIGHT); // Back discards it
        phone.await("the profile", 5000, () -> Phones.screen() instanceof UserMenuScreen);
        assertFalse(phone.server().calls().contains("facebook.mailbox.send"));
    }

    /** Bob's profile, Info tab, Down twice to "Send message", Select: the composer. */
    private static PostComposer openComposer(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        Friends.openInfo(phone, Friends.openProfile(phone, list, 0));
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phones.awaitScreen(phone, PostComposer.class, 5000);
        return (PostComposer) Phones.screen();
    }
}
