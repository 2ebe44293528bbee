/*
 * Drives the photo viewer by key presses on an emulated phone and checks it by reading private
 * fields of AlbumPhotoScreen. openAlbum opens one of Ann's albums, pid reads the shown photo, and
 * awaitPhoto waits until the viewer is at rest on a given photo. Each test hands Phones.home().run
 * the name of its body method, which then gets the phone. The bodies check that Right and Left
 * wrap round a three-photo album, that they do nothing in a one-photo album, and that Select posts
 * a typed comment but sends nothing from an empty field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import harness.Phone;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import standin.Store;

/** Job 21: the photo viewer: Left/Right through an album, its comments and a new comment. */
public class PhotoViewerTest {

    /** Opens the album in row n (0: photos of Ann, 1: Garden, 2: Summer trip) in the viewer. */
    static AlbumPhotoScreen openAlbum(Phone phone, int n) throws Exception {
        Photos.openAlbumsTab(phone);
        // The loop uses i <= n, so it presses Down n + 1 times; for the Summer trip row, n = 2
        // gives three presses.
        for (int i = 0; i <= n; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        // Waits up to 5 seconds for the viewer to become the current screen, so the cast below
        // does not fail.
        Phones.awaitScreen(phone, AlbumPhotoScreen.class, 5000);
        return (AlbumPhotoScreen) Phones.screen();
    }

    static String pid(AlbumPhotoScreen viewer) throws Exception {
        java.util.Vector<?> photos = (java.util.Vector<?>) Phones.field(viewer, AlbumPhotoScreen.class, "photos");
        // The photo is taken from the private photos Vector at the private currentIndex; a null
        // slot gives a null pid.
        Photo p = (Photo) photos.elementAt((Integer) Phones.field(viewer, AlbumPhotoScreen.class, "currentIndex"));
        return p == null ? null : p.getPid();
    }

    static void awaitPhoto(Phone phone, AlbumPhotoScreen viewer, String title, String pid) throws Exception {
        // The viewer counts as settled only when the title and pid match and both returnTransition
        // and commentsTask are null, so the next key is not pressed while those are still set.
        phone.await(title + " (" + pid + ") and its comments", 5000, () -> title.equals(Photos.viewerTitle(viewer))
                && pid.equals(pid(viewer)) && Phones.field(viewer, AlbumPhotoScreen.class, "returnTransition") == null
                && Phones.field(viewer, AlbumPhotoScreen.class, "commentsTask") == null);
    }

    @Test
    public void leftAndRightGoRoundTheAlbumAndACommentIsPosted() throws Throwable {
        Phones.home().run(this, "browseAndComment");
    }

    public void browseAndComment(Phone phone) throws Exception {
        AlbumPhotoScreen viewer = openAlbum(phone, 2); // Summer trip: 3001, 3002, 3003
        awaitPhoto(phone, viewer, "Photo 1 of 3", "3001");
        phone.key(Phone.RIGHT);
        awaitPhoto(phone, viewer, "Photo 2 of 3", "3002");
        phone.key(Phone.RIGHT);
        awaitPhoto(phone, viewer, "Photo 3 of 3", "3003");
        // Right on the last photo (3 of 3) wraps to the first.
        phone.key(Phone.RIGHT);
        awaitPhoto(phone, viewer, "Photo 1 of 3", "3001");
        // Left on the first photo wraps back to the last.
        phone.key(Phone.LEFT);
        awaitPhoto(phone, viewer, "Photo 3 of 3", "3003");

        // Select: the caption and comments, then a new comment in the field below them
        phone.key(Phone.SELECT);
        // Typing starts only once the viewer has built commentInput and the field reports
        // isChecked.
        phone.await("the comment field", 5000, () -> {
            InputArea input = (InputArea) Phones.field(viewer, AlbumPhotoScreen.class, "commentInput");
            return input != null && input.isChecked();
        });
        Photos.multiTap(phone, "nice");
        phone.saveScreen("typed");
        phone.key(Phone.SELECT);
        // Photo 3003 has no comments on the server at first, so exactly one comment means the new
        // one arrived; "1001" is Ann's user id.
        Store.Photo photo = phone.server().state().photo(3003);
        phone.await("the comment on the server", 5000, () -> photo.comments.size() == 1);
        assertEquals("nice", photo.comments.get(0).text);
        assertEquals("1001", photo.comments.get(0).from);
        // the viewer loads the comments again and shows the new one
        phone.await("the new comment in the viewer", 5000, () -> {
            // The viewer holds one comment only after it fetches the comments again following the
            // post.
            List<?> comments = (List<?>) Phones.field(viewer, AlbumPhotoScreen.class, "comments");
            return comments != null && comments.size() == 1;
        });
        phone.saveScreen("commented");
    }

    @Test
    public void leftAndRightDoNothingInAnAlbumOfOnePhoto() throws Throwable {
        Phones.home().run(this, "onePhoto");
    }

    public void onePhoto(Phone phone) throws Exception {
        AlbumPhotoScreen viewer = openAlbum(phone, 1); // Garden: 3004
        awaitPhoto(phone, viewer, "Photo 1 of 1", "3004");
        phone.keys(Phone.RIGHT, Phone.LEFT, Phone.RIGHT);
        // Half a second gives the three key presses time to act; unchanged title and pid and a
        // null slideTransition show that no slide began.
        phone.sleep(500);
        assertEquals("Photo 1 of 1", Photos.viewerTitle(viewer));
        assertEquals("3004", pid(viewer));
        assertNull(Phones.field(viewer, AlbumPhotoScreen.class, "slideTransition"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Throwable {
        Phones.home().run(this, "emptyComment");
    }

    public void emptyComment(Phone phone) throws Exception {
        AlbumPhotoScreen viewer = openAlbum(phone, 2);
        awaitPhoto(phone, viewer, "Photo 1 of 3", "3001");
        phone.key(Phone.SELECT);
        phone.await("the comments and the comment field", 5000, () -> {
            InputArea input = (InputArea) Phones.field(viewer, AlbumPhotoScreen.class, "commentInput");
            return input != null && input.isChecked();
        });
        phone.key(Phone.SELECT);
        phone.sleep(1500);
        assertFalse(phone.server().calls().contains("facebook.photos.addComment"));
        // Photo 3001 still has its two comments.
        assertEquals(2, phone.server().state().photo(3001).comments.size());
        // A single getComments call shows the viewer did not fetch the comments again after the
        // empty Select.
        assertEquals(1, Collections.frequency(phone.server().calls(), "facebook.photos.getComments"));
    }
}
