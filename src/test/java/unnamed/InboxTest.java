package unnamed;

import harness.Phone;
import org.junit.Test;

/** Job 18: the inbox (home tab 5). */
public class InboxTest {

    @Test
    public void probe() throws Throwable {
        Phones.home().run(this, "probeScenario");
    }

    public void probeScenario(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        phone.key(Phone.RIGHT); phone.sleep(700); phone.key(Phone.RIGHT); phone.sleep(4000);
        phone.key(Phone.DOWN); phone.sleep(500); phone.key(Phone.UP); phone.sleep(500);
        phone.saveScreen("friends");
        probePage(home.streamTab);
        for (int i = 0; i < 3; i++) { phone.key(Phone.RIGHT); phone.sleep(700); }
        phone.sleep(4000);
        probePage(home.notesTab);
        phone.key(Phone.DOWN); phone.sleep(500); phone.key(Phone.UP); phone.sleep(500);
        probePage(home.notesTab);
        phone.saveScreen("inbox");
        phone.key(Phone.DOWN); phone.sleep(800);
        probePage(home.notesTab);
        phone.saveScreen("inbox-down");
    }

    static void probePage(BaseScreen3 pg) throws Exception {
        ScrollableListView c = pg.container;
        StringBuilder b = new StringBuilder("PROBE page " + pg.getClass().getSimpleName() + " index=" + pg.index + " scroll=" + c.scrollOffset + " min=" + c.minScroll + " rootAbs=" + c.itemList.rootContainer.getAbsoluteY() + " content=" + c.itemList.contentLayer.getAbsoluteY() + "/" + c.itemList.contentLayer.height);
        for (int i = 0; i < c.getItemCount() && i < 3; i++) {
            LayoutItem v = (LayoutItem) c.getItem(i).getSubtitleView();
            b.append(" [" + c.getItem(i).getClass().getSimpleName() + " rel=" + v.height + " abs=" + v.getAbsoluteY() + " h=" + c.getItem(i).getMinHeight() + "]");
        }
        b.append(" theme=" + pg.theme.startY + "/" + pg.theme.minY + " abs=" + pg.getAbsoluteY() + " y=" + pg.height + " cursor=" + c.itemList.cursorIndex);
        System.out.println(b);
    }
}
