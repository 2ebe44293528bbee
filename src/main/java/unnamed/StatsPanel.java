/*
 * A non-interactive summary panel for one album photo: a 50x50 thumbnail with three labels to its
 * right, namely the bold title, a localized "index of total" line, and the photo's elapsed time
 * against the server time. The height is the label stack plus gaps, and at least the thumbnail
 * height plus a gap. Children are placed relative to the panel center, with positions passed
 * shifted left by 8 bits. The state index is forwarded to the thumbnail.
 */
package unnamed;

final class StatsPanel extends SelectableItem implements IndexListener2 {

	private int gap = 4;
	private int inset = 4;
	private int panelHeight;
	private PhotoItem avatar;

	public StatsPanel(AlbumPhotoScreen stats, Photo photo, String title,
			int index, int total) {
		avatar = new PhotoItem(photo, 1, null, false, 50, 50);
		avatar.setAlignment(20);
		addChild(avatar);

		// The left edge relative to the center; for example, ALIGN_LEFT 240 gives 8-120 = -112.
		int left = (inset << 1) - BaseScreen.ALIGN_LEFT / 2;
		// For example, 240 gives a label width of 240-8-50-7-8 = 167.
		int width = BaseScreen.ALIGN_LEFT
				- (inset << 1) - 50
				- 7 - (inset << 1);
		TextLabel header = new TextLabel(title, LauncherConfig.boldBodyFont,
				LauncherConfig.boldFont, 0);
		header.anchor = 20;
		header.setWidth(width);
		addChild(header);

		String msg = Localizer.getString(4) + " " + index + " " + Localizer.getString(3) + " "
				+ total;
		TextLabel number = new TextLabel(msg, LauncherConfig.bodyFont,
				LauncherConfig.plainFont, 0);
		number.anchor = 20;
		number.setWidth(width);
		addChild(number);

		Api atlas = Api.getInstance();
		long lastSync = atlas.getServerTime();
		msg = DeviceFont.formatElapsed(photo.getTimestamp(), lastSync);
		TextLabel date = new TextLabel(msg, LauncherConfig.bodyFont,
				LauncherConfig.plainFont, 0);
		date.anchor = 20;
		date.setWidth(width);
		addChild(date);

		panelHeight = 12;
		panelHeight += header.getMinHeight();
		panelHeight += number.getMinHeight() + gap;
		panelHeight += date.getMinHeight() + gap;
		// Example: labels 14, 12 and 12 give 12+14+16+16 = 58, which beats 50+4, so the panel is
		// 58 high and top is 8-29 = -21.
		panelHeight = Math.max(panelHeight, avatar.getMinHeight() + gap);
		int top = (gap << 1) - panelHeight / 2;
		avatar.setPosition(left << 8, top <<8);
		header.setPosition((left + (inset << 1) + avatar.getMinWidth()) << 8, top << 8);
		number.setPosition((left + (inset << 1) + avatar.getMinWidth()) << 8, (top + header.getMinHeight() + gap) << 8);
		date.setPosition((left + (inset << 1) + avatar.getMinWidth()) << 8, (top + header.getMinHeight()
				+ number.getMinHeight() + (gap << 1)) << 8);
		SoftkeysBar display = SoftkeysBar.getInstance();
		setListener(display, "");
		setSize2(BaseScreen.ALIGN_LEFT, panelHeight);
	}

	public final boolean handleKey(KeyState key) {
		// Keys are never consumed here, so they pass on to other handlers.
		return false;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final int getMinHeight() {
		return panelHeight;
	}

	public final void onIndexChanged(int newMode) {
		avatar.onIndexChanged(newMode);
	}
}
