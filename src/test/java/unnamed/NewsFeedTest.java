package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.List;
import org.junit.Test;

/** Job 7: the news feed (home tab 0) with its authors' names and pictures; Select opens a story. */
public class NewsFeedTest {

    @Test
    public void feedShowsFriendsStoriesNewestFirst() throws Throwable {
        Phones.home().run(this, "feed");
    }

    public void feed(Phone phone) throws Exception {
        Stories.home(phone);
        List<FeedEntry> stories = Stories.awaitStories(phone, Stories.tab(0), 8);
        phone.saveScreen("feed");
        assertTrue(Stories.calls(phone, "stream.get") > 0);
        // the composer row on top, then the stories of Ann and her friends, newest first
        assertTrue(Stories.tab(0).container.getItem(0) instanceof ComposerScreen);
        FeedEntry bob = stories.get(0);
        assertEquals("78", bob.getUserId());
        assertTrue(Stories.text(bob), Stories.text(bob).startsWith("Bob Jones is heading to the lake this weekend"));
        assertEquals("http://photos.standin.example/pic/1002.jpg", bob.getSender());
        assertEquals("77", stories.get(1).getUserId());
        assertTrue(Stories.text(stories.get(1)).startsWith("Ann Lee is at home with a cup of tea"));
        // a wall post names its wall, a photo its album; Dev (not a friend) is left out
        assertTrue(Stories.ids(stories).contains("82"));
        for (FeedEntry e : stories) {
            if (e.getUserId().equals("82")) {
                assertTrue(Stories.text(e), Stories.text(e).startsWith("Carla Diaz > Ann Lee See you at the picnic"));
            }
        }
        assertFalse(Stories.ids(stories).contains("86"));
        // the comments and likes under a story: Bob's has Ann's like and her comment
        assertTrue(bob.isStarred());
        assertEquals(1, bob.getType());
    }

    @Test
    public void selectOnAStoryOpensIt() throws Throwable {
        Phones.home().run(this, "open");
    }

    public void open(Phone phone) throws Exception {
        Stories.home(phone);
        BaseScreen3 feed = Stories.tab(0);
        Stories.awaitStories(phone, feed, 2);
        CommentScreen story = Stories.openStory(phone, feed, "77");
        phone.saveScreen("story");
        assertEquals("77", story.boardKey);
        assertEquals(2, Stories.rows(Stories.thread(story), OfflineSession.class).size());
        phone.key(Phone.SOFT_RIGHT);
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);
    }
}
