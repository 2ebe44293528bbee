/*
 * Builds one list row from a photo: a label with the owner's name highlighted and the caption,
 * followed by the elapsed time in grey, and below it a WrapContainer holding a single PhotoItem
 * thumbnail. The constructor measures the label and thumbnail heights to fix the row height once.
 * layoutContent places the label first, then the thumbnail below it. Key presses open a chat for
 * the album id and owner. State changes are passed to each thumbnail.
 */
package unnamed;

import java.util.Hashtable;

/**
 * List row showing a photo with its owner's name, caption and age.
 */
public final class AlbumItem extends StatefulWidget implements IndexListener2, Callback2 {

	private TextLabel titleLabel;

	private String text;

	private int textHeight;

	private int extraHeight;

	private WrapContainer itemList;

	private int rowHeight;

	private int textWidth;

	private boolean lastSelected;

	private long timestamp;

	private String link;

	private String key;

	public AlbumItem(Photo photo, long time, Hashtable profileMap) {

		super(true);

		this.lastSelected = false;

		this.link = photo.getOwner();

		// profileMap must hold a User under the owner id; a missing entry gives null and the next
		// line throws NullPointerException.
		User user = (User) profileMap.get(this.link);

		this.text = user.getName(true) + " " + photo.getCaption();

		this.text = TextUtil.highlightWords(this.text, new String[] { user.getName(true) }, "#515151");

		this.key = photo.getAid();

		this.textWidth = LayoutItem.ALIGN_LEFT - 10 - 5 - 7;

		this.textHeight = 0;
		this.extraHeight = 0;

		this.timestamp = photo.getTimestamp();

		String timeString = DeviceFont.formatElapsed(this.timestamp, time);

		this.text += " \u001b<font color=\"#939393\">" + timeString + (char) 27 + "</font>";

		this.titleLabel = new TextLabel(this.text, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);

		this.titleLabel.setWrapOptions(true, true);

		this.titleLabel.setWidth(this.textWidth);

		// Measured after width and wrapping are set, so the height is that of the wrapped text.
		this.textHeight = this.titleLabel.getMinHeight();

		this.titleLabel.setAlignment(1);

		this.titleLabel.setMaxLines(2);

		this.addChild(this.titleLabel);

		this.itemList = new WrapContainer();

		this.itemList.setFocused(false);

		PhotoItem thumb = new PhotoItem(photo.getSrc(), this.itemList);

		this.itemList.addItem(thumb);

		this.addChild(this.itemList);

		this.link = photo.getOwner();

		this.extraHeight = this.itemList.getMinHeight();

		// For example, text 30 and thumbnail 40 give 6+30+6 = 42, then 42+40+4 = 86. Text 20 with
		// no thumbnail gives 32, which is raised to the 50 minimum.
		this.rowHeight = 6 + this.textHeight + 6;

		if (this.extraHeight != 0) {
			this.rowHeight += this.extraHeight + 4;
		}

		this.rowHeight = Math.max(this.rowHeight, 50);

		this.setSize2(LayoutItem.ALIGN_LEFT, this.rowHeight);
	}

	public final void layoutContent(int width) {
		int leftMargin = 10 + LayoutItem.ANCHOR_DEFAULT;
		// setPosition receives coordinates shifted left by 8 bits; y starts 7 below the negative
		// half of the parameter.
		int y = -width / 2 + 6;
		++y;

		if (this.titleLabel != null) {
			this.titleLabel.anchor = 20;
			this.titleLabel.setPosition(leftMargin << 8, y << 8);
		}

		if (this.itemList != null) {

			y += 0;

			// Thumbnails go below the text
			if (this.textHeight != 0) {
				// This 4-pixel gap matches the one added to rowHeight in the constructor.
				y += 4 + this.textHeight;
			}

			this.itemList.setPosition(leftMargin << 8, y << 8);
		}

		// For example, a parameter of 50 and a font height of 12 give (50-12)/12 = 3 lines.
		this.titleLabel.setMaxLines((width - 6 - 6) / this.titleLabel.getActiveFont().getHeight());
	}

	public final boolean handleKey(final KeyState keys) {
		if (super.handleKey(keys)) {
			return true;
		}

		// Key 16 is consumed only when both the album id and the owner are non-null.
		if (keys.isPressed(16)) {
			if (this.key != null) {
				if (this.link != null) {
					HomeController.getInstance().openChat(this.key, this.link);
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void setFocused(final boolean focused) {
		super.setFocused(focused);

		if (focused) {
			SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), Localizer.getString(140), Localizer.getString(113));
		}
	}

	public final int getCount() {
		return this.rowHeight;
	}

	public final void setCount(int count) {
	}

	public final void onResult(boolean selected) {
		if (selected != this.lastSelected) {
			this.lastSelected = selected;
		}
	}

	/**
	 * Each child in the container's rows is cast to PhotoItem and receives the new state.
	 */
	public final void onStateChanged(int state) {
		if (this.itemList != null) {

			int idx = 0;
			while (idx < ((ItemGroup) this.itemList.rows).children.size()) {
				((PhotoItem) ((SelectableItem) this.itemList.rows.getChild(idx))).onIndexChanged(state);
				++idx;
			}
		}
	}
}
