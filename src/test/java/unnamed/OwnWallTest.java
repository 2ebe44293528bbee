/*
 * Logs in through Stories.home, waits for the news feed and the first-use story, then opens home
 * tab 1 and compares the ids of its stories, in order, with the posts the fake server's store
 * holds on the wall of uid 1001. It also checks the page's class, the composer row at the top and
 * how a post by another user on this wall is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.Store;

/** Job 9: the own wall (home tab 1), stream.get with source_ids = the own uid. */
public class OwnWallTest {

    @Test
    public void wallShowsThePostsOnTheOwnWall() throws Throwable {
        Phones.home().run(this, "wall");
    }

    public void wall(Phone phone) throws Exception {
        Stories.home(phone);
        Stories.awaitStories(phone, Stories.tab(0), 2);
        phone.await("the first-use story", 10000, () -> Settings.getInstance().isVibrateEnabled());
        BaseScreen3 wall = Stories.openTab(phone, 1);
        List<String> expected = new ArrayList<String>();
        for (Store.Post p : phone.server().state().wall("1001")) {
            expected.add(String.valueOf(p.id));
        }
        phone.await("the wall's stories", 10000, () -> Stories.ids(Stories.awaitStories(phone, wall, 2)).size() == expected.size());
        phone.saveScreen("wall");
        assertTrue(wall instanceof AccountSetupScreen);
        assertTrue(wall.container.getItem(0) instanceof ComposerScreen); // the own wall has the composer row
        List<FeedEntry> stories = Stories.awaitStories(phone, wall, 2);
        assertEquals(expected, Stories.ids(stories));
        // Bob's post on Ann's wall shows both names
        FeedEntry bob = stories.get(stories.size() - 1);
        // For a post on another user's wall, getUserId holds the author's id and getBody holds the
        // wall owner's uid, 1001.
        assertEquals("81", bob.getUserId());
        assertTrue(Stories.text(bob), Stories.text(bob).startsWith("Bob Jones > Ann Lee Happy birthday, Ann!"));
        assertEquals("1001", bob.getBody());
    }
}
