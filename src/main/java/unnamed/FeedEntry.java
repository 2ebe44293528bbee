/*
 * Renders one post as a selectable row. The constructor resolves the actor, an optional album and
 * an optional target into a marked-up label, builds a comments panel from the post's replies and
 * likes, keeps up to two image URLs, and calls layout to create the child views and compute the
 * row height. layoutContent later positions those children for a given row height. setLabel and
 * setChildren change the panel and call relayout, which recomputes the height and notifies the
 * host. Key presses and focus follow the same order of choices: open the post, the album, or the
 * target profile.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class FeedEntry extends StatefulWidget implements IndexListener2,
        Callback2, MailboxInfo {
    /**
     * Thumbnail x: 25 past the default anchor, passed to setSize scaled by 256.
     */
    private static final int CONTENT_OFFSET = LayoutItem.ANCHOR_DEFAULT + 25;
    /**
     * Row height from computeHeight, also returned by getCount.
     */
    private int entryHeight;
    private int textWidth;

    /**
     * Receives onLoadEnd after every relayout.
     */
    private SessionListener host;

    private boolean highlighted = false;
    /**
     * -1 means the post has no time, and layout then adds no elapsed-time suffix.
     */
    private long timestamp = -1L;
    /**
     * Actor's square picture URL, or the post icon when that is empty.
     */
    private String title;
    private PhotoView thumbnail;
    /**
     * Marked-up text for the description; setFocused restores it when focus is lost.
     */
    private String label;
    private TextLabel description;
    /**
     * Description height in pixels, capped at 63.
     */
    private int textHeight;
    private String url = "";
    private String[] captions;
    private WrapContainer captionBox;
    private int captionHeight;
    private String albumId;
    private Album album;
    /**
     * User id reported by the API; stays null if that lookup throws.
     */
    private String currentUserId;
    private String ownerId;
    private String linkUrl;
    /**
     * Target of the post; it drives the profile actions in handleKey and the softkey text in
     * setFocused.
     */
    private String profileId;
    private CommentBubbleBox commentsPanel;
    /**
     * Cached panel height, re-read after each change to the panel.
     */
    private int panelHeight;

    public FeedEntry(SessionListener host, Post postResult, boolean highlighted, long now, Hashtable users, Hashtable albums) {
        super(highlighted);
        try {
            currentUserId = Api.getInstance().getUserId();
        } catch (RequestException e) {
            e.printStackTrace();
        }

        this.host = host;
        url = postResult.getHref();
        ownerId = postResult.getActorId();

        // The actor must be present in users, because the result is dereferenced without a check.
        User user = (User)users.get(ownerId);
        title = user.getPicSquare();
        label = user.getName(true);
        // Colours the actor's name inside the label with an inline font tag.
        label = TextUtil.highlightWords(label,
                new String[]{
                        user.getName(true)}, "#515151");
        albumId = postResult.getAid();
        if (albumId == null) {
            album = null;
        } else if (albums != null) {
            // Linear scan: the first album whose id matches is kept and its name is appended after
            // " - ". Albums of a type other than 0 report an empty id, so they never match.
            for (Enumeration e = albums.elements(); e.hasMoreElements();) {
                Album value = (Album)e.nextElement();
                if (value.getAlbumId().equals(albumId)) {
                    album = value;
                    label = label + " - " + album.getAlbumName();
                    break;
                }
            }
        }
        boolean missingTitle = false;
        // Without an actor picture the post icon is used, and layout shows it unscaled and without
        // a frame.
        if (title == null || title.equals("")) {
            missingTitle = true;
            title = postResult.getIcon();
        }
        timestamp = postResult.getTimestamp();
        linkUrl = postResult.getPostId();

        profileId = postResult.getTargetId();
        // A resolvable target adds " > name", with the name and the separator coloured separately.
        // An unknown target id is still kept for the key actions.
        if (profileId != null) {
            User target = (User)users.get(profileId);
            if (target != null) {
                label = label + " > " + target.getName(true);
                label = TextUtil.highlightWords(label,
                        new String[]{
                                target.getName(true)}, "#515151");
                label = TextUtil.highlightWords(label,
                        new String[]{
                                " > "}, "#c7c7c6");
            }
        }
        label = label + " " + postResult.getBody();
        commentsPanel = new CommentBubbleBox(this, postResult.repliesLoaded,
                postResult.repliesIndex, postResult.replies, users,
                postResult.likesLoaded, postResult.likesIndex,
                postResult.likes);

        int imageCount;
        if ((imageCount = postResult.getImageCount()) > 0) {
            // Only the first two images are kept: 5 images give an array of 2, 1 image an array of
            // 1.
            captions = new String[(imageCount > 1) ? 2 : 1];
            for (int i = 0; (i < imageCount) && (i < 2); i++) {
                captions[i] = postResult.getImage(i);
            }
        }
        layout(missingTitle, now);
    }

    private void layout(boolean missingTitle, long now) {
        // Text column width is the full row width minus 74 (50 + 17 + 7).
        textWidth = LayoutItem.ALIGN_LEFT - 50 - 17 - 7;

        textHeight = 0;
        panelHeight = 0;
        captionHeight = 0;

        thumbnail = new PhotoView(title, 0, null, false, 36, 36);
        if (missingTitle) {
            thumbnail.disableScaling();
            thumbnail.hideFrame();
        }
        // Only x is set here; layoutContent supplies y later.
        thumbnail.setSize(CONTENT_OFFSET << 8, thumbnail.height);
        addChild(thumbnail);

        if (timestamp != -1L) {
            String ds = DeviceFont.formatElapsed(timestamp, now);
            // Each 0x1b character marks the tag after it as markup, so the elapsed time is shown
            // in grey.
            label = label + " " + ((char)0x1b) + "<font color=\"#939393\">" +
                    ds + ((char)0x1b) + "</font>";
        }

        description = new TextLabel(label, LauncherConfig.bodyFont,
                LauncherConfig.plainFont, 0);
        description.setWrapOptions(true, true);
        description.setWidth(textWidth);
        // The text is measured with no line limit and a 63-pixel cap, and the stored height is
        // clamped to 63 as well. Afterwards the visible lines are cut to 2, but textHeight keeps
        // the measured value.
        description.setMaxLines(-1);
        description.setScrollMode(1);
        description.setMaxHeight(63);
        description.pauseDelay = 2500L;
        description.holdDelay = 2500L;
        description.scrollSpeed = 15;
        textHeight = description.getMinHeight();
        textHeight = textHeight > 63 ? 63 : textHeight;

        description.setMaxLines(2);
        addChild(description);

        if (commentsPanel != null) {
            commentsPanel.getTitleView();
            panelHeight = commentsPanel.getMinHeight();
            addChild(commentsPanel);
        }

        if (captions != null && captions.length > 0) {
            captionBox = new WrapContainer((byte)0);
            for (int i = 0; i < captions.length && i < 2; i++) {
                PhotoView pv = new PhotoView(captions[i], 0, captionBox, false,
                        70, 50);
                captionBox.addItem(pv);
            }
            addChild(captionBox);
            // The image strip height is fixed at 50, matching the 70x50 previews.
            captionHeight = 50;
        }
        // Text-only rows that have a panel get at least the 36-pixel thumbnail height, still
        // capped at 63: for example 20 becomes 36 and 80 becomes 63.
        if ((captions == null || captions.length == 0) &&
                commentsPanel != null) {
            textHeight = textHeight > 36 ? textHeight : 36;
            textHeight = textHeight > 63 ? 63 : textHeight;
        }

        computeHeight();
        setSize2(LayoutItem.ALIGN_LEFT, entryHeight);
        // Mode 2 makes the panel and the image strip visible.
        setCount(2);
    }

    private void computeHeight() {
        // 12 pixels of padding plus the text, then each present part adds its height and a gap.
        // For example, text 40 with panel 20 gives 12 + 40 + 28 = 80, while text 20 alone gives
        // 32, which is raised to the minimum of 50.
        entryHeight =
                12 + textHeight;
        if (panelHeight != 0) {
            entryHeight += (panelHeight + 8);
        }
        if (captionHeight != 0) {
            entryHeight += (captionHeight + 4);
        }
        entryHeight = Math.max(entryHeight, 50);
    }

    public final void layoutContent(int posy) {
        int offset = LayoutItem.ANCHOR_DEFAULT + 50;
        // Children are placed from the top of a row of height posy centred on 0: posy 80 gives top
        // -34 for the thumbnail and -33 for the text.
        int top = -posy / 2 + 6;
        if (thumbnail != null) {
            thumbnail.setAlignment(17);
            thumbnail.setSize(thumbnail.width, top << 8);
        }
        top++;
        if (description != null) {
            description.anchor = 20;
            description.setSize(offset << 8, top << 8);
        }
        if (captionBox != null) {
            int diff = 0;
            if (textHeight != 0) {
                // Images sit below the text with a 4-pixel gap.
                diff += 4 + textHeight;
            }
            captionBox.setSize(offset << 8, top + diff << 8);
        }
        if (commentsPanel != null) {
            // The height is re-read because likes or comments may have changed it. The panel goes
            // below the text and the images, each followed by a 4-pixel gap.
            panelHeight = commentsPanel.getMinHeight();
            int diff = 0;
            if (textHeight != 0) {
                diff += (4 + textHeight);
            }
            if (captionHeight != 0) {
                diff += (4 + captionHeight);
            }
            // Panel x is thumbnail.width minus 4608, which is 18 units of 256.
            commentsPanel.setSize(thumbnail.width - 4608, top + diff << 8);
        }
        // Visible lines follow the row height: with posy 80 and a 14-pixel font, (80 - 12) / 14 =
        // 4 lines.
        int lines = (posy - 12) / description.getActiveFont().getHeight();
        description.setMaxLines(lines);
    }

    public final boolean handleKey(KeyState state) {
        if (super.handleKey(state)) {
            return true;
        }
        // The first action that applies wins: open the post when the panel has content, otherwise
        // the album, the user's own profile, or another profile.
        if (state.isPressed(16)) {
            if (hasContent()) {
                HomeController.getInstance().openLink(this);
                return true;
            } else if (album != null) {
                Vector recipients = new Vector();
                // A single null recipient is passed along with the album.
                recipients.addElement(null);
                HomeController.getInstance().openMessage(album,
                        recipients);
                return true;
            } else if (profileId != null && profileId.equals(
                    currentUserId)) {
                HomeController.getInstance().openProfile(currentUserId);
                return true;
            } else if (profileId != null) {
                // Online, the profile opens in the platform browser through a login URL, and the
                // app quits when platformRequest reports that it must exit first. Failures are
                // ignored, but the key still counts as handled.
                if (HomeController.getInstance().isOnline()) {
                    try {
                        String link =
                                Api.getInstance().
                                buildLoginUrl(
                                "http://m.facebook.com/profile.php?id=" +
                                profileId);
                        if (((MIDlet)AppMidlet.instance).platformRequest(link)) {
                            AppMidlet.instance.quit();
                        }
                    } catch (Throwable t) {
                    }
                } else {
                    // Offline, the profile id is opened as an in-app page.
                    HomeController.getInstance().openPage(profileId,
                            false);
                }
                return true;
            }
        }
        // Unhandled when the key differs or no action applies.
        return false;
    }

    public final void setCount(int viewMode) {
        // Only mode 2 changes anything, by showing the panel and the images; mode 1 and all other
        // modes are no-ops.
        switch (viewMode) {
        case 1:
            return;
        case 2:
            if (commentsPanel != null) {
                commentsPanel.setVisible(true);
            }
            if (captionBox != null) {
                captionBox.setVisible(true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Records a new like: the panel's like list and counter grow, the panel is measured again, and
     * the row is laid out again.
     */
    public final void setLabel(String uid) {
        if (commentsPanel != null) {
            Hashtable fields = new Hashtable();
            fields.put("uid", uid);
            commentsPanel.likes.addElement(new UidResult(fields));
            commentsPanel.unreadCount++;
            commentsPanel.getTitleView();
            panelHeight = commentsPanel.getMinHeight();
        }
        relayout();
    }

    /**
     * Removes at most one like, the first whose uid matches or is empty, and decrements the
     * counter. If none matches, only the height refresh runs.
     */
    public final void setLabel(String uid, boolean subtitle) {
        if (commentsPanel != null) {
            for (Enumeration e = commentsPanel.likes.elements(); e.hasMoreElements();) {
                UidResult like = (UidResult)e.nextElement();
                // an empty uid stands for the current user's own entry
                if (like.getUid().equals(uid) || like.getUid().equals("")) {
                    commentsPanel.likes.removeElement(like);
                    commentsPanel.unreadCount--;
                    commentsPanel.getTitleView();
                    break;
                }
            }
            panelHeight = commentsPanel.getMinHeight();
        }
        relayout();
    }

    private void relayout() {
        // Applies the same text clamp as layout for rows without images.
        if (captionBox == null && commentsPanel != null) {
            textHeight = textHeight > 36 ? textHeight : 36;
            textHeight = textHeight > 63 ? 63 : textHeight;
        }
        computeHeight();
        setSize2(LayoutItem.ALIGN_LEFT, entryHeight);
        // The host is notified after each height recompute.
        host.onLoadEnd();
    }

    public final boolean isSelectable() {
        return true;
    }

    public final boolean isRead() {
        if (commentsPanel != null) {
            return commentsPanel.expanded;
        }
        return false;
    }

    /**
     * True when any like has the API's user id or an empty uid.
     */
    public final boolean isStarred() {
        if (commentsPanel != null) {
            if (commentsPanel.likes != null) {
                for (Enumeration e = commentsPanel.likes.elements(); e.hasMoreElements();) {
                    String uid = ((UidResult)e.nextElement()).getUid();
                    if (uid.equals(currentUserId) || uid.equals("")) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final boolean isLoaded() {
        if (commentsPanel != null) {
            return commentsPanel.hasHeader;
        }
        return false;
    }

    /**
     * Content means a header, a non-empty entry list, or a positive count on the panel.
     */
    private boolean hasContent() {
        if (commentsPanel != null) {
            return commentsPanel.hasHeader
                    || (commentsPanel.entries != null && commentsPanel.entries.size() > 0)
                    || commentsPanel.count > 0;
        }
        return false;
    }

    public final void setFocused(boolean flag) {
        super.setFocused(flag);
        if (flag) {
            // Scroll mode is 3 while focused and 1 otherwise; losing focus also resets the text to
            // label.
            description.setScrollMode(3);
            // Centre softkey text: one string for a post or an album, empty when there is no
            // target or the target is the user, otherwise one of two strings chosen by online
            // state.
            if (hasContent() || album != null) {
                SoftkeysBar.getInstance().setCenterText(Localizer.getString(
                        140));
            } else {
                if (profileId == null || profileId.equals(currentUserId)) {
                    SoftkeysBar.getInstance().setCenterText(
                            "");
                } else if (HomeController.getInstance().isOnline()) {
                    SoftkeysBar.getInstance().setCenterText(Localizer.getString(
                            121));
                } else {
                    SoftkeysBar.getInstance().setCenterText(Localizer.getString(
                            130));
                }
            }
        } else {
            description.setScrollMode(1);
            description.setText(label);
        }
    }

    public final void onResult(boolean b) {
        // The current state is applied as view mode again only when the value changes and only
        // while the row is checked.
        if (b != highlighted) {
            highlighted = b;
            if (isChecked()) {
                setCount(state);
            }
        }
    }

    public final void onStateChanged(int i) {
        if (captionBox != null) {
            captionBox.onIndexChanged(i);
        }
        if (thumbnail != null) {
            thumbnail.onIndexChanged(i);
        }
    }

    public final void setChildren(Vector list) {
        if (commentsPanel != null) {
            // Replaces the comment entries; count follows the list size and is 0 for null.
            commentsPanel.entries = list;
            commentsPanel.count = list == null ? 0 : list.size();
            commentsPanel.getTitleView();
            panelHeight = commentsPanel.getMinHeight();
        }
        relayout();
    }

    public final Vector getChildren() {
        if (commentsPanel != null) {
            return commentsPanel.likes;
        }
        return null;
    }

    /**
     * Album id from the post, null when it has none.
     */
    public final String getStatus() {
        return albumId;
    }

    public final Album getAvatar() {
        return album;
    }

    public final int getCount2() {
        if (commentsPanel != null) {
            return commentsPanel.unreadCount;
        }
        return 0;
    }

    public final SessionListener getAttachments() {
        return host;
    }

    public final int getType() {
        if (commentsPanel != null) {
            return commentsPanel.count;
        }
        return 0;
    }

    public final Vector getItems() {
        if (commentsPanel != null) {
            return commentsPanel.entries;
        }
        return null;
    }

    public final Hashtable getParams() {
        if (commentsPanel != null) {
            return commentsPanel.contactNames;
        }
        return null;
    }

    public final void setParams(Hashtable friends) {
        if (commentsPanel != null) {
            commentsPanel.contactNames = friends;
        }
    }

    public final String getTitle() {
        return label;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getSender() {
        return title;
    }

    /**
     * Returns the post id.
     */
    public final String getUserId() {
        return linkUrl;
    }

    /**
     * Returns the target profile id.
     */
    public final String getBody() {
        return profileId;
    }

    public final String[] getRecipients() {
        return captions;
    }

    public final String getLink() {
        return url;
    }

    public final String getSnippet() {
        // Picks the other party's id. Page links give null. Otherwise the actor is returned,
        // unless it is the API's user, which gives null. With no actor, the target is returned if
        // it is not the user. For example, an empty actor with target X gives X.
        if (url != null && url.startsWith(
                "http://www.facebook.com/pages")) {
            return null;
        } else if (ownerId != null && !ownerId.equals("")) {
            if (ownerId.equals(currentUserId)) {
                return null;
            } else {
                return ownerId;
            }
        } else if (profileId != null && !profileId.equals(
                currentUserId)) {
            return profileId;
        }
        return null;
    }

    public final int getCount() {
        return entryHeight;
    }

    /**
     * Static accessor for the text column width.
     */
    static int getWidth(FeedEntry entry) {
        return entry.textWidth;
    }
}
