package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Job 25: poke a friend from the Info tab of his profile, after the confirm dialog; Cancel sends nothing. */
public class PokeTest {

    @Test
    public void pokeAfterTheConfirmDialog() throws Throwable {
        Phones.home().run(this, "poke");
    }

    public void poke(Phone phone) throws Exception {
        openPokeDialog(phone);
        phone.saveScreen("dialog");
        phone.key(Phone.SELECT);
        Friends.awaitNoDialog(phone);
        phone.await("the poke", 5000, () -> phone.server().state().pokesTo("1002").contains("1001"));
    }

    @Test
    public void cancelSendsNoPoke() throws Throwable {
        Phones.home().run(this, "cancel");
    }

    public void cancel(Phone phone) throws Exception {
        openPokeDialog(phone);
        phone.key(Phone.SOFT_RIGHT);
        Friends.awaitNoDialog(phone);
        phone.sleep(1500);
        assertFalse(phone.server().calls().contains("facebook.pokes.poke"));
        assertTrue(phone.server().state().pokesTo("1002").isEmpty());
    }

    /** Bob's profile, Info tab, Down to the Poke button, Select: the dialog "Poke Bob Jones?". */
    private static void openPokeDialog(Phone phone) throws Exception {
        ListScreen list = Friends.openFriendsTab(phone, Friends.logIn(phone));
        ProfileScreen info = Friends.openInfo(phone, Friends.openProfile(phone, list, 0));
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
        OptionDialog dialog = Friends.awaitDialog(phone);
        assertTrue(dialog instanceof OwnerEventTask);
        assertEquals(Arrays.asList("Poke"), Friends.rows(dialog));
    }
}
