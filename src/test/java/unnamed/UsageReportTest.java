package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.List;
import java.util.Map;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import standin.Store;

/**
 * Job 46: data counters and the usage report. Bytes received (images) and sent (uploads) are
 * added to records 1 and 2 of the record store FACEBOOK_FS_DATA_COUNTERS (UsageCounter); after
 * the login UsageReporter sends them in KB to the JAD's Facebook-Bytes-Loaded-Report-Url at
 * once and then every Facebook-Bytes-Loaded-Report-Interval hours, and sets them back to 0.
 * Without that URL (the shipped JAD) nothing is sent and the counts stay.
 */
public class UsageReportTest {

    private static final String STORE = "FACEBOOK_FS_DATA_COUNTERS";

    @Test
    public void receivedBytesAreCountedAndKeptWithoutAReportUrl() throws Throwable {
        Phones.home().run(this, "counted");
    }

    public void counted(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        phone.await("the pictures' bytes counted", 10000, () -> counter(1) > 1000);
        phone.sleep(1000);
        assertTrue(phone.server().state().usageReports().isEmpty());
    }

    @Test
    public void countersAreReportedAfterTheLogin() throws Throwable {
        Phones.home().jad(HomescreenCommandsTest.jad("Facebook-Bytes-Loaded-Report-Url: http://report.standin.example/usage",
                "Facebook-Bytes-Loaded-Report-Interval: 24")).run(this, "reported");
    }

    public void reported(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        UsageCounter.addToFirstCounter(5 * 1024 + 100); // counted in an earlier session
        UsageCounter.addToSecondCounter(2 * 1024);
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        phone.await("the report", 15000, () -> !phone.server().state().usageReports().isEmpty());
        List<Store.Report> reports = phone.server().state().usageReports();
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0).params;
        assertTrue(report.toString(), Integer.parseInt(report.get("dataReceived")) >= 5);
        assertEquals("2", report.get("dataSent"));
        assertEquals("IMEI004402000000001", report.get("IMEI"));
        assertEquals("1.0.0", report.get("appversion"));
        assertEquals("240", report.get("mcc"));
        assertEquals(0, counter(2)); // reported: set back
    }

    private static long counter(int record) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            return store.getNumRecords() < record ? 0 : Long.parseLong(new String(store.getRecord(record)));
        } finally {
            store.closeRecordStore();
        }
    }
}
