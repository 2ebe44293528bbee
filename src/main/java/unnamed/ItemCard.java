/*
 * Builds a list card for one news item. The caption gets friend names inserted and a grey relative
 * time appended, and is wrapped to the card width. A non-scrolling strip of 36 by 36 thumbnails
 * follows when the item has images. The constructor measures both to fix the card height,
 * layoutContent places them from the top edge, and handleInput opens the photos through
 * MainController on key 16.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemCard extends StateHolder implements ListEntry, StateListener, Focusable
{
	public RichTextLabel textLabel;

	private String url = "";
	public String caption;
	private String[] photoUrls;

	private int gridHeight;
	private ItemStrip thumbnailGrid;

	private int totalHeight;
	private int textWidth;
	private int textHeight;

	private boolean selected = false;
	private long timestamp;
	public NewsItem message = null;

	public ItemCard(NewsItem message, long timestamp, Hashtable friendsByUid,
		Hashtable standardProfiles, boolean useLargePhoto)
	{
		super(true);

		url = message.getHref();
		caption = message.getText();

		this.message = message;
		textWidth = LayoutItem.originX - 10 - 5 - 7;
		textHeight = 0;
		gridHeight = 0;

		if (friendsByUid != null)
		{
			int uidCount;
			if ((uidCount = message.getUidCount()) > 0)
			{
				String[] names = new String[uidCount];
				for (int i = 0; i < uidCount; ++i)
				{
					names[i] = "";
					String uid = message.getUid(i);
					FriendItem friend;
					// Names are looked up in standardProfiles; a uid with no entry leaves an empty
					// string at that index.
					if (uid != "" && (friend = (FriendItem)standardProfiles.get(uid)) != null)
					{
						names[i] = friend.getDisplayName(true);
					}
				}
				caption = TextFormatter.insertNames(caption, names, "#515151");
			}
		}

		this.timestamp = message.getCreatedTime();
		String timeStr = HttpRequest.formatTimeAgo(this.timestamp, timestamp);
		caption += " \u001b<font color=\"#939393\">" + timeStr + '\u001b' + "</font>";

		textLabel = new RichTextLabel(caption, UiConfig.bodyFont, UiConfig.smallFont, 0);
		textLabel.setWrapOptions(true, true);
		textLabel.setMaxWidth(textWidth);
		// Measured after wrapping to textWidth but before the two-line limit is set.
		textHeight = textLabel.getSpan();

		textLabel.setScrollMode(1);
		textLabel.setMaxLines(2);
		this.addChild(textLabel);

		buildThumbnails(message, useLargePhoto);

		// 6 above and below the text, plus a gap of 4 and the strip when present, never under 50:
		// text 20 with no photos gives 32, which is raised to 50.
		totalHeight = textHeight + 6 + 6;
		if (gridHeight != 0)
			totalHeight += 4 + gridHeight;

		int minItemHeight = 50;
		totalHeight = Math.max(totalHeight, minItemHeight);

		setSize(LayoutItem.originX, totalHeight);
	}

	private void buildThumbnails(NewsItem item, boolean isUsed)
	{
		int photoCount;

		if ((photoCount = item.getImageCount()) > 0)
		{
			String albumId = "";

			photoUrls = new String[photoCount];
			thumbnailGrid = new ItemStrip();
			thumbnailGrid.setScrollEnabled(false);

			for (int i = 0; i < photoCount; ++i)
			{
				photoUrls[i] = item.getImage(i);
				PhotoView thumbnail = new PhotoView(photoUrls[i],
					1, thumbnailGrid, false, 36, 36);
				thumbnail.setScaleMode(2);
				thumbnailGrid.addItem(thumbnail);
			}

			this.addChild(thumbnailGrid);

			int startIndex = url.indexOf("&id=");
			int endIndex = url.indexOf(";", startIndex);
			if (startIndex > -1)
			{
				albumId = (endIndex > -1) ? url.substring(startIndex + 4, endIndex) : url.substring(startIndex + 4);
			}

			gridHeight = thumbnailGrid.getContentHeight();
		}
	}

	public void layoutContent(int maxHeight)
	{
		int x = LayoutItem.marginLeft + 10;
		// y starts 7 below the top edge, with the card's vertical centre at 0.
		int y = -maxHeight / 2;
		y += 6;
		++y;

		if (textLabel != null)
		{
			textLabel.anchor = 20;
			textLabel.setPosition(x << 8, y << 8);
		}

		if (thumbnailGrid != null)
		{
			int offset = 0;
			// The strip sits 4 below the full measured text height.
			if (textHeight != 0)
				offset += 4 + textHeight;
			thumbnailGrid.setPosition(x << 8, (y + offset) << 8);
		}

		// Lines that fit between the two margins of 6: maxHeight 82 with a font 14 high gives 70 /
		// 14 = 5.
		textLabel.setMaxLines((maxHeight - 6 - 6) / textLabel.getActiveFont().getHeight());
	}

	public boolean handleInput(KeyState input)
	{
		boolean handled = super.handleInput(input);
		if (handled)
			return true;

		if (input.isHeld(16) && photoUrls != null)
		{
			MainController controller = MainController.getInstance();
			ItemCard item = this;
			String[] thumbnailUrls = photoUrls;
			String[] thumbnailUrls2 = photoUrls;
			String[] urls = new String[thumbnailUrls.length];
			// Each URL gets its size letter replaced by 'n'. For names ending _t.jpg, _s.jpg or
			// _n.jpg the letter before .jpg changes, since .jpg holds none of t, s or n. Any other
			// URL has the first character after its last '/' changed, or its first character if it
			// has no '/'. Example: .../abc_s.jpg becomes .../abc_n.jpg.
			for (int i = 0; i < item.photoUrls.length; ++i)
			{
				String normUrl = item.photoUrls[i];

				char[] chars = normUrl.toCharArray();
				int n = -1;
				if (normUrl.endsWith("_t.jpg"))
				{
					n = normUrl.lastIndexOf('t');
				}
				else if (normUrl.endsWith("_s.jpg"))
				{
					n = normUrl.lastIndexOf('s');
				}
				else if (normUrl.endsWith("_n.jpg"))
				{
					n = normUrl.lastIndexOf('n');
				}
				else
				{
					n = normUrl.lastIndexOf('/') + 1;
				}
				chars[n] = 'n';
				urls[i] = new String(chars);
			}

			// Rewritten URLs are passed first and the original thumbnail URLs second.
			controller.openChoices(urls, thumbnailUrls2);
			return true;
		}

		return false;
	}

	public boolean isFocusable()
	{
		return true;
	}

	public void setHighlighted(boolean highlighted)
	{
		super.setHighlighted(highlighted);
		if (highlighted)
		{
			TitledScreen.getInstance().setLabels(Localization.getString(121),
				Localization.getString(132), Localization.getString(106));
		}
	}

	public int getIndex()
	{
		// Returns the card height computed in the constructor.
		return totalHeight;
	}

	public void setSelected(boolean selected)
	{
		if (selected != this.selected)
			this.selected = selected;
	}

	public void setIndex(int index)
	{
	}

	public void onStateApplied(int flags)
	{
		if (this.thumbnailGrid != null)
		{
			// Forwards the applied state flags to every thumbnail in the strip.
			for (int i = 0; i < thumbnailGrid.itemsLayer.children.size(); ++i)
			{
				((PhotoView)(SelectableItem)thumbnailGrid.itemsLayer.getChild(i)).onValueChanged(flags);
			}
		}
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}
}
