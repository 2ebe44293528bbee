/*
 * Opens the albums page on home tab 3 and the Photos tab of two friends' profiles through the
 * Photos helpers, then reads album rows from each page's container. The own page lists the
 * tagged-photos album first, then her albums by name; focusing a row fetches its thumbnails into
 * the row's private friends field. A friend with no albums and no tags gets the empty message once
 * an FQL query has reached the fake server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.List;
import org.junit.Test;

/** Job 11: photo albums on home tab 3 and on a friend's profile (its Photos tab). */
public class PhotoAlbumsTest {

    @Test
    public void tab3ShowsPhotosOfTheUserAndHerAlbumsWithThumbnails() throws Throwable {
        Phones.home().run(this, "ownAlbums");
    }

    public void ownAlbums(Phone phone) throws Exception {
        NewsFeedPage page = Photos.openAlbumsTab(phone);
        phone.saveScreen("albums");
        List<InviteDialog> rows = Photos.rows(page.container, InviteDialog.class);
        Album tagged = Photos.album(rows.get(0));
        assertEquals(1, tagged.type); // "Photos of Ann Lee": the photos she is tagged in
        assertEquals(3, tagged.getSize());
        assertEquals("Garden", Photos.album(rows.get(1)).getAlbumName());
        assertEquals(1, Photos.album(rows.get(1)).getSize());
        assertEquals("Summer trip", Photos.album(rows.get(2)).getAlbumName());
        assertEquals(3, Photos.album(rows.get(2)).getSize());
        // The container's item 1 is a section whose title label must hold string 0.
        assertEquals(Localizer.getString(0), ((ListSection) page.container.getItem(1)).titleLabel.getText());

        // Down from the "Friends' photos" button focuses the first row, which fetches its thumbnails
        phone.key(Phone.DOWN);
        // The friends field stays null until the first row gets focus, and then holds three
        // thumbnails for its three photos.
        phone.await("the thumbnails", 5000, () -> Phones.field(rows.get(0), InviteDialog.class, "friends") != null);
        assertEquals(3, ((java.util.Vector<?>) Phones.field(rows.get(0), InviteDialog.class, "friends")).size());
        // Two more Downs move from the first row to the third, Summer trip, whose first photo of
        // three opens on Select.
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phones.awaitScreen(phone, AlbumPhotoScreen.class, 5000);
        phone.await("the album's first photo", 5000,
                () -> "Photo 1 of 3".equals(Photos.viewerTitle((AlbumPhotoScreen) Phones.screen())));
    }

    @Test
    public void aFriendsPhotosTabFetchesTheThumbnailsOfAFocusedAlbum() throws Throwable {
        Phones.home().run(this, "friendsAlbums");
    }

    public void friendsAlbums(Phone phone) throws Exception {
        NewsFeedPage photos = Photos.openFriendsPhotosTab(phone, 3, "1003"); // Carla Diaz
        // The rows appear after the tab opens, so they are counted until both of Carla's albums
        // are there.
        phone.await("Carla's albums", 10000, () -> Photos.rows(photos.container, InviteDialog.class).size() == 2);
        InviteDialog album = Photos.rows(photos.container, InviteDialog.class).get(1); // Running club
        phone.key(Phone.DOWN);
        phone.await("the album's thumbnails", 5000, () -> Phones.field(album, InviteDialog.class, "friends") != null);
        phone.saveScreen("thumbnails");
    }

    @Test
    public void aFriendWithoutPhotosShowsTheEmptyMessageOnHisPhotosTab() throws Throwable {
        Phones.home().run(this, "friendWithoutPhotos");
    }

    public void friendWithoutPhotos(Phone phone) throws Exception {
        NewsFeedPage photos = Photos.openFriendsPhotosTab(phone, 4, "1006"); // Fiona Walsh: no albums, tagged in no photo
        phone.await("the empty message", 10000, () -> Localizer.getString(74).equals(Photos.message(photos.container)));
        phone.saveScreen("empty");
        assertTrue(phone.server().calls().contains("facebook.fql.query"));
    }
}
