/*
 * Tests for a story's comment screen, each run on an emulated phone through the shared harness.
 * Each test method passes this and the name of a public method to Phones.home().run, and that
 * method gets the Phone and holds the steps. Every scenario starts with open, which reaches the
 * story from the home feed. The checks read both the screen, through Stories helpers and fields of
 * CommentScreen, and the server's stored post from phone.server().state().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;
import standin.Store;

/** Job 22: a story's comments (stream.getComments), add a comment (stream.addComment), like and unlike. */
public class StoryCommentsTest {

    /**
     * Goes home, takes the first tab's feed and waits on it with a count of 2 before opening the
     * story by its post id.
     */
    static CommentScreen open(Phone phone, String postId) throws Exception {
        Stories.home(phone);
        BaseScreen3 feed = Stories.tab(0);
        Stories.awaitStories(phone, feed, 2);
        return Stories.openStory(phone, feed, postId);
    }

    @Test
    public void storyShowsItsComments() throws Throwable {
        Phones.home().run(this, "comments");
    }

    public void comments(Phone phone) throws Exception {
        CommentScreen story = open(phone, "77");
        phone.saveScreen("comments");
        // Opening the story should fetch its comments exactly once.
        assertEquals(1, Stories.calls(phone, "stream.getComments"));
        // the story on top, then its comments, oldest first
        assertTrue(Stories.thread(story).getItem(0) instanceof AccountSession);
        // Item 0 of the thread is the story itself, so subList(1, 3) takes the first two comments.
        assertEquals(Arrays.asList("Bob Jones: Enjoy!", "Carla Diaz: Save some for me"),
                Stories.bubbles(Stories.thread(story)).subList(1, 3));
    }

    @Test
    public void commentIsAddedAndShown() throws Throwable {
        Phones.home().run(this, "addComment");
    }

    public void addComment(Phone phone) throws Exception {
        CommentScreen story = open(phone, "78");
        Stories.multitap(phone, "nice", '0');
        phone.key(Phone.SELECT);
        // The thread can be null while it is rebuilt, so the check tests for null before reading
        // its bubbles.
        phone.await("the new comment", 10000, () -> Stories.thread(story) != null
                && Stories.bubbles(Stories.thread(story)).contains("Ann Lee: nice"));
        phone.saveScreen("added");
        Store.Post post = phone.server().state().postById(78);
        // The newly added comment is the last one in the server's list for post 78.
        assertEquals("nice", post.comments.get(post.comments.size() - 1).text);
        // "1001" is the sender id the server stores for the user shown as Ann Lee.
        assertEquals("1001", post.comments.get(post.comments.size() - 1).from);
    }

    @Test
    public void emptyCommentIsNotSent() throws Throwable {
        Phones.home().run(this, "emptyComment");
    }

    public void emptyComment(Phone phone) throws Exception {
        open(phone, "79");
        phone.key(Phone.SELECT); // the box untouched
        // The pause gives any send time to reach the server, so the zero counts below mean nothing
        // was sent.
        phone.sleep(1500);
        assertEquals(0, Stories.calls(phone, "stream.addComment"));
        assertEquals(0, phone.server().state().postById(79).comments.size());
    }

    @Test
    public void unlikeAndLikeAgain() throws Throwable {
        Phones.home().run(this, "like");
    }

    public void like(Phone phone) throws Exception {
        CommentScreen story = open(phone, "78"); // Ann likes Bob's status
        // posted is true while the story is liked; SOFT_LEFT toggles it, and each toggle is
        // checked against the server's likes.
        assertTrue(story.posted);
        phone.key(Phone.SOFT_LEFT); // Unlike
        phone.await("the unlike", 5000, () -> !story.posted);
        assertFalse(phone.server().state().postById(78).likes.contains("1001"));
        phone.saveScreen("unliked");
        phone.key(Phone.SOFT_LEFT); // Like
        phone.await("the like", 5000, () -> story.posted);
        assertTrue(phone.server().state().postById(78).likes.contains("1001"));
        // SOFT_RIGHT leaves for the home screen, whose first feed row must now show the like.
        phone.key(Phone.SOFT_RIGHT);
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);
        FeedEntry row = Stories.awaitStories(phone, Stories.tab(0), 1).get(0);
        assertTrue(row.isStarred()); // the story's row follows
    }

    @Test
    public void oneInputBoxAfterUnlike() throws Throwable {
        Phones.home().run(this, "oneInputBox");
    }

    public void oneInputBox(Phone phone) throws Exception {
        CommentScreen story = open(phone, "78");
        phone.key(Phone.SOFT_LEFT); // Unlike rebuilds the thread
        // Unlike rebuilds the thread, so the wait also needs the thread to be back before counting
        // children.
        phone.await("the unlike", 5000, () -> !story.posted && Stories.thread(story) != null);
        int boxes = 0;
        // A rebuild must not leave a second InputArea behind, so exactly one may be found.
        for (int i = 0; i < story.children.size(); i++) {
            if (story.children.elementAt(i) instanceof InputArea) {
                boxes++;
            }
        }
        assertEquals(1, boxes);
    }
}
