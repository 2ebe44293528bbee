package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;
import standin.Store;

/**
 * Job 48: after the first login the program publishes the first-use story once
 * (HomeController.initOnce: PublishRequest(message "", action links, attachment) = stream.publish);
 * the stored flag keeps it from being sent again.
 */
public class FirstUseStoryTest {

    @Test
    public void storyIsPublishedOnceAndNotAtTheNextLogin() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "first");
        phone.run(this, "next");
    }

    public void first(Phone phone) throws Exception {
        assertFalse(Settings.getInstance().isVibrateEnabled()); // the record store's "posted" flag
        Stories.home(phone);
        phone.await("the story's flag", 10000, () -> Settings.getInstance().isVibrateEnabled());
        assertEquals(1, Stories.calls(phone, "stream.publish"));
        Store.Post story = phone.server().state().wall("1001").get(0);
        assertEquals("1001", story.actor);
        assertTrue(story.message, story.message.endsWith(" phone for the first time"));
    }

    public void next(Phone phone) throws Exception {
        assertTrue(Settings.getInstance().isVibrateEnabled());
        Stories.home(phone);
        Stories.awaitStories(phone, Stories.tab(0), 2);
        phone.sleep(3000);
        assertEquals(0, Stories.calls(phone, "stream.publish"));
        assertFalse(phone.server().state().wall("1001").get(0).message.endsWith("for the first time"));
    }
}
