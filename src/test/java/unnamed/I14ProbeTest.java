package unnamed;

import harness.Phone;
import org.junit.Test;

public class I14ProbeTest {

    @Test
    public void probe() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "scenario");
    }

    public void scenario(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        NotificationBadge nb = (NotificationBadge) Phones.screen();
        for (int i = 0; i < 6 && nb.children2.getSelectedId() != 2; i++) { phone.key(Phone.RIGHT); phone.sleep(600); }
        System.out.println("tab " + nb.children2.getSelectedId());
        InputArea f = (InputArea) Phones.field(nb.streamTab, ListScreen.class, "textField");
        for (int i = 0; i < 6; i++) {
            System.out.println("active " + Phones.field(f, InputArea.class, "active") + " focusedLeaf " + nb.getFocusedLeaf());
            phone.saveScreen("friends" + i);
            phone.key(Phone.DOWN);
            phone.sleep(400);
        }
    }
}
