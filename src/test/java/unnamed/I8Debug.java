package unnamed;

import harness.Phone;
import org.junit.Test;

/** scratch (helper i8), to be removed */
public class I8Debug {
    @Test
    public void dump() throws Throwable {
        Phones.home().run(this, "dumpIt");
    }

    static void log(String s) { System.out.println("DBG " + s); }

    public void dumpIt(Phone phone) throws Exception {
        Stories.home(phone);
        java.util.List<ListRow> rows = Stories.awaitRows(phone, Stories.tab(0), FeedEntry.class, 2);
        for (ListRow r : rows) log("row " + ((FeedEntry) r).getTitle() + " | post " + ((FeedEntry) r).getUserId() + " comments " + ((FeedEntry) r).getType());
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, CommentScreen.class, 5000);
        phone.sleep(2000);
        phone.saveScreen("1story");
        Stories.multitap(phone, "nice one");
        phone.saveScreen("2typed");
        phone.key(Phone.SELECT);
        phone.sleep(2000);
        phone.saveScreen("3sent");
        phone.key(Phone.SOFT_LEFT);
        phone.sleep(2000);
        phone.saveScreen("4like");
        log("calls=" + phone.server().calls());
    }
}
