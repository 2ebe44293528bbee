package unnamed;

import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The operator lock: with Facebook-Operator-Locked on, the program starts only on the networks
 * Facebook-Allowed-Operators lists (mcc:mnc or mcc) and otherwise ends at once. The JAD that
 * ships sets no lock; these tests run with a copy that does.
 */
public class OperatorLockTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Phone locked(String mcc, String mnc) throws Exception {
        File jad = folder.newFile("locked.jad");
        String text = new String(Files.readAllBytes(new File("src/main/jad/FbMIDlet.jad").toPath()), StandardCharsets.UTF_8)
                + "Facebook-Operator-Locked: 1\nFacebook-Allowed-Operators: 240:01, 238\n";
        Files.write(jad.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Phones.home().jad(jad).property("com.sonyericsson.net.mcc", mcc).property("com.sonyericsson.net.mnc", mnc);
    }

    @Test
    public void endsAtStartOnAnotherNetwork() throws Throwable {
        locked("310", "260").run(this, "ends");
    }

    public void ends(Phone phone) throws Exception {
        phone.await("the program to end", 5000, phone::exited);
        assertTrue(phone.server().calls().isEmpty());
    }

    @Test
    public void startsOnAListedNetwork() throws Throwable {
        locked("238", "20").run(this, "starts");
    }

    public void starts(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
    }
}
