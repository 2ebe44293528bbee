package unnamed;

import harness.Phone;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the news feed, wall, status and comment tests. */
final class Stories {

    private Stories() {
    }

    private static final String[] KEYS = {" ", ".,-?!'@_:;/()%1", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /** Logs Ann in and waits for the home screen. */
    static NotificationBadge home(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        return (NotificationBadge) Phones.screen();
    }

    static NotificationBadge homeScreen() throws Exception {
        return (NotificationBadge) Phones.field(HomeController.getInstance(), HomeController.class, "activeScreen");
    }

    /** The page of a home tab (0 news, 1 own wall). */
    static BaseScreen3 tab(int id) throws Exception {
        return (BaseScreen3) homeScreen().children2.getContentById(id);
    }

    /** Right on the tab bar until home tab id is shown. */
    static BaseScreen3 openTab(Phone phone, int id) throws Exception {
        Friends.showTab(phone, homeScreen().children2, id);
        return tab(id);
    }

    /** The rows of this class a list holds now. */
    static List<ListRow> rows(ScrollableListView list, Class<?> c) {
        List<ListRow> rows = new ArrayList<ListRow>();
        try {
            for (int i = 0; list != null && i < list.getItemCount(); i++) {
                if (c.isInstance(list.getItem(i))) {
                    rows.add(list.getItem(i));
                }
            }
        } catch (NullPointerException e) { // the page put a new list in place of this one
            rows.clear();
        }
        return rows;
    }

    /** Waits until the tab page shows at least n stories; returns them. */
    static List<FeedEntry> awaitStories(Phone phone, BaseScreen3 page, int n) throws Exception {
        phone.await(n + " stories", 10000, () -> rows(page.container, FeedEntry.class).size() >= n);
        List<FeedEntry> stories = new ArrayList<FeedEntry>();
        for (ListRow r : rows(page.container, FeedEntry.class)) {
            stories.add((FeedEntry) r);
        }
        return stories;
    }

    /** The post ids of the stories. */
    static List<String> ids(List<FeedEntry> stories) {
        List<String> ids = new ArrayList<String>();
        for (FeedEntry e : stories) {
            ids.add(e.getUserId());
        }
        return ids;
    }

    /** A story row's text without its markup. */
    static String text(FeedEntry story) {
        return plain(story.getTitle());
    }

    static String plain(String markup) {
        return markup.replaceAll("\u001b", "").replaceAll("<[^>]*>", "").trim();
    }

    /** Down through the news feed until the story of this post has the focus, then Select. */
    static CommentScreen openStory(Phone phone, BaseScreen3 page, String postId) throws Exception {
        for (int i = 0; i < 12 && !(page.container.itemList.selectedItem instanceof FeedEntry
                && ((FeedEntry) page.container.itemList.selectedItem).getUserId().equals(postId)); i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, CommentScreen.class, 5000);
        CommentScreen story = (CommentScreen) Phones.screen();
        phone.await("the story's comments", 5000, () -> story.commentsLoaded && thread(story) != null);
        return story;
    }

    static ScrollableListView thread(CommentScreen s) throws Exception {
        return (ScrollableListView) Phones.field(s, CommentScreen.class, "threadView");
    }

    /** How many times the program called this API method (named without its prefix: "stream.get"). */
    static int calls(Phone phone, String method) {
        int n = 0;
        for (String c : phone.server().calls()) {
            if (c.endsWith("." + method)) {
                n++;
            }
        }
        return n;
    }

    /** The status composer over the home screen, or null. */
    static ComposeScreen composer() {
        for (Object o : ScreenItem.copyOrderList()) {
            if (o instanceof ComposeScreen && ((ComposeScreen) o).isActive()) {
                return (ComposeScreen) o;
            }
        }
        return null;
    }

    /** The texts of comment bubbles (CommentView rows): "name: text". */
    static List<String> bubbles(ScrollableListView list) throws Exception {
        List<String> texts = new ArrayList<String>();
        for (ListRow r : rows(list, CommentView.class)) {
            texts.add(plain(((TextLabel) Phones.field(r, CommentView.class, "commentText")).getText()));
        }
        return texts;
    }

    /**
     * Types lower-case letters on the keypad as multi-tap does; space is the key given (0 in the
     * comment boxes; # in the status composer on a JP-8.4 phone, whose keypad swaps it).
     */
    static void multitap(Phone phone, String text, int space) throws Exception {
        int last = -1;
        for (char ch : text.toCharArray()) {
            if (ch == ' ') {
                phone.key(space);
                last = -1;
                continue;
            }
            for (int k = 2; k < KEYS.length; k++) {
                int n = KEYS[k].indexOf(ch);
                if (n < 0) {
                    continue;
                }
                if (k == last) {
                    phone.sleep(1500); // the multi-tap timeout ends the letter before
                }
                for (int i = 0; i <= n; i++) {
                    phone.key('0' + k);
                }
                last = k;
                break;
            }
        }
        phone.sleep(1500);
    }
}
