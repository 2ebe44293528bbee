/*
 * Shows one album photo full-screen and, in a second mode, its caption, a stats panel and its
 * comments, with an input area for posting a new comment. Photos sit in a Vector padded with null
 * slots up to the album size. Showing a null slot queues a PhotoFetchTask for up to five
 * neighbouring missing photos, and onComplete fills the slots and redraws through
 * showCurrentPhoto. Comment counts are cached per index, with -1 meaning unknown, and only one
 * PhotoCommentsLoader runs at a time. setStyle turns key presses into index changes with slide
 * animations, mode switches and comment posts; when the screen is built from ids, setVisible4
 * first queues an AlbumLoader to get the album.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AlbumPhotoScreen extends BaseScreen implements TaskListener, StatusListener {
  private static final Image titleBarImage = TextUtil.loadImage("/fullscreen-titlebar.png");
  /**
   * Photo area height: ALIGN_RIGHT minus the soft key bar's minimum height and the title bar image
   * height, fixed once when the class loads.
   */
  private static final int listHeight = ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - titleBarImage.getHeight();
  private static final int screenWidth = ALIGN_LEFT;
  /**
   * 1 after moving to the next photo, 0 after moving back; prefetchPhotos uses it to pick which
   * side of the selected index to fetch.
   */
  private int direction = 1;
  private Job slideTransition = null;
  /**
   * Non-null while a comment load is pending, which blocks loadComments and comment posting; it is
   * cleared by onComplete, onError or hiding the screen.
   */
  private PhotoCommentsLoader commentsTask;
  /**
   * Photo id the pending comment load was started for; onComplete compares it with photoId to drop
   * results for a photo the user has left.
   */
  private String commentsPhotoId;
  private AddCommentRequest commentPostTask;
  private PhotoFetchTask photoLoadTask;
  private String photoId;
  private int currentIndex;
  private Album album;
  /**
   * One slot per album index in order; a null slot is a photo not fetched yet.
   */
  private Vector photos;
  private Vector photoCommentCounts;
  /**
   * Comments of the current photo, or null when they must be loaded; set to null before a post so
   * the list is fetched again afterwards.
   */
  private Vector comments;
  private int photoCount;
  /**
   * Replaced by resp.getElapsed() on every completion and passed to each comment row.
   */
  private long lastUpdateTime;
  private PhotoItem photoView;
  private AlbumNavigator infoBar;
  private ScrollableListView commentPanel;
  private InputArea commentInput;

  /**
   * Display mode. Possible values are MODE_PHOTO (default) and MODE_INFO.
   */
  private int mode = MODE_PHOTO;
  private String albumId;
  private String albumName;

  /**
   * Mode identifier: photo view.
   */
  private static final int MODE_PHOTO = 0;

  /**
   * Mode identifier: show caption and comments.
   */
  private static final int MODE_INFO = 1;
  private static final Image commentIcon = TextUtil.loadImage("/albumview_comment.png");
  /**
   * Set to 0 when a navigation key changes the photo; once the previous key is no longer just
   * pressed, it returns to 1 and startTransition runs once.
   */
  private int prevKeyReady = 1;
  private int nextKeyReady = 1;
  /**
   * Clock task added by startTransition; stopTransition flags it cancelled and removes it.
   */
  private Job returnTransition;

  /**
   * Creates a new Photo viewer Form.
   *
   * @param photoAlbum the album containing the photos.
   * @param photoList  vector containing the loaded photos
   */
  static Image getTitleBarImage() {
    return titleBarImage;
  }

  static Image getCommentIcon() {
    return commentIcon;
  }

  static PhotoItem getPhotoView(AlbumPhotoScreen screen) {
    return screen.photoView;
  }

  static Job getSlideTransition(AlbumPhotoScreen screen) {
    return screen.slideTransition;
  }

  /**
   * With comments null, the next showCurrentPhoto in info mode loads them again.
   */
  static void clearComments(AlbumPhotoScreen screen) {
    screen.comments = null;
  }

  static void clearReturnTransition(AlbumPhotoScreen screen) {
    screen.returnTransition = null;
  }

  /**
   * photoList is used directly and not copied, so the caller's Vector also grows by the padding
   * nulls. The screen starts hidden; setVisible4(true) later calls showCurrentPhoto for the first
   * time.
   */
  public AlbumPhotoScreen(int photoIndex, Album photoAlbum, Vector photoList, long lastUpdate) {
    super(true);
    this.album = photoAlbum;
    photos = photoList;
    photoCount = photoAlbum.getSize();
    lastUpdateTime = lastUpdate;
    if (photos == null) {
      photos = new Vector();
    }

    // If the total number of photos is larger than the vector size, fill the
    // vector with nulls that will be replaced by the fetched photos.
    if ((photoCount > photos.size())) {
      // E.g. an album of 12 with 4 loaded photos gets 8 null slots, at indexes 4 to 11.
      int missing = photoCount - photos.size();
      for (int i = 0; i < missing; i++) {
        photos.addElement(null);
      }
    }
    photoCommentCounts = new Vector();
    for (int i = 0; i < photoCount; i++) {
      photoCommentCounts.addElement(new Integer(-1));
    }
    setVisible(false);
    infoBar = new AlbumNavigator(photoCount > 1);
  }
  
  /**
   * Builds the screen from ids only: photos stays null and photoCount starts at 50 until the
   * AlbumLoader result in onComplete sets the real album size.
   */
  public AlbumPhotoScreen(int photoIndex, String pid, String aid, long pUpdateTime) {
	  super(true);
	  this.albumId = pid;
	  this.albumName = aid;
	  this.photos = null;
	  this.lastUpdateTime = pUpdateTime;
	  this.setVisible(false);
	  photoCount = 50;
	  if ((photos != null) && (photoCount > photos.size())) {
	      int missing = photoCount - photos.size();
	      for (int i = 0; i < missing; i++) {
	        photos.addElement(null);
	      }
	    }
	    photoCommentCounts = new Vector();
	    // Gives 50 unknown counts; onComplete appends more only when the real album is larger.
	    for (int i = 0; i < photoCount; i++) {
	      photoCommentCounts.addElement(new Integer(-1));
	    }
	    infoBar = new AlbumNavigator(photoCount > 1);
  }
  
  /**
   * Keeps the navigator's order three above this screen's own order.
   */
  public final void setOrder(int ord) {
    super.setOrder(ord);
    if (infoBar != null) {
      infoBar.setOrder((ord + 3));
    }
  }
  
  /**
   * Displays the currently selected "fullscreen" photo.
   */
  public final void showCurrentPhoto() {
    Photo curPhoto;
    int cpc;
    // Nothing is shown until photos exists, as with the id-only constructor before its album
    // arrives.
    if ((photos == null)) {
      return;
    }
    curPhoto = (Photo) photos.elementAt(currentIndex);
    infoBar.attach(((Localizer.getString(4) + " ") + (currentIndex + 1) + " " + Localizer.getString(3) + " " + photos.size()));
    // Tears down the previous info view, so each call rebuilds it for the current index and mode.
    if (commentPanel != null) {
      commentPanel.dispose();
      removeChild(commentPanel.itemList.rootContainer);
      commentPanel = null;
      if (commentInput != null) {
        removeChild(commentInput);
        removeChild(commentInput.container);
        commentInput = null;
      }
    }
    if (mode == MODE_PHOTO) {
      // A missing photo is fetched, and onComplete calls back here once its slot is filled.
      if ((curPhoto == null)) {
        prefetchPhotos(currentIndex);
      } else {
        if (photoView != null) {
          photoView.setVisible(true);
        }
        // Cleared so the next navigation key can start a new slide.
        slideTransition = null;
        if (((photoView == null))) {
          photoView = new PhotoItem(curPhoto, 2, this, visible3, screenWidth, listHeight);
          photoView.setAlignment(3);
          // Shrinks the height by half of (soft key bar height minus title bar height) shifted
          // left 8 bits; e.g. 30 and 20 remove (10 << 8) / 2 = 1280.
          photoView.setSize(photoView.width, (photoView.height - (((SoftkeysBar.getInstance().getMinHeight() - titleBarImage.getHeight()) << 8) / 2)));
          photoView.focusable = true;
          addChild(photoView);
        } else {
          // Reuses the existing item: x goes back to 0 and the new photo is set on it.
          photoView.setPosition(0, photoView.y);
          photoView.setPhoto(curPhoto);
          photoView.onIndexChanged(0);
        }
        photoId = curPhoto.getPid();
        // An unknown count (-1) starts a comment load; a cached count goes straight to the
        // navigator.
        if ((cpc = ((Integer) photoCommentCounts.elementAt(currentIndex)).intValue()) == -1) {
          loadComments();
        } else {
          infoBar.setCount(cpc);
        }
      }
    }
    if (mode == MODE_INFO) {
      if (photoView != null) {
        photoView.setVisible(false);
      }
      if ((curPhoto == null)) {
        prefetchPhotos(currentIndex);
        return;
      }
      // The comment input is created only while connected; without it the list gets the full
      // height.
      if (Api.getInstance().isConnected()) {
        commentInput = new InputArea(ALIGN_LEFT, Localizer.getString(25), Localizer.getString(22), 1024, LauncherConfig.bodyFont, LauncherConfig.plainFont, 3);
        commentInput.setListener(SoftkeysBar.getInstance(), Localizer.getString(117));
        commentInput.focusable = true;
      }
      // Local height shadows the static one so the input's minimum height can be taken off.
      int listHeight = (ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() - titleBarImage.getHeight());
      if ((commentInput != null)) {
        listHeight -= commentInput.getMinHeight();
      }
      commentPanel = new ScrollableListView(theme, getClock(), true, titleBarImage.getHeight(), listHeight);
      commentPanel.itemList.rootContainer.setSize(0, 0);
      addChild(commentPanel.itemList.rootContainer);
      StatsPanel sp;
      String caption = curPhoto.getCaption();
      // With a non-empty album name the caption becomes "name - caption", or just the name when
      // the photo caption is empty; otherwise the photo caption is used as is.
      if ((((album == null) || (album.getAlbumName() == null)) || album.getAlbumName().equals(""))) {
      } else {
        if (!("".equals(caption))) {
          caption = album.getAlbumName() + " - " + caption;
        } else {
          caption = album.getAlbumName();
        }
      }
      sp = new StatsPanel(this, curPhoto, caption, currentIndex + 1, photos.size());
      sp.onIndexChanged(visible3 ? 0 : 1);
      photoId = curPhoto.getPid();
      commentPanel.addItem(sp);
      commentPanel.scrollToSelected();
      // Comments already loaded are built now; otherwise they are loaded below and onComplete
      // builds them.
      if ((comments != null)) {
        buildComments();
      }
      if ((cpc = ((Integer) photoCommentCounts.elementAt(currentIndex)).intValue()) != -1) {
        infoBar.setCount(cpc);
      }
      if ((comments == null)) {
        loadComments();
      }
    }
  }

  /**
   * Fetches the missing photos next to the selected photo, in the current direction.
   *
   * @param photoNr The selected photo number.
   */
  private void prefetchPhotos(int photoNr) {
    // Counts the selected slot plus the null slots after it (direction 1) or before it, stopping
    // at a loaded photo, the list end or five in total. E.g. going back from 7 with slots 3 to 7
    // null gives count 5 and loadIndex 7 - 4 = 3.
    int loadIndex = photoNr;
    int maxPrefetch = 5;
    int count = 1;
    if ((direction == 1)) {
      for (int i = photoNr + 1; ((i < photoCount) && (count < maxPrefetch) && ((photos.elementAt(i) == null))); i++) {
        count++;
      }
      loadIndex = photoNr;
    } else {
      for (int i = photoNr - 1; ((i >= 0) && (count < maxPrefetch) && ((photos.elementAt(i) == null))); i--) {
        count++;
      }
      loadIndex = photoNr - (count - 1);
    }
    // An Album object is preferred over the album id; with neither, nothing is queued.
    if (((album != null))) {
      photoLoadTask = new PhotoFetchTask(this, album, loadIndex, count);
    } else if (((albumId != null))) {
      photoLoadTask = new PhotoFetchTask(this, albumId, loadIndex, count);
    } else {
      return;
    }
    Api.getInstance().enqueue(photoLoadTask);
  }

  /**
   * Loads comments for the currently selected photo.
   */
  private void loadComments() {
    // While a load is pending nothing new starts; onComplete reloads when the pending load was for
    // another photo.
    if ((commentsTask == null)) {
      commentsPhotoId = photoId;
      commentsTask = new PhotoCommentsLoader(this, photoId);
      Api.getInstance().enqueue(commentsTask);
    }
  }

  /**
   * Switches the display mode and shows the current photo again.
   *
   * @param m The new mode.
   */
  private void setMode(int m) {
    // Does nothing before the photo list exists.
    if ((photos == null)) {
      return;
    }
    mode = m;
    showCurrentPhoto();
  }

  public final void startTransitionIn() {
    if (infoBar != null) {
      infoBar.show();
    }
    super.startTransitionIn();
  }

  public final void resetTransition() {
    super.resetTransition();
    if (infoBar != null) {
      infoBar.hide();
    }
  }

  public final void update() {
    super.update();
    if (infoBar != null) {
      // Places the navigator at half of ALIGN_LEFT and ALIGN_RIGHT, shifted left 8 bits, from this
      // screen's x and y.
      infoBar.setPosition((x - (((ALIGN_LEFT / 2) << 8)))
              , (y - (((ALIGN_RIGHT / 2) << 8)))
      );
    }
  }

  public final void onBegin() {
    String transitionString = "";
    infoBar.setHighlighted(true);
    // The second soft key label (string 117) appears only in photo mode.
    if (mode == MODE_PHOTO) {
      transitionString = Localizer.getString(117);
    }
    SoftkeysBar.getInstance().setSoftkeys("", transitionString, Localizer.getString(113));
  }

  public final void onShow() {
  }

  /**
   * Handles one key state per call, in priority order: leaving the input (bit 4), typing into it,
   * entering it from the last list row (bit 8), bit 8388608, next (bit 2), previous (bit 1), bit
   * 16, then list keys; each handled case returns.
   */
  public final void setStyle(KeyState keys) {
    // The navigator gets keys unless the album holds exactly one photo slot.
    if ((((infoBar != null)) && ((((photos == null)) || (photos.size() != 1))))) {
      infoBar.setStyle(keys);
    }
    if ((keys.isPressed(4) && ((commentInput != null)) && ((commentInput.isChecked())))) {
      commentInput.setFocused(false);
      commentPanel.setSelectorEnabled(true);
      commentPanel.scrollToEnd();
      return;
    }
    if ((((commentInput != null)) && commentInput.isChecked()) && (commentInput.handleKey(keys))) {
      return;
    }
    // Focus moves into the input only when the list cursor is on its last row.
    if ((keys.isPressed(8) && ((commentInput != null)) && ((commentPanel != null)) && ((commentPanel.itemList.cursorIndex == (commentPanel.itemList.items.size() - 1))))) {
      commentInput.setFocused(true);
      commentPanel.setSelectorEnabled(false);
      return;
    }
    // In photo mode the key is consumed and the listener is told false; in info mode the screen
    // goes back to photo mode and refreshes its soft keys.
    if (keys.isPressed(8388608)) {
      if ((mode == MODE_PHOTO)) {
        keys.markConsumed(8388608);
        keys.update();
        notifyListener(false);
        return;
      } else if ((mode == MODE_INFO)) {
        setMode(MODE_PHOTO);
        onBegin();
        return;
      }
    }
    if ((keys.isPressed(2) && (photoCount > 1))) {
      if ((((photos != null)) && (photos.size() != 1))) {
        stopTransition();
        prevKeyReady = 0;
        direction = 1;
        // Wraps from the last index to 0; e.g. with 5 photos, index 4 becomes 0.
        if ((currentIndex + 1) >= photoCount) {
          if ((currentIndex == 0)) {
            return;
          }
          currentIndex = 0;
        } else {
          currentIndex++;
        }
        if ((photos != null)) {
          infoBar.attach(((Localizer.getString(4) + " ") + (currentIndex + 1) + " " + Localizer.getString(3) + " " + photos.size()));
        }
        if ((photoView != null)) {
          photoView.onIndexChanged(1);
        }
        onBegin();
        // The slide starts only if none is running; showCurrentPhoto clears slideTransition once a
        // photo is shown.
        if ((slideTransition == null)) {
          // Next slides by -ALIGN_LEFT << 8, previous by +ALIGN_LEFT << 8.
          slideTransition = new FriendPageTask(this, ((-ALIGN_LEFT) << 8));
          getClock().addTask(slideTransition);
        }
        return;
      }
      return;
    } else if ((!keys.isJustPressed(2) && (nextKeyReady == 0))) {
      if ((((photos != null)) && (photos.size() != 1))) {
        nextKeyReady = 1;
        startTransition();
        return;
      }
      return;
    }
    if (keys.isPressed(1) && ((photoCount > 1))) {
      if ((((photos != null)) && (photos.size() != 1))) {
        stopTransition();
        prevKeyReady = 0;
        direction = 0;
        // Wraps from index 0 to photoCount - 1.
        if ((currentIndex - 1) < 0) {
          currentIndex = photoCount - 1;
        } else {
          currentIndex--;
        }
        if ((photos != null)) {
          infoBar.attach(((Localizer.getString(4) + " ") + (currentIndex + 1) + " " + Localizer.getString(3) + " " + photos.size()));
        }
        if ((photoView != null)) {
          photoView.onIndexChanged(1);
        }
        onBegin();
        if ((slideTransition == null)) {
          slideTransition = new FriendListTask(this, (ALIGN_LEFT << 8));
          getClock().addTask(slideTransition);
        }
        return;
      }
      return;
    } else if ((!keys.isJustPressed(1) && (prevKeyReady == 0))) {
      if ((((photos != null)) && (photos.size() != 1))) {
        prevKeyReady = 1;
        startTransition();
        return;
      }
      return;
    }
    // Bit 16 opens info mode from photo mode, or posts the typed text when the input is focused.
    if ((keys.isPressed(16) && ((mode == MODE_PHOTO)))) {
      setMode(MODE_INFO);
      return;
    } else if ((keys.isPressed(16) && ((commentInput != null)) && ((commentInput.isChecked())))) {
      // While a comment load or another post is pending the key does nothing and the typed text
      // stays.
      boolean processing = (((commentsTask != null) || (commentPostTask != null)));
      String body;
      if (!(processing)) {
        body = commentInput.getText();
        commentInput.setText("");
        if ((((body != null)) && !(body.equals("")))) {
          comments = null;
          commentPostTask = new AddCommentRequest(this, photoId, body);
          Api.getInstance().enqueue(commentPostTask);
        }
      }
      return;
    } else if ((((commentInput == null) || !((commentInput.isChecked()))) && ((commentPanel != null)) && ((mode == MODE_INFO)))) {
      commentPanel.handleKey(keys);
      return;
    }
  }

  /**
   * Called when a request fails; forgets the finished request.
   *
   * @param resp Response object.
   */
  public final void onError(Response resp) {
    // Clears whichever pending field matches, so a new request of that kind can start; the screen
    // is not redrawn.
    if ((resp == null)) {
      return;
    }
    if ((resp == commentsTask)) {
      commentsTask = null;
    } else if ((resp == commentPostTask)) {
      commentPostTask = null;
    } else if ((resp == photoLoadTask)) {
      photoLoadTask = null;
    }
  }

  public final void onComplete(Response resp) {
    Album a;
    Vector pl;
    Photo p;
    boolean pFound;
    int poff;
    PhotoCommentsLoader pct;
    int status;
    // Clears the matching pending field before handling the result.
    if ((resp != null)) {
      if ((resp == commentsTask)) {
        commentsTask = null;
      } else if ((resp == commentPostTask)) {
        commentPostTask = null;
      } else if ((resp == photoLoadTask)) {
        photoLoadTask = null;
      }
    }
    // Only status 0 is handled; any other status just updates lastUpdateTime.
    status = resp.getCount();
    lastUpdateTime = resp.getElapsed();
    if ((status == 0)) {
      // Takes the first returned album and, if its id matches albumId, adopts its size, extends
      // the counts, resets photos to all null slots and shows the photo.
      if (resp instanceof AlbumLoader) {
        a = (Album) ((AlbumLoader) resp).albums.elements().nextElement();
        if (a.getAlbumId().equals(albumId)) {
          album = a;
          photoCount = album.getSize();
          while (photoCommentCounts.size() < photoCount) {
            photoCommentCounts.addElement(new Integer(-1));
          }
          if (photoCount > 0) {
            photos = new Vector();
            if ((photoCount > photos.size())) {
              int missing = photoCount - photos.size();
              for (int i = 0; i < missing; i++) {
                photos.addElement(null);
              }
            }
            showCurrentPhoto();
          }
        }
        return;
      }
      // Appends each fetched photo whose pid is not already in photos, then pads with nulls up to
      // the album size.
      if ((resp instanceof PhotoFetcher)) {
        pl = ((PhotoFetcher) resp).photos;
        if ((photos == null)) {
          photos = new Vector();
        }
        photoCount = album.getSize();
        for (Enumeration e = pl.elements(); e.hasMoreElements(); ) {
          p = (Photo) e.nextElement();
          pFound = true;
          for (Enumeration ep = photos.elements(); ((ep.hasMoreElements() && (pFound))); ) {
            if (((Photo) ep.nextElement()).getPid().equals(p.getPid())) {
              pFound = false;
            }
          }
          if ((pFound)) {
            photos.addElement(p);
          }
        }
        if ((photoCount > photos.size())) {
          int missing = photoCount - photos.size();
          for (int i = 0; i < missing; i++) {
            photos.addElement(null);
          }
        }
        infoBar.attach(((Localizer.getString(4) + " ") + (currentIndex + 1) + " " + Localizer.getString(3) + " " + album.getSize()));
      } else if ((resp instanceof PhotoCommentsLoader)) {
        pct = ((PhotoCommentsLoader) resp);
        // Comments for a photo the user has left are dropped, and a new load starts for the
        // current photo.
        if (!photoId.equals(commentsPhotoId)) {
          loadComments();
          return;
        }
        comments = pct.comments;
        infoBar.setCount(comments.size());
        photoCommentCounts.setElementAt(new Integer(comments.size()), currentIndex);
        if ((mode == MODE_INFO)) {
          buildComments();
        }
        return;
      } else if ((resp instanceof AddCommentRequest)) {
      } else if ((resp instanceof PhotoFetchTask)) {
        PhotoFetchTask pft;
        pft = (PhotoFetchTask) resp;
        pl = pft.photos;
        // Results go into slots from the request's offset on; e.g. offset 3 with 5 photos fills
        // slots 3 to 7.
        poff = pft.offset;
        for (int i = 0; i < pl.size(); i++) {
          photos.setElementAt(pl.elementAt(i), poff + i);
        }
      } else {
        // Other response types do not redraw.
        return;
      }
      showCurrentPhoto();
    }
  }

  /**
   * Builds the comment Form from the comments vector.
   */
  private void buildComments() {
    AccountSession chip;
    Message m;
    OfflineSession chip2;
    // Rows are added only in info mode, with a list and loaded comments present.
    if ((mode != MODE_INFO)) {
      return;
    }
    if ((commentPanel == null)) {
      return;
    }
    if ((comments == null) || (photos == null)) {
      return;
    }
    for (Enumeration e = comments.elements(); e.hasMoreElements(); ) {
      m = (Message) e.nextElement();
      // Comments from the photo's owner become AccountSession rows, and all others become
      // OfflineSession rows.
      if (((photos != null) && (((Photo) photos.elementAt(currentIndex)).getOwner().equals(m.getFrom())))) {
        chip = new AccountSession(m, lastUpdateTime, visible3);
        commentPanel.addItem(chip);
      } else {
        chip2 = new OfflineSession(m, visible3, lastUpdateTime);
        commentPanel.addItem(chip2);
      }
    }
    commentPanel.scrollToEnd();
    if ((commentInput != null)) {
      // Puts the input ((ALIGN_RIGHT / 2) - half its minimum height - soft key bar height) << 8
      // from the top, then adds it above the list.
      commentInput.setPosition(commentInput.x, ((((ALIGN_RIGHT / 2) - (commentInput.getMinHeight() / 2) - SoftkeysBar.getInstance().getMinHeight())) << 8));
      commentInput.container.focusable = true;
      commentInput.container.setPosition(commentInput.x, commentInput.y);
      addChild(commentInput.container);
      addChild(commentInput);
      // Focus goes to the input and the list selector is turned off, so keys type text first.
      commentInput.setFocused(true);
      commentPanel.setSelectorEnabled(false);
    }
  }

  public final void onStatusCleared() {
  }

  public final void onStatusChanged(boolean hasNotifications) {
  }

  public final void setVisible4(boolean v) {
    super.setVisible4(v);
    // When shown, it resets the photo item, or else the list rows; if neither exists, it queues an
    // AlbumLoader for an id-built screen not yet loaded, or shows the photo.
    if (v) {
      if (photoView != null) {
        photoView.onIndexChanged(0);
      } else {
        int j;
        ListRow li;
        if ((commentPanel != null)) {
          for (j = 0; j < commentPanel.itemList.items.size(); j++) {
            li = commentPanel.getItem(j);
            if (li instanceof IndexListener2) {
              ((IndexListener2) li).onIndexChanged(0);
            }
          }
        } else {
          if (((albumId != null) && (((photos == null) || (photos.size() != photoCount))))) {
            AlbumLoader aff;
            aff = new AlbumLoader(this, albumName, albumId);
            Api.getInstance().enqueue(aff);
            return;
          }
          if ((photos != null)) {
            showCurrentPhoto();
          }
        }
      }
      return;
    } else {
      // When hidden, the pending comment load is cancelled and forgotten so loadComments can start
      // again.
      if ((commentsTask != null)) {
        Api.getInstance().cancel(commentsTask);
        commentsTask = null;
      }
    }
  }

  /**
   * Replaces any running return task with a new RefreshTask2 on the clock.
   */
  private void startTransition() {
    stopTransition();
    returnTransition = getClock().addTask(new RefreshTask2(this));
  }

  private void stopTransition() {
    if ((returnTransition != null)) {
      returnTransition.cancelled = true;
      getClock().removeTask(returnTransition);
      returnTransition = null;
    }
    if ((photoView != null)) {
      photoView.onIndexChanged(1);
    }
  }
  
  /**
   * Stops the return task before the outgoing transition starts.
   */
  public final void startTransitionOut() {
	    stopTransition();
	    super.startTransitionOut();
	  }
}
