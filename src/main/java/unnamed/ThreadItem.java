/*
 * Shows one photo album as a row with a highlighted title and, after focus, a strip of up to five
 * 36-pixel thumbnails. The first focus creates a hidden strip and submits a GetPhotoAlbumRequest,
 * and onAttach fills the strip from the photos of the finished request. The select key later
 * passes those photos to MainController.openList. The constructor fixes the row height from the
 * title span and thumbnail size, and layoutContent places the title and strip within it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ThreadItem extends StateHolder implements ValueListener, CallbackListener
{
    private PhotoAlbumItem source;
    private ItemStrip list;
    private GetPhotoAlbumRequest pendingTask = null;
    private Vector entries;
    private int thumbSize;
    /**
     * Cap on the number of thumbnails added to the strip.
     */
    private int maxItems = 5;
    private RichTextLabel titleLabel;
    /**
     * Set on the first focus and never cleared here, so the album is requested at most once.
     */
    private boolean loading = false;
    private boolean focused = false;
    private AlphaRect layout;
    /**
     * Row height: 6 px top and bottom, plus the title span and 4, plus the thumbnail size and 4,
     * with a minimum of 50.
     */
    private int height6;
    private int titleHeight;
    public ThreadItem(PhotoAlbumItem album, String uid, int layer, boolean multiline)
    {
        super(multiline);
        layout = new AlphaRect(-1, 1, 1);
        layout.setPosition(LayoutItem.marginLeft >> 8, 0);
        addChild(layout);
        String title = album.getAlbumTitle();
        String label;
        // Album type 1 labels the row with an owner name from the friend cache, falling back to
        // the signed-in user when the uid is theirs.
        if (album.albumType == 1)
        {
            String albumName = "";
            if (!"".equals(uid))
            {
                FriendItem friend = SessionHandler.getInstance()
                .getCache().findFriend(uid, false);
                if (friend != null)
                    albumName = friend.getDisplayName(true);
            }
            try
            {
                // The user lookup can throw ApiException; it is printed and the name stays empty.
                if (albumName != null && "".equals(albumName))
                {
                    FriendItem friend1 = SessionHandler.getInstance()
                    .getUser();
                    if (friend1 != null && !"".equals(uid) &&
                        friend1.getUid().equals(uid))
                        albumName = friend1.getDisplayName(true);
                }
            }
            catch (ApiException e)
            {
                e.printStackTrace();
            } // catch
            label = Localization.getString(5) + ' '
                    + albumName + " (" +
                    String.valueOf(album.getNumberOfPhotos()) + ')';
            // Only the name is highlighted, so for type 1 the localized prefix and photo count
            // keep the default colour.
            label = TextFormatter.highlight(label,
            new String[] {
                albumName
            }, "#515151");
        }
        else
            label = TextFormatter.highlight(title + " (" +
            album.getNumberOfPhotos() + ')', new String[] { title },
            "#515151");
        titleLabel = new RichTextLabel(label, UiConfig.bodyFont,
                                             UiConfig.smallFont, 0x999999);
        titleLabel.setWrapOptions(true, true);
        ((ScreenSprite) titleLabel).anchor = 20;
        titleLabel.setMaxWidth(LayoutItem.originX - 24 - 7);
        titleLabel.setMaxLines(2);
        titleHeight = titleLabel.getSpan();
        addChild(titleLabel);
        source = album;
        maxItems = 5;
        thumbSize = 36;
        height6 = 6 + 6;
        // For example, a 30 px title gives 12 + 34 + 40 = 86, and no title gives 52, which is
        // still above the 50 minimum.
        if (titleHeight != 0)
            height6 = height6 + titleHeight + 4;
        if (thumbSize != 0)
            height6 = height6 + thumbSize + 4;
        height6 = Math.max(height6, 50);
        layout.setSize5(0, height6);
        setSize(LayoutItem.originX, height6);
    }

    public final void layoutContent(int spanH)
    {
        // Coordinates are relative to the row centre and shifted into 8-bit fixed point; for spanH
        // 86 the title starts at y = -43 + 7 = -36.
        int left = 7 - LayoutItem.originX / 2;
        int top = -spanH / 2 + 6;
        top++;
        if (titleLabel != null)
            titleLabel.setLocation(left << 8, top << 8);
        if (list != null)
        {
            // the thumbnail strip sits below the title
            int extraY = 0;
            // The strip sits the title span plus 7 below the title.
            if (titleHeight != 0)
                extraY = titleHeight + 7;
            list.setLocation(left << 8, top + extraY << 8);
        }
    }

    public final boolean isFocusable()
    {
        return true;
    }

    public final int getIndex()
    {
        // Returns the row height, not a position; setIndex ignores its argument.
        return height6;
    }

    public final void setIndex(int i)
    {
    }

    public final void onAttach(TimedController material)
    {
        // Photos are taken only when the finished request reports priority 0, and the strip gets
        // at most maxItems thumbnails, counted by the children of its items layer.
        if (material.getPriority() == 0)
        {
            entries = pendingTask.photos;
            for (Enumeration photoEnum =
                    entries.elements(); photoEnum.hasMoreElements();)
            {
                PhotoItem photo = (PhotoItem) photoEnum.nextElement();
                if (list != null && ((ContainerGroup) list.itemsLayer).
                    children.size() < maxItems)
                {
                    PhotoView thumb = new PhotoView(photo, 0, list, focused,
                            36, 36);
                    thumb.setAlignment(20);
                    thumb.setScaleMode(2);
                    list.addItem(thumb);
                } // if
            } // for
        } // if
        // Cleared whatever the outcome, while entries keeps the photos for the select key.
        pendingTask = null;
    } // onAttach

    public final void onDetach(TimedController material)
    {
    }

    public final boolean handleInput(KeyState keyState)
    {
        // Key bit 0x10 opens the album with whatever photos have loaded, possibly none.
        if (keyState.isHeld(0x10) && source != null)
        {
            MainController.getInstance().openList(source, entries);
            return true;
        } // if
        return super.handleInput(keyState);
    }

    public final void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // Each selection change resets the softkey labels.
        TitledScreen.getInstance().setSoftkeyLabels(Localization.getString(121),
                Localization.getString(132), Localization.getString(106));
    }

    public final void onStateApplied(int i)
    {
        // State 0 means focused, and every state is passed on to the strip.
        focused = (i == 0);
        if (list != null)
            list.onValueChanged(i);
        // Only the first focus creates the hidden strip and submits the request for five photos,
        // with this item as the callback.
        if (focused && !loading)
        {
            loading = true;

            if (list == null)
            {
                list = new ItemStrip( (byte)0);
                list.setVisible(false);
                addChild(list);
            }
            setSize(LayoutItem.originX, height6);
            pendingTask = new GetPhotoAlbumRequest(this, source, 5);
            SessionHandler.getInstance().submitRequest(
                    pendingTask);
        } // if

        // State 2 frees the cached images of the title.
        if (i == 2)
        {
            if (titleLabel != null)
                titleLabel.clearImageCache();
        } // if
    } // onStateApplied
} // end of ThreadItem
