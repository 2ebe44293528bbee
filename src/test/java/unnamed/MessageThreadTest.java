package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/**
 * Job 19: Select on an inbox row opens the thread (InboxScreen, ThreadMessagesRequest): its
 * messages under date headers and a reply box; the reply (MailboxReplyRequest) is stored in the
 * thread and reaches the other members' inboxes. An empty reply is not sent.
 */
public class MessageThreadTest {

    @Test
    public void threadShowsMessagesUnderDateHeadersAndTheReplyReachesTheOthers() throws Throwable {
        Phones.home().run(this, "reply");
    }

    public void reply(Phone phone) throws Exception {
        InboxTest.openInbox(phone, "ann@example.com", "ann123");
        phone.keys(Phone.DOWN, Phone.DOWN); // Book club: Carla and Fiona two days ago, Ann yesterday
        InboxScreen thread = openThread(phone);
        // newest first, a header over each day, the reply box last
        assertEquals(Arrays.asList("1 day ago", "Ann Lee: How about a book of short stories?",
                "2 days ago", "Fiona Walsh: Something short, please.", "Carla Diaz: Which book next month?",
                "reply box"), rows(thread));
        List<String> headers = headers(thread);
        assertNotEquals(headers.get(0), headers.get(1));
        phone.saveScreen("thread");

        int carla = InboxTest.unreadCount(phone, "1003", "701"), fiona = InboxTest.unreadCount(phone, "1006", "701");
        phone.keys('4', '4'); // multi-tap: "h", then "i"
        phone.sleep(1500);
        phone.keys('4', '4', '4');
        phone.sleep(1500);
        assertEquals("hi", input(thread).getText());
        phone.key(Phone.SELECT);
        phone.await("the thread reloaded with the reply", 8000,
                () -> rows(thread).contains("Ann Lee: hi") && rows(thread).contains("reply box"));
        assertEquals("Ann Lee: hi", rows(thread).get(1));
        assertEquals("", input(thread).getText());
        phone.saveScreen("replied");

        String stored = phone.server().call("method", "facebook.mailbox.getThreadMessages", "tid", "701",
                "session_key", standin.Store.sessionKey("1003"));
        assertTrue(stored, stored.matches(".*<author>1001</author><time_sent>\\d+</time_sent><body>hi</body>"
                + "</message></mailbox_getThreadMessages_response>")); // the last message of the thread
        assertEquals(carla + 1, InboxTest.unreadCount(phone, "1003", "701")); // one more unread for the others
        assertEquals(fiona + 1, InboxTest.unreadCount(phone, "1006", "701"));
        assertEquals(0, InboxTest.unreadCount(phone, "1001", "701"));
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Throwable {
        Phones.home().run(this, "emptyReply");
    }

    public void emptyReply(Phone phone) throws Exception {
        InboxTest.openInbox(phone, "ann@example.com", "ann123");
        InboxScreen thread = openThread(phone); // Picnic
        assertTrue(input(thread).isChecked()); // the reply box has the focus
        phone.key(Phone.SELECT);
        phone.sleep(1500);
        assertFalse(phone.server().calls().contains("facebook.mailbox.reply"));
        assertEquals(1, Collections.frequency(phone.server().calls(), "facebook.mailbox.getThreadMessages"));
    }

    /** Select on the focused inbox row; waits for the thread's messages and its reply box. */
    static InboxScreen openThread(Phone phone) throws Exception {
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, InboxScreen.class, 5000);
        InboxScreen thread = (InboxScreen) Phones.screen();
        phone.await("the messages", 8000, () -> rows(thread).contains("reply box"));
        phone.sleep(500);
        return thread;
    }

    static InputArea input(InboxScreen thread) throws Exception {
        return (InputArea) Phones.field(thread, InboxScreen.class, "inputField");
    }

    /** The thread's rows: "n days ago" for a date header (the day it names), "Name: body", "reply box". */
    static List<String> rows(InboxScreen thread) throws Exception {
        List<String> l = new ArrayList<String>();
        ScrollableListView list = (ScrollableListView) Phones.field(thread, InboxScreen.class, "list");
        java.util.Vector messages = (java.util.Vector) Phones.field(thread, InboxScreen.class, "messages");
        int m = messages == null ? 0 : messages.size();
        for (int i = 0; list != null && i < list.getItemCount(); i++) {
            ListRow row = list.getItem(i);
            if (row instanceof ListSection) {
                Message2 next = (Message2) messages.elementAt(m - 1);
                long days = (Api.getInstance().getServerTime() - next.getTimestamp()) / 86400;
                l.add(days + (days == 1 ? " day ago" : " days ago"));
            } else if (row instanceof CommentItem) {
                Message2 msg = (Message2) messages.elementAt(--m);
                assertEquals(msg.getBody(), Phones.field(row, CommentItem.class, "commentText"));
                l.add(msg.sender.getName(true) + ": " + msg.getBody());
            } else if (row instanceof InputArea) {
                l.add("reply box");
            }
        }
        return l;
    }

    static List<String> headers(InboxScreen thread) throws Exception {
        List<String> l = new ArrayList<String>();
        ScrollableListView list = (ScrollableListView) Phones.field(thread, InboxScreen.class, "list");
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i) instanceof ListSection) {
                l.add(((ListSection) list.getItem(i)).titleLabel.getText());
            }
        }
        return l;
    }

}
