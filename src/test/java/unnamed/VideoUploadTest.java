package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Store;

/**
 * Job 32: a video handed to the program (a JSR-211 invocation of a file:/// URL of type video/*
 * or the homescreen's upload_video command): title and description, then video.getUploadLimits
 * and video.upload while the progress screen shows; the checks and their messages.
 */
public class VideoUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An MP4 file: its brand, a movie header of this many seconds and payload bytes of media. */
    static byte[] mp4(int seconds, int payload) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(16);
        o.writeBytes("ftypisom");
        o.writeInt(0);
        o.writeInt(8 + 108);
        o.writeBytes("moov");
        o.writeInt(108);
        o.writeBytes("mvhd");
        o.writeInt(0); // version, flags
        o.writeInt(0); // created
        o.writeInt(0); // modified
        o.writeInt(1000); // time scale
        o.writeInt(seconds * 1000); // duration
        o.write(new byte[108 - 28]);
        o.writeInt(8 + payload);
        o.writeBytes("mdat");
        o.write(new byte[payload]);
        return b.toByteArray();
    }

    /** Logs Ann in, puts a 10 s MP4 of 50 kB in c:/videos and hands it to the program. */
    static PhotoUploadScreen2 handIn(Phone phone, String type) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        Photos.putFile(phone, "c:/videos/clip.mp4", mp4(10, 50000));
        Photos.invoke("file:///c:/videos/clip.mp4", type);
        Phones.awaitScreen(phone, PhotoUploadScreen2.class, 5000);
        return (PhotoUploadScreen2) Phones.screen();
    }

    /**
     * Select on the video screen; the progress screen's error text once the task has failed (a
     * sent file first blanks the text, then the server's answer may set an error).
     */
    static String upload(Phone phone) throws Exception {
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, ProgressScreen.class, 5000);
        ProgressScreen progress = (ProgressScreen) Phones.screen();
        UrlLink text = (UrlLink) Phones.field(progress, ProgressScreen.class, "statusText");
        phone.await("the end of the upload", 10000,
                () -> !Localizer.getString(189).equals(text.content.getText()) && !"".equals(text.content.getText()));
        return text.content.getText();
    }

    @Test
    public void aVideoIsUploadedWithItsTitleAndDescription() throws Throwable {
        Phones.home().run(this, "video");
    }

    public void video(Phone phone) throws Exception {
        PhotoUploadScreen2 screen = handIn(phone, "video/mp4");
        assertEquals("file:///c:/videos/clip.mp4", screen.mediaUrl);
        Photos.multiTap(phone, "lake");
        phone.key(Phone.DOWN);
        Photos.multiTap(phone, "swim");
        phone.saveScreen("title");
        phone.key(Phone.SELECT);
        phone.await("the uploaded video", 10000, () -> phone.server().state().videosOf("1001").size() == 1);
        Phones.awaitScreen(phone, NotificationBadge.class, 5000); // then the home screen again, by itself
        List<String> calls = phone.server().calls();
        assertTrue(calls.indexOf("facebook.video.getUploadLimits") < calls.indexOf("facebook.video.upload"));
        List<Store.Video> videos = phone.server().state().videosOf("1001");
        assertEquals(1, videos.size());
        assertEquals("lake", videos.get(0).title);
        assertEquals("swim", videos.get(0).description);
        assertEquals("video/mp4", videos.get(0).mime);
        assertEquals(mp4(10, 50000).length, videos.get(0).data.length);
    }

    @Test
    public void aTypeNotOnTheListIsRefusedAndNothingIsSent() throws Throwable {
        Phones.home().run(this, "unsupportedType");
    }

    public void unsupportedType(Phone phone) throws Exception {
        handIn(phone, "video/x-matroska");
        assertEquals(Localizer.getString(184), upload(phone));
        phone.saveScreen("refused");
        assertFalse(phone.server().calls().contains("facebook.video.getUploadLimits"));
        assertFalse(phone.server().calls().contains("facebook.video.upload"));
    }

    @Test
    public void theServerRefusesAFileOverItsOwnLimit() throws Throwable {
        Phones.home().run(this, "overServerLimit");
    }

    public void overServerLimit(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        Photos.putFile(phone, "c:/videos/big.mp4", mp4(10, 10485760)); // the server takes 10485760 bytes at most
        Photos.invoke("file:///c:/videos/big.mp4", "video/mp4");
        Phones.awaitScreen(phone, PhotoUploadScreen2.class, 5000);
        assertEquals(Localizer.getString(187), upload(phone));
        assertTrue(phone.server().calls().contains("facebook.video.upload"));
        assertEquals(0, phone.server().state().videosOf("1001").size());
    }

    /** A phone whose JAD lowers the server's limits: 40 kB and 5 s. */
    Phone limitedPhone() throws Exception {
        File jad = tmp.newFile("limits.jad");
        String base = new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("basedir", "."),
                "src/main/jad/FbMIDlet.jad").toPath()), "UTF-8");
        FileOutputStream out = new FileOutputStream(jad);
        out.write((base + "Facebook-Video-Upload-Size-Limit: 40000\nFacebook-Video-Upload-Length-Limit: 5\n").getBytes("UTF-8"));
        out.close();
        return Phones.home().jad(jad);
    }

    @Test
    public void aFileOverTheSizeLimitIsRefused() throws Throwable {
        limitedPhone().run(this, "tooLarge");
    }

    public void tooLarge(Phone phone) throws Exception {
        handIn(phone, "video/mp4"); // 50 kB
        assertEquals(Localizer.getString(187), upload(phone));
        assertTrue(phone.server().calls().contains("facebook.video.getUploadLimits"));
        assertFalse(phone.server().calls().contains("facebook.video.upload"));
        assertEquals(0, phone.server().state().videosOf("1001").size());
    }

    @Test
    public void aVideoOverTheLengthLimitIsRefused() throws Throwable {
        limitedPhone().run(this, "tooLong");
    }

    public void tooLong(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        Photos.putFile(phone, "c:/videos/long.mp4", mp4(8, 1000)); // 1 kB, 8 s
        Photos.invoke("facebook://upload_video", "facebook/action", "upload_video", "file:///c:/videos/long.mp4", "video/mp4");
        Phones.awaitScreen(phone, PhotoUploadScreen2.class, 5000);
        assertEquals(Localizer.getString(186), upload(phone));
        assertFalse(phone.server().calls().contains("facebook.video.upload"));
    }
}
