package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/**
 * Job 35: started by the push registry for its autostart entry (the phone's boot), the program
 * removes the entry, connects with the stored session and registers the entry again.
 */
public class AutostartTest {

    private static final String REGISTER = "register autostart://: com.sonyericsson.fb.FbMIDlet *";

    @Test
    public void autostartReconnectsAndRegistersAgain() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "rememberedLogin");
        phone.startedByPush("autostart://:").run(this, "boot");
    }

    public void rememberedLogin(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", true);
        phone.await("the autostart entry", 15000, () -> !phone.pushConnections().isEmpty());
    }

    public void boot(Phone phone) throws Exception {
        phone.await("the entry registered again", 15000, () -> phone.pushCalls().size() == 3);
        assertEquals(Arrays.asList(REGISTER, "unregister autostart://:", REGISTER), phone.pushCalls());
        assertTrue(Api.getInstance().isConnected());
        assertTrue(phone.server().calls().contains("facebook.fql.query"));
    }
}
