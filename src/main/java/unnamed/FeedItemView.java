/*
 * Builds one entry of a news feed from a NewsItem: an avatar, a rich-text title with highlighted
 * friend names and an optional relative time, an optional link hint, up to two preview images, up
 * to three tagged-friend photos and a one-line preview of the first comment. The constructor
 * creates these children, resolveNames maps uids through the friends table, and computeHeight adds
 * the section heights into height4, which resize and getIndex use. updateFrom rebuilds text,
 * comment preview, avatar and tag row when a new friends table arrives. layoutContent positions
 * the children from the same section heights, while handleInput and setHighlighted pick the action
 * and soft-key labels in the same order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FeedItemView extends StateHolder implements ValueListener, Timestamped, Focusable, FeedItem
{
	/**
	 * Selection flag; setSelected only reapplies the index when this value actually changes.
	 */
	private boolean selected;

	private PhotoView avatar;
	private RichTextLabel nameLabel, hintLabel;

	private String phone, lastName;

	/**
	 * Per-uid values taken from FriendItem.getPicSquare by resolveNames; a slot stays null when
	 * its uid has no friend entry. Used as the avatar source when there is exactly one, and as the
	 * tag-row photo sources.
	 */
	private String[] displayNames;

	private ItemStrip avatarRow;
	private int avatarRowHeight;

	private String text;
	/**
	 * Stays empty unless a relative time was appended; kept so updateFrom can re-append it after
	 * rebuilding text from the source.
	 */
	private String timeSuffix = "";
	private String name;

	private int titleHeight;

	private int commentBoxHeight;
	private ContainerGroup commentBox;
	private RichTextLabel commentLabel, countLabel;

	private Vector comments;
	/**
	 * Copied from commentsLoaded; hasMore returns it, and on its own it makes hasComments true.
	 */
	private boolean enabled3;

	private Hashtable users;
	
	private boolean inbox;
	private ItemStrip tagRow;
	private int tagRowHeight;

	private String[] pictureUrls;
	private String pictureUrl;


	private String url;

	private int type;
	private long timestamp;
	private String placeholder;
	/**
	 * height4 is the total height from computeHeight; width4 is the text width limit for the
	 * labels.
	 */
	private int height4, width4;


	private NewsItem source;

	/**
	 * Horizontal position of the avatar; setSize calls in this class take coordinates shifted left
	 * by 8 bits (3840 is 15 << 8).
	 */
	private static final int TOP_MARGIN = ScreenSprite.marginLeft + 25;

	public FeedItemView(NewsItem dataItem, boolean flag, long time, Hashtable friends, Hashtable users)
	{
		super(flag);
		this.selected = false;
		commentLabel = null;
		countLabel = null;
		url = "";
		this.placeholder = "";
		this.source = null;

		// The inbox flag and type together decide whether a time suffix is added and which action
		// the select key runs.
		this.inbox = dataItem instanceof MinistoryStoryItem;
		this.type = dataItem.type;
		this.url = dataItem.getHref();
		this.text = dataItem.getText();
		this.source = dataItem;
		this.name = "";
		
		// The first uid becomes pictureUrl, which is cleared when it is null, equals the own uid,
		// or the own uid is unknown, including when the lookup threw.
		if (dataItem.getUidCount() > 0)
		{
			pictureUrl = dataItem.getUid(0);

			String myUid = null;
			try
			{
				myUid = SessionHandler.getInstance().getUid();
			}
			catch (ApiException ex)
			{
				ex.printStackTrace();
			}
			// the own uid is not kept
			if ((pictureUrl == null) || pictureUrl.equals(myUid) || (myUid == null))
			{
				pictureUrl = null;
			}
		}

		// Must run after source and text are set, because it reads source's uids and rewrites text
		// with highlighted names.
		resolveNames(friends);

		if ((displayNames != null) && (displayNames.length == 1))
		{
			name = displayNames[0];
		}

		// flag2 marks that no single resolved picture exists; name falls back to the icon only
		// when friends is non-null, so with null friends it stays empty.
		boolean flag2 = false;
		if ((name == null) || name.equals(""))
		{
			flag2 = true;
			if (friends != null)
			{
				name = dataItem.getIcon();
			}
		}
		this.timestamp = dataItem.getTimestamp();

		comments = dataItem.comments;
		this.users = users;
		enabled3 = dataItem.commentsLoaded;


		phone = dataItem.getFbId();
		lastName = dataItem.getTarget();

		int imageCount = dataItem.getImageCount();

		if (imageCount > 0)
		{
			// Holds at most two images: one image gives length 1, five images give length 2.
			pictureUrls = new String[imageCount > 1 ? 2 : 1];
			for (int i = 0; (i < imageCount) && (i < 2); i++)
			{
				pictureUrls[i] = dataItem.getImage(i);
			}
		}


		width4 = ScreenSprite.originX - 50 - 17 - 7;
		avatarRowHeight = tagRowHeight = 0;
		commentBoxHeight = titleHeight = 0;

		if (flag2)
		{
			avatar = new PhotoView(name, 0, null, false, 36, 36);
			avatar.setScaleMode(0);
			avatar.setContainerVisible(false);
		}
		else
		{
			avatar = new PhotoView(name, 0, null, false, 36, 36);
		}

		// Sets only the avatar's x; its y is set later by layoutContent.
		avatar.setSize(TOP_MARGIN << 8, avatar.height);
		addChild(avatar);

		if ((inbox) && (type == 22) || (!inbox) && (type == 46))
		{
			String relTime = HttpRequest.formatTimeAgo(timestamp, time);
			timeSuffix = " \u001b<font color=\"#939393\">" + relTime + '\u001b' + "</font>";
			text = (text + timeSuffix);
		}


		// The label is measured with unlimited lines, its height capped at 63 (for example 80
		// becomes 63), and only then limited to two lines.
		nameLabel = new RichTextLabel(text, UiConfig.bodyFont, UiConfig.smallFont, 0);
		nameLabel.setWrapOptions(true, true);
		nameLabel.setMaxWidth(width4);
		nameLabel.setMaxLines(-1);
		nameLabel.setScrollMode(1);
		nameLabel.setClipHeight(63);
		nameLabel.startPause = 2500L;
		nameLabel.endPause = 2500L;
		nameLabel.scrollDelta = 15;
		titleHeight = nameLabel.getVisibleHeight();
		titleHeight = titleHeight > 63 ? 63 : titleHeight;
		nameLabel.setMaxLines(2);
		addChild(nameLabel);

		if (url != "")
		{
			hintLabel = new RichTextLabel(Localization.getString(38), UiConfig.bodyFont, UiConfig.smallFont, 0x0457A0);
			hintLabel.setWordWrap(true);
			hintLabel.setMaxWidth(width4);
			hintLabel.setMaxLines(-1);
			hintLabel.setAnchor(20);
			hintLabel.setHighlight(0x0457A0, 0x00FFFFFF);
			hintLabel.setFocusColors(0x0457A0, 0x00FFFFFF, 0xFFFFFF);
			addChild(hintLabel);
			hintLabel.setEnabled(false);
		}


		// Only the first comment is previewed; its author is looked up in users, and when found
		// the name is prefixed and highlighted.
		if (comments.size() > 0)
		{
			CommentData comment = (CommentData) comments.elementAt(0);
			StretchBitmapSprite bg = new StretchBitmapSprite(FrameCache.getFrame("CommentBubble"));
			bg.setAnchor(20);

			String countString = "(" + comments.size() + ")";
			countLabel = new RichTextLabel(countString, UiConfig.bodyFont, UiConfig.smallFont, 0x939393);
			countLabel.setWordWrap(true);
			countLabel.setMaxLines(1);
			countLabel.setAnchor(20);

			FrameSprite countIcon = new FrameSprite();
			countIcon.setImage(Icons.iconComment);
			countIcon.setAnchor(20);
			String cid = comment.getFrom();
			String lowZoom = "";

			if ((cid != "") && (users != null))
			{
				FriendItem fi = (FriendItem) users.get(cid);
				if (fi != null)
				{
					lowZoom = fi.getDisplayName(true);
				}
			}

			String fullString = comment.getText();
			if (!"".equals(lowZoom))
			{
				fullString = lowZoom + ": " + fullString;
			}
			// bodyFont is used only when both the author name and the full line fit it; otherwise
			// smallFont is used.
			FontWrapper commentFont = UiConfig.bodyFont.fitsString(lowZoom) && UiConfig.bodyFont.fitsString(fullString) ? UiConfig.bodyFont : UiConfig.smallFont;
			String richText = "".equals(lowZoom) ? fullString : TextFormatter.highlightWords(fullString, new String[]{lowZoom + ":"}, "#515151");

			commentBox = new ContainerGroup();


			commentLabel = new RichTextLabel(richText, commentFont, 0x939393);
			commentLabel.setWrapOptions(true, true);
			commentLabel.setMaxWidth(width4);
			commentLabel.setMaxLines(1);
			commentLabel.setScrollMode(2);
			commentLabel.setText(richText);
			commentLabel.setAnchor(20);
			commentLabel.setHighlight(0x0457A0, 0x00FFFFFF);
			commentLabel.setFocusColors(0x0457A0, 0x00FFFFFF, 0xFFFFFF);

			// Children are placed left to right: each setSize x builds on the previous child's
			// width field, with 1024 being 4 << 8.
			bg.setSize3(ScreenSprite.originX - 16 - 7, commentLabel.getSpan() + 15 + 4);
			countIcon.setSize(bg.width + 1024, (countIcon.getSpan() / 4 + 15) << 8);
			countLabel.setSize(countIcon.width + ((countIcon.getPreferredHeight() + 4) << 8), 3840);
			commentLabel.setSize(countLabel.width + ((countLabel.getPreferredHeight() + 4) << 8), 3840);


			commentBox.addChild(bg);
			commentBox.addChild(countIcon);
			commentBox.addChild(countLabel);
			commentBox.addChild(commentLabel);


			commentBoxHeight = commentBox.getSpan();
			addChild(commentBox);
		}


		if (imageCount > 0)
		{

			// Each preview image becomes a 70x50 photo, so the row height is fixed at 50.
			avatarRow = new ItemStrip((byte) 0);


			for (int i = 0; i < imageCount && i < 2; i++)
			{
				PhotoView photo = new PhotoView(pictureUrls[i], 0, avatarRow, false, 70, 50);
				avatarRow.addItem(photo);
			}
			addChild(avatarRow);
			avatarRowHeight = 50;

			int startIndex = url.indexOf("&id=");
			int endIndex = url.indexOf(";", startIndex);

			// the id part of the link is cut out but not stored
			if (startIndex > -1)
			{
				if (endIndex > -1)
				{
					url.substring(startIndex + 4, endIndex);
				}
				else
				{
					url.substring(startIndex + 4);
				}
			}
		}
		// Tagged-friend photos appear only for non-inbox type 60, and at most three are shown.
		if ((!inbox) && (type == 60)
				&& (displayNames != null) && (displayNames.length > 0))
		{
			tagRow = new ItemStrip((byte) 0);

			for (int i = 0; (i < displayNames.length) && (i < 3); i++)
			{
				PhotoView photo = new PhotoView(displayNames[i], 0, tagRow, false, 70, 50);
				tagRow.addItem(photo);
			}
			tagRowHeight = 50;

			addChild(tagRow);
		}
		// When the comment box is the only section under the title, the title height is clamped to
		// 36..63; for example 20 becomes 36.
		if ((imageCount == 0)
				&& (tagRow == null) && (commentBox != null))
		{
			titleHeight = titleHeight > 36 ? titleHeight : 36;
			titleHeight = titleHeight > 63 ? 63 : titleHeight;
		}

		// height4 must be computed before resize; setIndex(2) then enables the optional rows.
		computeHeight();
		resize(ScreenSprite.originX, height4);

		setIndex(2);
	}

	/**
	 * With null friends, displayNames and text stay unchanged. Otherwise each uid found in friends
	 * stores its picture and display name, unknown uids leave an empty name, and every name is
	 * then highlighted in text in #515151.
	 */
	private void resolveNames(Hashtable friends)
	{
		if (friends != null)
		{
			int uidCount = source.getUidCount();
			if (uidCount > 0)
			{
				String[] linkValues = new String[uidCount];
				displayNames = new String[uidCount];
				for (int i = 0; i < uidCount; i++)
				{
					linkValues[i] = "";
					String uid = source.getUid(i);
					if (uid != "")
					{
						FriendItem fi = (FriendItem) friends.get(uid);
						if (fi != null)
						{
							displayNames[i] = fi.getPicSquare();
							linkValues[i] = fi.getDisplayName(true);
						}
					}
				}
				text = TextFormatter.highlightWords(text, linkValues, "#515151");
			}
		}
	}

	/**
	 * Example: title 40, comment box 30 and one image row give 12+40 = 52, then +38 = 90, then +54
	 * = 144. The result is never below 50.
	 */
	private void computeHeight()
	{
		height4 = 12 + titleHeight;
		if (commentBoxHeight != 0)
		{
			height4 += commentBoxHeight + 8;
		}
		if (avatarRowHeight != 0)
		{
			height4 += avatarRowHeight + 4;
		}
		if (tagRowHeight != 0)
		{
			height4 += tagRowHeight + 4;
		}
		height4 = Math.max(height4, 50);
	}

	public void updateFrom(Hashtable friends)
	{
		if (friends != null)
		{
			// Text restarts from the source, so names are highlighted only once, and the saved
			// suffix is then re-appended.
			text = source.getText();
			resolveNames(friends);
			text = text + timeSuffix;
			nameLabel.setText(text);

			users = friends;
			if (comments.size() > 0)
			{
				users = friends;
				CommentData comment = (CommentData) comments.elementAt(0);
				String cid = comment.getFrom();
				String lowZoom = "";
				if ((cid != "") && (users != null))
				{
					FriendItem fi = (FriendItem) users.get(cid);
					if (fi != null)
					{
						lowZoom = fi.getDisplayName(true);
					}
				}

				String fullString = comment.getText();
				if (!"".equals(lowZoom))
				{
					fullString = lowZoom + ": " + fullString;
				}
				String richText = "".equals(lowZoom) ? fullString : TextFormatter.highlightWords(fullString, new String[]{lowZoom + ":"}, "#515151");
				commentLabel.setText(richText);
			}

		}
		// This part runs even when friends is null: the avatar shows the single resolved picture,
		// or falls back to the icon with its container hidden.
		name = "";
		if ((displayNames != null) && (displayNames.length == 1))
		{
			name = displayNames[0];
		}

		boolean noPhoto = false;
		if ((name == null) || name.equals(""))
		{
			noPhoto = true;
			name = source.getIcon();
		}
		if (!noPhoto)
		{
			avatar.setScaleMode(1);
			avatar.setContainerVisible(true);
			avatar.setUrls(name, name);
		}
		else
		{
			avatar.setScaleMode(0);
			avatar.setContainerVisible(false);
			avatar.setUrls(name, null);
		}


		if ((!inbox) && (type == 60)
				&& (displayNames != null) && (displayNames.length > 0))
		{
			// The old tag row is removed first so the rebuilt one does not stack on top of it.
			removeChild(tagRow);
			tagRow = new ItemStrip((byte) 0);

			for (int i = 0; (i < displayNames.length) && (i < 3); i++)
			{
				PhotoView photo = new PhotoView(displayNames[i], 0, tagRow, false, 70, 50);
				tagRow.addItem(photo);
			}
			tagRowHeight = 50;

			addChild(tagRow);
		}
		// Uses avatarRow instead of imageCount, which is the same test, since avatarRow exists
		// only when images were present.
		if ((avatarRow == null)
				&& (tagRow == null) && (commentBox != null))
		{
			titleHeight = titleHeight > 36 ? titleHeight : 36;
			titleHeight = titleHeight > 63 ? 63 : titleHeight;
		}

		computeHeight();
		resize(ScreenSprite.originX, height4);
	}


	/**
	 * Vertical offsets start at half the given height above the origin plus 6; for example, index
	 * 100 puts the avatar at -44 and the title at -43. Each lower section is offset by the heights
	 * of the sections above it plus 4 each.
	 */
	public void layoutContent(int index)
	{
		int left = ScreenSprite.marginLeft + 50;
		int top = -index / 2 + 6;


		if (avatar != null)
		{
			avatar.setAlignment(17);
			avatar.setSize(avatar.width, top << 8);
		}
		top++;

		if (nameLabel != null)
		{
			nameLabel.setAnchor(20);
			nameLabel.setSize(left << 8, top << 8);
		}
		int contentOffset = 0;
		if (hintLabel != null)
		{
			contentOffset = 0;
			contentOffset += titleHeight != 0 ? 4 + titleHeight : 0;
			hintLabel.setAnchor(20);
			hintLabel.setSize(left << 8, top + contentOffset << 8);
		}
		if (avatarRow != null)
		{
			contentOffset = 0;
			contentOffset += titleHeight != 0 ? 4 + titleHeight : 0;
			avatarRow.setSize(left << 8, top + contentOffset << 8);
		}
		if (tagRow != null)
		{
			contentOffset = 0;
			contentOffset += titleHeight != 0 ? 4 + titleHeight : 0;
			contentOffset += avatarRowHeight != 0 ? 4 + avatarRowHeight : 0;
			tagRow.setSize(left << 8, top + contentOffset << 8);
		}
		if (commentBox != null)
		{
			contentOffset = 0;
			contentOffset += titleHeight != 0 ? 4 + titleHeight : 0;
			contentOffset += avatarRowHeight != 0 ? 4 + avatarRowHeight : 0;
			contentOffset += tagRowHeight != 0 ? 4 + tagRowHeight : 0;
			// The comment box x is the avatar's width field minus 4608 (18 << 8).
			commentBox.setSize(avatar.width - 4608, top + contentOffset << 8);
		}

		// Title lines are the space left after 12 pixels, divided by the font height; for example,
		// index 72 with a 15-pixel font gives 4 lines.
		nameLabel.setMaxLines((index - 12) / nameLabel.getActiveFont().getHeight());
	}

	/**
	 * Runs only when the parent did not consume the input. While key 16 is held, the checks run in
	 * order and the first match consumes it: profile, comment selection, then opening pictureUrl
	 * when it differs from placeholder.
	 */
	public boolean handleInput(KeyState state)
	{
		if (super.handleInput(state))
		{
			return true;
		}
		if (state.isHeld(16))
		{
			if ((inbox) && (type == 22) && (pictureUrl != null) && pictureUrl.equals(null)
					|| (!inbox) && (type == 46) && (pictureUrl != null) && pictureUrl.equals(null))
			{
				MainController.getInstance().openProfile(null);
				return true;
			}
			if (hasComments())
			{
				MainController.getInstance().openSelection(this);
				return true;
			}
			if ((pictureUrl != null) && (!pictureUrl.equals(placeholder)))
			{
				MainController.getInstance().openUrlPage(pictureUrl, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Value 2 enables the comment box and rows, value 3 disables the hint, and any other value
	 * does nothing.
	 */
	public void setIndex(int index)
	{
		switch (index)
		{
			case 2:
				if (commentBox != null)
				{
					commentBox.setEnabled(true);
				}
				if (avatarRow != null)
				{
					avatarRow.setEnabled(true);
				}
				if (tagRow != null)
				{
					tagRow.setEnabled(true);
				}
				break;
			case 3:
				if (hintLabel != null)
				{
					hintLabel.setEnabled(false);
				}
				break;
		}
	}

	public boolean isFocusable()
	{
		return true;
	}

	/**
	 * Highlighting starts label scroll mode 3 and sets soft keys in the same order as
	 * handleInput's actions. Un-highlighting returns to mode 1 and resets the text.
	 */
	public void setHighlighted(boolean highlighted)
	{
		super.setHighlighted(highlighted);
		if (highlighted)
		{
			nameLabel.setScrollMode(3);

			if ((inbox) && (type == 22) && (pictureUrl != null) && pictureUrl.equals(null)
					|| (!inbox) && (type == 46) && (pictureUrl != null) && pictureUrl.equals(null))
			{
				TitledScreen.getInstance().setLabels(Localization.getString(121), Localization.getString(132), Localization.getString(106));
			}
			else if (hasComments())
			{
				TitledScreen.getInstance().setLabels(Localization.getString(121), Localization.getString(132), Localization.getString(106));
			}
			else if ((pictureUrl != null) && (!pictureUrl.equals(placeholder)))
			{
				TitledScreen.getInstance().setLabels(Localization.getString(121), Localization.getString(123), Localization.getString(106));
			}
			else
			{
				TitledScreen.getInstance().setLabels(Localization.getString(121), "", Localization.getString(106));
			}
		}
		else
		{
			nameLabel.setScrollMode(1);
			nameLabel.setText(text);
		}
	}

	/**
	 * Returns the computed height, not an index.
	 */
	public int getIndex()
	{
		return height4;
	}

	public void setSelected(boolean selected)
	{
		if (selected != this.selected)
		{
			this.selected = selected;
			if (isActive())
			{
				// Reapplies the inherited state value.
				setIndex(state);
			}
		}
	}

	public boolean hasMore()
	{
		return enabled3;
	}

	private boolean hasComments()
	{
		if ((enabled3) || ((comments != null) && (comments.size() > 0)))
		{
			return true;
		}
		return false;
	}

	public Vector getItems()
	{
		return comments;
	}

	public Hashtable getParams()
	{
		return users;
	}

	public String getTitle()
	{
		return text;
	}

	public String[] getTags()
	{
		return pictureUrls;
	}

	public String getOwner()
	{
		return name;
	}

	/**
	 * getName returns the item's FbId, and getId returns its target.
	 */
	public String getName()
	{
		return phone;
	}

	public String getId()
	{
		return lastName;
	}

	public String getSubtitle()
	{
		return pictureUrl;
	}

	/**
	 * Forwards the state to both photo rows and the avatar, whichever exist.
	 */
	public void onStateApplied(int state)
	{
		if (avatarRow != null)
		{
			avatarRow.onValueChanged(state);
		}
		if (tagRow != null)
		{
			tagRow.onValueChanged(state);
		}
		if (avatar != null)
		{
			avatar.onValueChanged(state);
		}
	}

	public long getTimestamp()
	{
		return timestamp;
	}
}
