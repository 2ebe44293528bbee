/*
 * Checks the inbox on home tab 5: its six threads loaded in two server pages, the unread markers
 * on the rows, and what opening a thread sends. Opening an unread thread must call
 * mailbox.markRead, clear the row's flag and icon, lower only that thread's unread count on the
 * server, and then ask for a new notification count. Opening a read thread must only load its
 * messages. The helpers read private row fields through Phones.field and ask the server for its
 * own mailbox.getInbox answer, so each check compares the program's view with the server's data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import harness.Phone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * Job 18: the inbox, home tab 5 (FeedScreen, InboxLoader pages of 5, rows CommentRow). Select on
 * an unread thread opens it and marks it read (MarkMailboxReadTask); on a read one it only opens.
 */
public class InboxTest {

    @Test
    public void inboxListsThreadsAndOpeningAnUnreadOneMarksItRead() throws Throwable {
        Phones.home().run(this, "openUnread");
    }

    public void openUnread(Phone phone) throws Exception {
        FeedScreen inbox = openInbox(phone, "ann@example.com", "ann123");
        assertEquals(Arrays.asList("Picnic", "Bread", "Book club", "Running shoes", "Garden tools", "Old photos"),
                subjects(inbox));
        assertEquals(2, Collections.frequency(phone.server().calls(), "facebook.mailbox.getInbox")); // 5, then 1
        CommentRow picnic = (CommentRow) inbox.container.getItem(0);
        assertEquals("Bob Jones", thread(picnic).recentMessage.sender.getName(true));
        assertEquals(Arrays.asList(true, true, false, false, false, false), unread(inbox));
        // This is the server's count for thread 700 before the thread is opened, the baseline for
        // the drop to 0 below.
        assertEquals(1, unreadCount(phone, "1001", "700"));
        phone.saveScreen("inbox");

        phone.key(Phone.SELECT); // the first row has the focus
        Phones.awaitScreen(phone, InboxScreen.class, 5000);
        phone.await("mailbox.markRead", 5000, () -> phone.server().calls().contains("facebook.mailbox.markRead"));
        // The row's pendingLike field goes back to null once the server has answered, so the flag
        // and icon are only checked after that.
        phone.await("its answer", 5000, () -> Phones.field(picnic, CommentRow.class, "pendingLike") == null);
        assertFalse((Boolean) Phones.field(picnic, CommentRow.class, "unread"));
        assertNull(Phones.field(picnic, CommentRow.class, "unreadIcon"));
        assertEquals(0, unreadCount(phone, "1001", "700"));
        assertEquals(1, unreadCount(phone, "1001", "703")); // the others stay as they were

        // The last notifications.get call must come after the first markRead call, which shows
        // that the count was asked for again after the thread was marked read.
        phone.await("the new unread count asked for", 5000, () -> phone.server().calls().lastIndexOf(
                "facebook.notifications.get") > phone.server().calls().indexOf("facebook.mailbox.markRead"));

        phone.key(Phone.SOFT_RIGHT); // Back: the inbox, the row without its marker
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);
        // Only the first row changed; the second unread thread keeps its marker.
        assertEquals(Arrays.asList(false, true, false, false, false, false), unread(inbox));
        phone.sleep(500);
        phone.saveScreen("inbox-after");
    }

    @Test
    public void openingAReadThreadSendsNoMarkRead() throws Throwable {
        Phones.home().run(this, "openRead");
    }

    public void openRead(Phone phone) throws Exception {
        FeedScreen inbox = openInbox(phone, "ann@example.com", "ann123");
        phone.keys(Phone.DOWN, Phone.DOWN); // Book club, read
        // Two Down presses move from row 0 to row 2, which must be the read Book club thread
        // before Select.
        assertEquals("Book club", thread((CommentRow) inbox.container.itemList.selectedItem).getSubject());
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, InboxScreen.class, 5000);
        phone.await("the messages", 5000, () -> phone.server().calls().contains("facebook.mailbox.getThreadMessages"));
        // Loading the messages is enough to open the thread; a read thread sends no markRead.
        assertFalse(phone.server().calls().contains("facebook.mailbox.markRead"));
    }

    /** Logs in, moves to home tab 5 and waits for its six threads (two pages). */
    static FeedScreen openInbox(Phone phone, String email, String password) throws Exception {
        Phones.logIn(phone, email, password, false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        // Five Right presses, each followed by a wait for the slide, move the selection five tabs
        // to the right, which is the inbox tab when the home screen starts on the first tab.
        for (int i = 0; i < 5; i++) {
            phone.key(Phone.RIGHT);
            phone.sleep(600); // the tab's slide
        }
        FeedScreen inbox = home.notesTab;
        // The wait covers both pages (6 threads) and a selected row, so the key presses that
        // follow act on a focused list.
        phone.await("the inbox's threads", 10000, () -> subjects(inbox).size() == 6
                && inbox.container.itemList.selectedItem != null);
        return inbox;
    }

    static ThreadSummary thread(CommentRow row) throws Exception {
        // The thread behind a row, read from the row's private comment field.
        return (ThreadSummary) Phones.field(row, CommentRow.class, "comment");
    }

    static List<String> subjects(FeedScreen inbox) throws Exception {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < inbox.container.getItemCount(); i++) {
            l.add(thread((CommentRow) inbox.container.getItem(i)).getSubject());
        }
        return l;
    }

    static List<Boolean> unread(FeedScreen inbox) throws Exception {
        List<Boolean> l = new ArrayList<Boolean>();
        for (int i = 0; i < inbox.container.getItemCount(); i++) {
            l.add((Boolean) Phones.field(inbox.container.getItem(i), CommentRow.class, "unread"));
        }
        return l;
    }

    /** The user's unread count of a thread, as the server's mailbox.getInbox answers it. */
    static int unreadCount(Phone phone, String uid, String tid) {
        // The lazy group matches the first unread_count after this thread's tid. Because the dot
        // does not match line breaks, both must be on one line of the answer. The result is -1
        // when the thread is not found.
        Matcher m = Pattern.compile("<tid>" + tid + "</tid>.*?<unread_count>(\\d+)</unread_count>")
                .matcher(inboxXml(phone, uid));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    static String inboxXml(Phone phone, String uid) {
        // This asks the server directly with the user's session key, so it returns the server's
        // current data whatever the program has shown.
        return phone.server().call("method", "facebook.mailbox.getInbox", "session_key",
                standin.Store.sessionKey(uid));
    }
}
