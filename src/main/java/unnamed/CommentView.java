/*
 * Builds one comment row: an avatar, a speech bubble on the left or right, wrapped comment text
 * capped at 63 pixels, an optional elapsed-time label, up to two photos, and an optional likes
 * summary box. setup reads side, photoUrls, friends, friendCount, mode2, pokeTarget, profileUrl
 * and profileId, so callers assign those before calling it. setup sums the child heights into
 * totalHeight, which getCount reports, and layoutContent later stacks the children using the same
 * stored heights. When focused, the row labels the center softkey, and handleKey runs the matching
 * action when that key is pressed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public abstract class CommentView extends StatefulWidget implements IndexListener2 {
    /**
     * Only this many photo URLs get a view, however many photoUrls holds.
     */
    static final int NUM_PHOTOS = 2;
    static final int PHOTO_SIZE = 50;
    private static final int PROFILE_PIC_SIZE = 36;
    private static final int TEXT_VMARGIN = 6;
    private static final int INNER_PADDING = 4;
    
    private static final int DATE_FGCOLOR = 0x939393;
    
    /**
     * With value 4 and a non-null pokeTarget, the select action opens a message to pokeTarget
     * instead of a profile.
     */
    int mode2;
    int textHeight;
    private boolean selectable = true;
    String formattedText;
    int textWidth;
    String profileUrl;
    private ItemGroup repliesBox;
    private int repliesHeight;
    private WrapContainer photoGrid;
    /**
     * 0 uses the left bubble image; any other value uses the right one.
     */
    int side = 0;
    private TileView bubble;
    String name;
    private int totalHeight;
    TextLabel commentText;
    PhotoView avatar;
    String photoUrl;
    String[] photoUrls;
    private int photosHeight;
    TextLabel dateLabel;
    private int dateHeight;
    String profileId;
    Album pokeTarget;
    
    public CommentView(boolean focused) {
        super(focused);
    }

    public final boolean isSelectable() {
        return selectable;
    }
    
    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused) {
        	// While focused the text uses scroll mode 3; on blur it goes back to mode 1 and its
        	// text is reset to formattedText.
        	commentText.setScrollMode(3);
        	
            SoftkeysBar d = SoftkeysBar.getInstance();
            final CommentView self = this;
            // The branches run in the same order as in handleKey, so the label always names the
            // action that select will run. A pages URL is checked before profileId, so it wins
            // even when an id is also set.
            if (self.mode2 == 4 && self.pokeTarget != null) {
                d.setCenterText(Localizer.getString(140));
            } else {
                boolean online = HomeController.getInstance().isOnline();
                if (self.profileUrl != null && self.profileUrl.startsWith("http://www.facebook.com/pages")) {
                    d.setCenterText(Localizer.getString(121));
                } else if (self.profileId != null && online) {
                    d.setCenterText(Localizer.getString(121));
                } else if (self.profileId != null) {
                    d.setCenterText(Localizer.getString(130));
                } else if (self.profileUrl != null) {
                    d.setCenterText(Localizer.getString(121));
                } else {
                    d.setCenterText("");
                }
            }
        } else {
        	commentText.setScrollMode(1);
        	commentText.setText(formattedText);
        }
    }

    public final boolean handleKey(KeyState encodedInt) {
        boolean stopProcessing = super.handleKey(encodedInt);
        if (stopProcessing) {
            return true;
        }

        // Only a held mask of 16 acts; any other key returns false and stays unhandled here.
        if (encodedInt.getHeldMasked() == 16) {
            boolean online = HomeController.getInstance().isOnline();
            if (mode2 == 4 && pokeTarget != null) {
                HomeController.getInstance().openMessage(pokeTarget, null);
                return true;
            } else if (profileUrl != null && profileUrl.startsWith("http://www.facebook.com/pages")) {
                try {
                    // In MIDP, platformRequest returns true when the MIDlet must exit before the
                    // request can run, so the app quits. Errors are swallowed and the key still
                    // counts as handled.
                    if (((MIDlet) AppMidlet.instance).platformRequest(profileUrl)) {
                        AppMidlet.instance.quit();
                    }
                } catch (Throwable error) {}
                return true;
            } else if (profileId != null && online) {
                try {
                    String url = Api.getInstance().buildLoginUrl("http://m.facebook.com/profile.php?id=" + profileId);
                    if (((MIDlet) AppMidlet.instance).platformRequest(url)) {
                        AppMidlet.instance
                                .quit();
                    }
                } catch (Throwable error) {}
                return true;
            } else if (profileId != null) {
                HomeController.getInstance().openPage(profileId, false);
                return true;
            } else if (profileUrl != null) {
                try {
                    if (((MIDlet) AppMidlet.instance).platformRequest(profileUrl)) {
                        AppMidlet.instance.quit();
                    }
                } catch (Throwable error) {}
                return true;
            }
        }
        return false;
    }

    /** Removes the first like entry of the given user, or the first one without a user id. */
    public final void removeFriend(String uid, boolean flag) {
        // The method returns right after the first removal, so the enumeration is never advanced
        // over the changed vector.
        Enumeration enumeration = friends.elements();
        while (enumeration.hasMoreElements()) {
            UidResult entry = (UidResult) enumeration.nextElement();
            if (entry.getUid().equals(uid) || entry.getUid().equals("")) {
                friends.removeElement(entry);
                return;
            }
        }
    }

    /**
     * Example: user "Ann" with text "hi" gives "Ann: hi" with "Ann" highlighted; an empty user
     * leaves the text as it is.
     */
    final void setup(String user, String photoUrl, String text, long date,
            long lastSync, boolean focused, int picLeft, Hashtable users) {
        this.name = user;
        this.photoUrl = photoUrl;
        String comment;
        if (!"".equals(this.name)) {
            comment = this.name + ": " + text;
            comment = TextUtil.highlightWords(comment, new String[] { this.name }, "#515151");
        } else {
            comment = text;
        }
        formattedText = comment;
        
        // Subtracts 99 in total for the avatar column and margins; for example, ALIGN_LEFT 240
        // gives a text width of 141.
        textWidth = BaseScreen.ALIGN_LEFT - 50 - 17 - 7 - 15 - 10;
        textHeight = 0;
        dateHeight = 0;
        
        if (side == 0) {
            bubble = new TileView(ResourceLookup.find("CommentBubbleLeft"));
            bubble.anchor = 10;
            bubble.setPosition(BaseScreen.ANCHOR_FILL - 15 << 8, 0);
        } else {
            bubble = new TileView(ResourceLookup.find("CommentBubbleRight"));
            bubble.anchor = 6;
            bubble.setPosition(BaseScreen.ANCHOR_DEFAULT + 7 << 8, 0);
        }
        addChild(bubble);
        
        // A null or empty URL falls back to the bundled silhouette image.
        this.photoUrl = (this.photoUrl == null || this.photoUrl.equals("")) ? "/silhouette.png" : this.photoUrl;
        avatar = new PhotoView(this.photoUrl, 0, null, false, PROFILE_PIC_SIZE, PROFILE_PIC_SIZE);
        avatar.setPosition(picLeft << 8, avatar.height);
        addChild(avatar);

        commentText = new TextLabel(formattedText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        commentText.setWrapOptions(true, true);
        commentText.setWidth(textWidth);
        commentText.setMaxLines(-1);
        commentText.setScrollMode(1);
        commentText.setMaxHeight(63);
        commentText.pauseDelay = 2500;
        commentText.holdDelay = 2500;
        commentText.scrollSpeed = 15;
        textHeight = commentText.getMinHeight();
        // Capped to the same 63 the label's max height uses, so the layout never reserves more
        // than the label shows.
        textHeight = textHeight > 63 ? 63 : textHeight;
        addChild(commentText);

        String dateString;
        if ((dateString = DeviceFont.formatElapsed(date, lastSync)) != "") {
            dateLabel = new TextLabel(dateString, LauncherConfig.bodyFont, LauncherConfig.plainFont,
                    DATE_FGCOLOR);
            dateLabel.setWidth(textWidth);
            dateLabel.anchor = 20;
            addChild(dateLabel);
            dateHeight = dateLabel.getMinHeight();
        }

        int numPhotos = (photoUrls == null) ? 0 : photoUrls.length;
        if (numPhotos > 0) {
            photoGrid = new WrapContainer((byte) 0);
            for (int i = 0; i < numPhotos && i < NUM_PHOTOS; i++) {
                PhotoView meFrame = new PhotoView(photoUrls[i], 0, photoGrid, false, PHOTO_SIZE,
                        PHOTO_SIZE);
                photoGrid.addItem(meFrame);
            }
            addChild(photoGrid);
            // All photos sit in one row, so they add a single PHOTO_SIZE to the height.
            photosHeight = PHOTO_SIZE;
        }
        
        if (friends != null) {
			// When there is a likes list, the text area is at least as tall as the avatar, so the
			// summary box starts below the picture.
			textHeight = textHeight > PROFILE_PIC_SIZE ? textHeight : PROFILE_PIC_SIZE;
		}
        
        // Example: text 30 and date 12 with no photos gives 12+30+12+4 = 58; max with 50 keeps 58;
        // the bubble gets 51 and the row becomes 65.
        totalHeight = TEXT_VMARGIN * 2 + textHeight;
        
        if (dateHeight != 0) {
            totalHeight += dateHeight + INNER_PADDING;
        } else {
            totalHeight += INNER_PADDING;
        }
        if (photosHeight != 0) {
            totalHeight += photosHeight + INNER_PADDING;
        }
        totalHeight = Math.max(totalHeight, 50);
        
        // The bubble is sized before the extra 7 is added, so the row is 14 taller than the
        // bubble.
        bubble.setScroll(textWidth + 30, totalHeight - 7);
		totalHeight += 7;

		// The count shown is never below the list size: friendCount 0 with 3 entries gives 3, and
		// friendCount 10 with 3 entries stays 10.
		friendCount = friends != null && friendCount <= friends.size() ? friends.size() : friendCount;
        buildSummary(friends, users, friendCount);
        // repliesHeight is non-zero only when buildSummary built the box.
        if (repliesHeight != 0) {
            totalHeight += repliesHeight + INNER_PADDING;
        }
        
        setSize2(BaseScreen.ALIGN_LEFT, totalHeight);
        // The initial state index is 0 when focused and 1 otherwise.
        onIndexChanged(focused ? 0 : 1);
    }
    
    /**
     * Holds UidResult like entries; buildSummary and removeFriend read it.
     */
    public Vector friends;
    int friendCount;
    
    /** Builds the "(count) names ..." like summary below the comment, naming at most five users. */
	private void buildSummary(Vector likes, Hashtable usersMap, int count) {
		// Users missing from usersMap are skipped and not counted toward the five. The current
		// user's id, or an empty id, shows as localized string 194. Names are joined with
		// localized string 6.
		if (likes == null || likes.size() <= 0)
			return;
		ItemGroup summary = new ItemGroup();
		AnimatedImage likeIcon = new AnimatedImage();
		likeIcon.setImage(IconSet.likeIcon);
		likeIcon.anchor = 20;
		String names = "";
		String[] nameArr = new String[] {};
		if (likes != null && usersMap != null) {
          // If the id lookup fails, systemUid stays empty, so only entries with an empty uid are
          // treated as the current user.
          String systemUid = "";
          try {
              systemUid = Api.getInstance().getUserId();
          } catch (RequestException err) {
              err.printStackTrace();
          }
          
			nameArr = new String[likes.size()];
			boolean sep = false;
			int total = 0;
			for (int i=0;i<likes.size() && total<5;i++) {
				String uid = ((UidResult)likes.elementAt(i)).getUid();
				if (!uid.equals(systemUid) && !uid.equals("")) {
					User u = (User) usersMap.get(uid);
					if (u == null) {
						continue;
					}
					nameArr[i] = u.getName(true);
					if (sep)
						names += " " + Localizer.getString(6) + " "  + u.getName(true); 
					else
						names += " " + u.getName(true);
					total++;
					sep = true;
				} else {
					String you = Localizer.getString(194);
					nameArr[i] = you;
					if (sep)
						names += " " + Localizer.getString(6) + " "  + you; 
					else
						names += " " + you;
					total++;
					sep = true;
				}

		}
		}
		String nameTitle = "(" + count + ") " + names;
		String aname;
		// The suffix is joined with exactly one space, whether or not any names were added.
		if (nameTitle.endsWith(" "))
			aname = nameTitle + Localizer.getString(43);
		else
			aname = nameTitle + " " + Localizer.getString(43);
		
		aname = TextUtil.highlightWords(aname, nameArr, "#515151");
		TextLabel likesList = new TextLabel(aname, LauncherConfig.bodyFont, LauncherConfig.plainFont,
				DATE_FGCOLOR);
		likesList.setWrapOptions(true, true);
		likesList.setWidth(BaseScreen.ALIGN_LEFT
				- likeIcon.getMinWidth() - 30 - 7);
		likesList.setMaxLines(3);
		likesList.setScrollMode(2);
		likesList.anchor = 20;

		// The icon sits 5 pixels in; the list starts past the icon's width plus padding, 15 pixels
		// down.
		likeIcon.setPosition(5 << 8, likeIcon.getMinHeight() / 4 + 15 << 8);
		likesList.setPosition(
				likeIcon.x + (likeIcon.getMinWidth() + INNER_PADDING << 8),
				15 << 8);

		summary.addChild(likeIcon);
		summary.addChild(likesList);

		TileView bubble = new TileView(ResourceLookup
				.find("CommentBubble"));
		bubble.anchor = 20;

        repliesBox = new ItemGroup();
        // The summary bubble is 23 narrower than ALIGN_LEFT and 19 taller than the summary.
        bubble.setScroll(BaseScreen.ALIGN_LEFT
                - 7 - 16,
                summary.getMinHeight() + 15 + INNER_PADDING);
		repliesBox.addChild(bubble);
		repliesBox.addChild(summary);
		repliesHeight = repliesBox.getMinHeight();
		addChild(repliesBox);
	}

    public void layoutContent(int count) {
        int left = BaseScreen.ANCHOR_DEFAULT + 50 + 30 - 7;
        // count is the row height, and positions are relative to its center. Example: count 65
        // gives -65/2 = -32, so top is -26.
        int top = -count / 2 + 6;
        if (avatar != null) {
            avatar.setAlignment(17);
            avatar.setPosition(avatar.x, top + INNER_PADDING << 8);
        }

        if (bubble != null) {
            bubble.anchor = 24;
            bubble.setPosition(bubble.x, top << 8);
        }
        // Text and the items below it start one pixel under the bubble top.
        top++;

        if (commentText != null) {
            commentText.anchor = 20;
            commentText.setPosition(left << 8, top + INNER_PADDING << 8);
        }
        if (dateLabel != null) {
            int offset = 0;
            if (textHeight != 0) {
                offset += textHeight + INNER_PADDING;
            }
            dateLabel.anchor = 20;
            dateLabel.setPosition(left << 8, top + offset << 8);
        }

        if (photoGrid != null) {
            int photoOffset = 0;
            if (textHeight != 0) {
                photoOffset += textHeight + INNER_PADDING;
            }
            photoOffset += dateHeight + INNER_PADDING;
            photoGrid.setPosition(left << 8, top + photoOffset << 8);
        }
        if (repliesBox != null) {
            // Stacks the text, date and photo heights, each plus padding, the same way setup
            // summed them.
            int replyOffset = 0;
            if (textHeight != 0) {
                replyOffset += textHeight + INNER_PADDING;
            }
            if (dateHeight != 0) {
                replyOffset += dateHeight + INNER_PADDING;
            }
            if (photosHeight != 0) {
                replyOffset += photosHeight + INNER_PADDING;
            }
            replyOffset += INNER_PADDING;
            // The box is shifted 18 pixels left of the avatar; the shift is applied in the
            // 8-bit-shifted units.
            repliesBox.setPosition(avatar.x - (18 << 8), top + replyOffset << 8);
        }
        commentText.setMaxLines(getMaxLines(count));
    }

    final int getMaxLines(int count) {
        // Example: count 65 with a 16-pixel font gives (65-12)/16 = 3 lines.
        int h = (count - TEXT_VMARGIN * 2) / commentText.getActiveFont().getHeight();
        return h;
    }

    public final int getCount() {
        return totalHeight;
    }

    /**
     * The height is fixed by setup; this setter ignores its argument.
     */
    public final void setCount(int width) {
    }

    public final void onStateChanged(int newMode) {
        if (photoGrid != null) {
            photoGrid.onIndexChanged(newMode);
        }
        if (avatar != null) {
            avatar.onIndexChanged(newMode);
        }
    }
}
