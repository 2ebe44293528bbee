package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;

/** Job 30: links and the full site open in the browser (platformRequest with the URL the code builds). */
public class LinksTest {

    @Test
    public void linkOfAnOwnStoryOpensInTheBrowser() throws Throwable {
        Phones.home().run(this, "link");
    }

    public void link(Phone phone) throws Exception {
        Stories.home(phone);
        BaseScreen3 feed = Stories.tab(0);
        Stories.awaitStories(phone, feed, 8);
        CommentScreen story = Stories.openStory(phone, feed, "87"); // Ann's link
        phone.key(Phone.UP); // from the comment box to the story
        phone.key(Phone.SELECT);
        phone.await("the browser", 3000, () -> !phone.platformRequests().isEmpty());
        // CommentView asks for the link while Select is held down (getHeldMasked): one URL
        assertEquals(Collections.singleton("http://www.example.org/garden/tomatoes"), new HashSet<String>(phone.platformRequests()));
        assertTrue(Phones.screen() == story); // the program stays (the phone needs no exit)
    }

    @Test
    public void fullSiteFromTheOptionsMenuLogsTheUserIn() throws Throwable {
        Phones.home().run(this, "fullSite");
    }

    public void fullSite(Phone phone) throws Exception {
        Stories.home(phone);
        Stories.awaitStories(phone, Stories.tab(0), 2);
        phone.key(Phone.SOFT_LEFT); // Options
        MenuItemWidget site = (MenuItemWidget) MainMenu.getInstance().findOption(6).value;
        for (int i = 0; i < 12 && !site.isChecked(); i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        phone.await("the browser", 3000, () -> !phone.platformRequests().isEmpty());
        String url = phone.platformRequests().get(0);
        // the mobile site's sign-in address, signed, that goes on to its home page
        assertTrue(url, url.matches("http://m\\.[a-z]+\\.com/auth\\.php\\?api_key=YOUR_API_KEY&t=\\d+&uid=1001&url=[^&]+&sig=[0-9a-f]{32}"));
        String next = java.net.URLDecoder.decode(url.replaceAll(".*&url=([^&]+)&.*", "$1"), "UTF-8");
        assertTrue(next, next.matches("http://m\\.[a-z]+\\.com/home\\.php\\?source=semv2"));
    }
}
