package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import harness.Phone;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import standin.Store;

/**
 * Job 31: the phone's gallery hands the program a photo (a JSR-211 invocation of a file:/// URL
 * of type image/jpeg); the program shows it with a caption field and uploads it (photos.upload).
 */
public class PhotoUploadTest {

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLUE);
        g.fillOval(width / 6, height / 8, width * 2 / 3, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static PhotoUploadScreen awaitPreview(Phone phone) throws Exception {
        Phones.awaitScreen(phone, PhotoUploadScreen.class, 5000);
        PhotoUploadScreen screen = (PhotoUploadScreen) Phones.screen();
        phone.await("the preview", 5000,
                () -> ((AnimatedImage) Phones.field(screen, PhotoUploadScreen.class, "photoView")).currentFrame2() != null);
        return screen;
    }

    @Test
    public void aLargePhotoIsScaledAndUploadedWithItsCaption() throws Throwable {
        Phones.home().run(this, "upload");
    }

    public void upload(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        Photos.putFile(phone, "c:/pictures/lake.jpg", jpeg(1200, 900));
        Photos.invoke("file:///c:/pictures/lake.jpg", "image/jpeg");
        PhotoUploadScreen preview = awaitPreview(phone);
        assertEquals("file:///c:/pictures/lake.jpg", preview.photoPath);
        Photos.multiTap(phone, "lake");
        phone.saveScreen("preview");
        phone.key(Phone.SELECT);

        // the photo is in Ann's album on the server, its longer side scaled down to 604
        Store store = phone.server().state();
        phone.await("the uploaded photo", 10000, () -> store.albumsOf("1001").size() == 3);
        Store.Album album = store.albumsOf("1001").get(2);
        assertEquals("Mobile Uploads", album.name);
        List<Store.Photo> photos = store.albumPhotos(album.aid);
        assertEquals(1, photos.size());
        assertEquals("lake", photos.get(0).caption);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(photos.get(0).data));
        assertEquals(604, sent.getWidth());
        assertEquals(453, sent.getHeight());
        // then the home screen (and the program goes to the background); the scaled copy is gone
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);
        assertEquals(0, new File(phone.fsRoot(), "c:/other").list().length);
    }

    @Test
    public void aPhotoWithAJapaneseFileNameIsUploadedWhole() throws Throwable {
        Phones.home().run(this, "japaneseName");
    }

    public void japaneseName(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        // small enough to go up unscaled, under its own name
        byte[] photo = jpeg(400, 300);
        String path = "c:/pictures/\u590f\u4f11\u307f\u306b\u5bb6\u65cf\u3068\u884c\u3063\u305f\u6e56\u306e\u5199\u771f\u305d\u306e\u4e00.jpg";
        Photos.putFile(phone, path, photo);
        Photos.invoke("file:///" + path, "image/jpeg");
        awaitPreview(phone);
        phone.key(Phone.SELECT);
        Store store = phone.server().state();
        phone.await("the uploaded photo", 10000, () -> store.albumsOf("1001").size() == 3);
        List<Store.Photo> photos = store.albumPhotos(store.albumsOf("1001").get(2).aid);
        assertEquals(1, photos.size());
        assertArrayEquals(photo, photos.get(0).data);
    }

    @Test
    public void anInvocationWithoutMimeTypeStartsNoUpload() throws Throwable {
        Phones.home().run(this, "noMimeType");
    }

    public void noMimeType(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        Photos.putFile(phone, "c:/pictures/lake.jpg", jpeg(400, 300));
        TransitionView home = Phones.screen();
        // a file URL without a type: nothing happens
        Photos.invoke("file:///c:/pictures/lake.jpg", null);
        phone.sleep(1500);
        assertSame(home, Phones.screen());
        // the homescreen's upload_photo command with an empty type: the preview, then the progress
        // screen, but no upload
        Photos.invoke("facebook://upload_photo", "facebook/action", "upload_photo", "file:///c:/pictures/lake.jpg", "");
        awaitPreview(phone);
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, LoadingScreen4.class, 5000);
        phone.sleep(1500);
        phone.saveScreen("no-upload");
        assertEquals(null, ((LoadingScreen4) Phones.screen()).pendingDialog);
        assertFalse(phone.server().calls().contains("facebook.photos.upload"));
        assertEquals(2, phone.server().state().albumsOf("1001").size());
    }

    @Test
    public void aPhotoHandedInBeforeTheLoginIsShownOnceLoggedInAndCancelLeadsHome() throws Throwable {
        Phones.home().run(this, "beforeLogin");
    }

    public void beforeLogin(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        Photos.putFile(phone, "c:/pictures/lake.jpg", jpeg(400, 300));
        Photos.invoke("file:///c:/pictures/lake.jpg", "image/jpeg");
        phone.sleep(1500); // the program shows its canvas again; a key pressed meanwhile is lost
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        assertEquals("file:///c:/pictures/lake.jpg", awaitPreview(phone).photoPath);
        // Cancel: no upload, the home screen (made now: the program had shown none)
        phone.key(Phone.SOFT_RIGHT);
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);
        assertFalse(phone.server().calls().contains("facebook.photos.upload"));
    }
}
