package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.List;
import org.junit.Test;

/** Job 12: friends' recent photos, the other page of tab 3, and back to the albums. */
public class FriendsPhotosTest {

    @Test
    public void friendsPhotosNewestFirstThenOnePhotoThenBackToTheAlbums() throws Throwable {
        Phones.home().run(this, "friendsPhotos");
    }

    public void friendsPhotos(Phone phone) throws Exception {
        Photos.openAlbumsTab(phone);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        phone.key(Phone.SELECT); // the focused "Friends' photos" button
        phone.await("the friends' photos", 10000, () -> Photos.rows(home.commentsTab.container, AlbumItem.class).size() == 3);
        assertSame(home.commentsTab, home.children2.getContentById(3));
        phone.saveScreen("friends-photos");
        // the newest 20 photos of albums owned by Ann's friends (Bob, Carla, Fiona): owner, album
        List<AlbumItem> rows = Photos.rows(home.commentsTab.container, AlbumItem.class);
        String[][] expected = {{"1003", "310", "Along the river"}, {"1002", "320", "Sunday soup"}, {"1003", "310", "Club race"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], Phones.field(rows.get(i), AlbumItem.class, "link"));
            assertEquals(expected[i][1], Phones.field(rows.get(i), AlbumItem.class, "key"));
            assertTrue(((String) Phones.field(rows.get(i), AlbumItem.class, "text")).contains(expected[i][2]));
        }

        // Select on the first photo shows its album (Carla's "Running club", two photos)
        phone.keys(Phone.DOWN, Phone.SELECT);
        Phones.awaitScreen(phone, AlbumPhotoScreen.class, 5000);
        AlbumPhotoScreen viewer = (AlbumPhotoScreen) Phones.screen();
        phone.await("the album in the viewer", 5000, () -> "Photo 1 of 2".equals(Photos.viewerTitle(viewer)));
        phone.key(Phone.SOFT_RIGHT);
        Phones.awaitScreen(phone, NotificationBadge.class, 5000);

        // the "My albums" button has the focus again: Select goes back to the albums
        phone.key(Phone.SELECT);
        phone.await("the albums page", 5000, () -> home.children2.getContentById(3) == home.friendTab);
        phone.await("Ann's albums", 10000, () -> Photos.rows(home.friendTab.container, InviteDialog.class).size() == 3);
    }
}
