package unnamed;

import harness.Phone;

/** Helpers for the news feed, wall and comment tests (issue 8). */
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

    /** The page of a home tab (0 news, 1 own wall). */
    static BaseScreen3 tab(int id) throws Exception {
        NotificationBadge home = (NotificationBadge) Phones.field(HomeController.getInstance(), HomeController.class, "activeScreen");
        return (BaseScreen3) home.children2.getContentById(id);
    }

    /** Waits until the page shows at least n rows of this class; returns them. */
    static java.util.List<ListRow> awaitRows(Phone phone, BaseScreen3 page, Class<?> c, int n) throws Exception {
        java.util.List<ListRow> rows = new java.util.ArrayList<ListRow>();
        phone.await(n + " " + c.getSimpleName() + " rows", 10000, () -> {
            rows.clear();
            ScrollableListView list = page.container;
            for (int i = 0; list != null && i < list.getItemCount(); i++) {
                if (c.isInstance(list.getItem(i))) {
                    rows.add(list.getItem(i));
                }
            }
            return rows.size() >= n;
        });
        return rows;
    }

    /** Types lower-case letters, digits and spaces on the keypad, as multi-tap does. */
    static void multitap(Phone phone, String text) throws Exception {
        int last = -1;
        for (char ch : text.toCharArray()) {
            for (int k = 0; k < KEYS.length; k++) {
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
