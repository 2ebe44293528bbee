package unnamed;

import harness.Phone;
import org.junit.Test;

public class PhotoAlbumsTest {

    @Test
    public void explore() throws Throwable {
        Phones.home().run(this, "explore");
    }

    public void explore(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        for (int i = 0; i < 2; i++) { phone.key(Phone.RIGHT); phone.sleep(500); }
        phone.sleep(4000);
        phone.saveScreen("tab2");
        phone.key(Phone.RIGHT);
        phone.sleep(4000);
        phone.saveScreen("tab3");
        NotificationBadge nb=(NotificationBadge)Phones.screen();
        System.out.println("OFFS " + Phones.field(nb, BaseWidget.class, "scrollOffset") + " top " + nb.friendTab.index + " tabh " + nb.children2.getMinHeight());
        phone.sleep(3000);
        phone.saveScreen("tab3a");
        phone.key(Phone.DOWN); phone.sleep(2500);
        phone.saveScreen("tab3b");
        phone.key(Phone.DOWN); phone.sleep(2500);
        phone.saveScreen("tab3c");
        phone.key(Phone.UP); phone.sleep(2500);
        phone.saveScreen("tab3d");
        ScrollableListView c = nb.friendTab.container;
        System.out.println("LV root.y=" + (c.itemList.rootContainer.y>>8) + " vp=" + c.viewportSize + " min=" + (c.minScroll>>8) + " off=" + (((Integer)Phones.field(c, ScrollableListView.class, "scrollOffset"))>>8) + " item0.y=" + (((LayoutItem)c.getItem(0).getSubtitleView()).height>>8) + " h0=" + c.getItem(0).getMinHeight() + " start=" + (c.viewport.startY>>8) + " absRoot=" + (c.itemList.rootContainer.getAbsoluteY()>>8) + " rootH=" + (c.itemList.rootContainer.height>>8) + " abs0=" + (((LayoutItem)c.getItem(0).getSubtitleView()).getAbsoluteY()>>8) + " H=" + LayoutItem.ALIGN_RIGHT + " C=" + LayoutItem.ALIGN_CENTER);
        phone.key(Phone.SELECT); phone.sleep(4000);
        phone.saveScreen("viewer");
        System.out.println("SCREEN " + Phones.screen());
        phone.key(Phone.RIGHT); phone.sleep(3000);
        phone.saveScreen("viewer2");
        System.out.println("CALLS " + phone.server().calls());
    }
}
