package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

/**
 * Job 45: cache housekeeping (CacheManager, started at each login). Cache files (*.db under
 * fileconn.dir.private) older than 90 days are deleted, younger ones kept; when another user
 * than the last one logs in, every cache file is deleted. Other files are left alone.
 */
public class CacheHousekeepingTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void sameUserKeepsTheFreshFiles() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "annLogsIn");
        phone.run(this, "annAgain");
    }

    @Test
    public void anotherUserClearsTheCache() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "bobLogsIn");
        phone.run(this, "annAfterBob");
    }

    public void annLogsIn(Phone phone) throws Exception {
        logIn(phone, "ann@example.com", "ann123");
    }

    public void bobLogsIn(Phone phone) throws Exception {
        logIn(phone, "bob@example.com", "bob123");
    }

    public void annAgain(Phone phone) throws Exception {
        File[] files = cacheFiles(phone);
        logIn(phone, "ann@example.com", "ann123");
        phone.await("the expired file deleted", 10000, () -> !files[0].exists());
        phone.sleep(1500);
        assertTrue(files[1].exists());
        assertTrue(files[2].exists());
    }

    public void annAfterBob(Phone phone) throws Exception {
        File[] files = cacheFiles(phone);
        logIn(phone, "ann@example.com", "ann123");
        phone.await("the cache cleared", 10000, () -> !files[0].exists() && !files[1].exists());
        assertTrue(files[2].exists());
    }

    private static void logIn(Phone phone, String email, String password) throws Exception {
        Phones.logIn(phone, email, password, false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
    }

    /** An expired cache file, a fresh one and an old file that is no cache file, in the private folder. */
    private static File[] cacheFiles(Phone phone) throws Exception {
        File dir = new File(phone.fsRoot(), "c:/private");
        dir.mkdirs();
        File[] files = {new File(dir, "old-page.db"), new File(dir, "new-page.db"), new File(dir, "old-note.txt")};
        long[] ages = {100 * DAY, DAY, 100 * DAY};
        for (int i = 0; i < files.length; i++) {
            FileWriter w = new FileWriter(files[i]);
            w.write("result\n");
            w.close();
            files[i].setLastModified(System.currentTimeMillis() - ages[i]);
        }
        assertFalse(files[0].lastModified() > System.currentTimeMillis() - 90 * DAY);
        return files;
    }
}
