/*
 * Builds one row for a MessageItemData. The row holds an avatar, a title "sender - suffix" with
 * the sender's name highlighted, a one-line message label, and a scrolling comment label inside a
 * bubble. The parts are stacked top to bottom and centred vertically on the row's origin. Their
 * heights add up to totalHeight, which getSpan reports. Key 16 opens the sender's page, and
 * highlighting switches the comment scroll mode and the screen subtitle.
 */
package unnamed;

public final class StatusItemView extends ToggleItem {
	private int commentHeight;
	private int messageHeight;
	private int titleHeight;
	private int contentWidth;
	private String commentText;
	private PhotoView avatar;
	private RichTextLabel titleLabel;
	private RichTextLabel commentLabel;
	private RichTextLabel messageLabel;
	private ContainerGroup commentBubble;
	private int totalHeight;
	private String targetUid;

	public StatusItemView(final MessageItemData p_item,
			final String box, final String suffix, final boolean rtl) {
		super(rtl);

		targetUid = p_item.sender.getUid();
		String sessionUid = null;
		try {
			sessionUid = SessionHandler.getInstance().getUid();
		} catch (final ApiException e1) {
			e1.printStackTrace();
		}
		// A null targetUid covers both the session user's own messages and a failed uid lookup; it
		// turns off key 16 and blanks the subtitle.
		if(targetUid.equals(sessionUid) || sessionUid == null) {
			targetUid = null;
		}
		final String own = p_item.sender.getDisplayName(true);
		final String thumb = p_item.sender.getPictureUrl();
		commentText = p_item.getBody();


		/** Region: Avatar */
		{
			final String imageUrl;
			// A null or empty picture URL falls back to the bundled silhouette image.
			if (thumb == null || thumb.equals(""))
				imageUrl = "/silhouette.png";
			else
				imageUrl = thumb;
			avatar = new PhotoView(
					imageUrl,
					0,
					null,
					rtl,
					36,
					36);
			avatar.setSize((LayoutItem.marginLeft+8)<<8,0);
			addChild(avatar);
		}
		// This width is used by the title and message; the comment region below assigns it again.
		contentWidth = LayoutItem.originX-52-7-8;

		/** Region: Title */
		{
			final String title = own + " - " + suffix;

			final String[] tokens = new String[]{own};
			final String richTitle = TextFormatter.highlight(title, tokens, "#515151");
			titleLabel= new RichTextLabel(richTitle,
					UiConfig.bodyFont,UiConfig.smallFont,
					0
			);
			titleLabel.setWrapOptions(true,true);
			titleLabel.setMaxWidth(contentWidth);
			titleLabel.setMaxLines(-1);
			titleHeight = titleLabel.getSpan();
			addChild(titleLabel);
		}

		/** Region: Message */
		{
			messageLabel = new RichTextLabel(box,
					UiConfig.titleFont,UiConfig.boldFont,
					10066329);

			messageLabel.setWrapOptions(true,true);
			messageLabel.setMaxWidth(contentWidth);
			messageLabel.setMaxLines(1);
			messageLabel.setScrollMode(1);
			messageHeight = messageLabel.getSpan();
			addChild(messageLabel);
		}

		/** Region: Comment */
		{
			final StretchBitmapSprite commentBkg =
					new StretchBitmapSprite(FrameCache.getFrame("CommentBubble"));
			commentBkg.anchor = 20;

			// For the comment, the width is originX-45, so the bubble background becomes
			// originX-23 wide.
			contentWidth = LayoutItem.originX-7-24-14;

			commentLabel = new RichTextLabel(commentText,
					UiConfig.bodyFont,UiConfig.smallFont,
					10066329);
			commentLabel.setWrapOptions(true,true);
			commentLabel.setMaxWidth(contentWidth);
			commentLabel.setMaxLines(-1);
			commentLabel.setScrollMode(1);
			commentLabel.anchor = 20;
			commentLabel.setClipHeight(94);
			commentLabel.startPause = (long)2500;
			commentLabel.endPause = (long)2500;
			commentLabel.scrollSpeed = 15;

			// The visible height is capped at 94, the same value given to setClipHeight.
			commentHeight = commentLabel.getVisibleHeight();

			if (commentHeight > 94)
				commentHeight = 94;

			commentBkg.setSize3(contentWidth+8+14,commentHeight+13+4);
			// 2816 and 3328 are 11<<8 and 13<<8, which put the label 11 and 13 pixels inside the
			// bubble.
			commentLabel.setSize(2816, 3328);

			commentBubble = new ContainerGroup();
			commentBubble.addChild(commentBkg);
			commentBubble.addChild(commentLabel);

			// The height is measured again on the whole bubble and capped at 94 plus the 17 pixels
			// of padding.
			commentHeight = commentBubble.getSpan();
			if (commentHeight-17 > 94) {
				commentHeight = 94+17;
			}
			addChild(commentBubble);
		}
		// For example, title 20, message 15 and comment 50 give 12+20+19+54 = 105.
		totalHeight = 12 + titleHeight;
		if (messageHeight != 0)
			totalHeight += 4 + messageHeight;

		if (commentHeight != 0)
			totalHeight += 4 + commentHeight;

		//put everything in place
		{
			final int h = totalHeight;
			// Integer division truncates toward zero, so h = 105 gives y = -52+6 = -46.
			int y = -h/2 + 6;
			final int x = LayoutItem.marginLeft+8+2+36 + 6;
			if (avatar != null) {
				final int fy = y + 4;
				avatar.setAlignment(20);
				avatar.setSize(avatar.width, fy<<8);
			}//avatar

			y = y + 1;
			if (titleLabel != null) {
				titleLabel.anchor = 20;
				titleLabel.setSize(x<<8, y<<8);
			}
			if (messageLabel != null) {
				int offsetY = 0;
				// Each part sits 4 pixels below the part before it, and parts with zero height are
				// skipped.
				if (titleHeight != 0)
					offsetY += 4 + titleHeight;

				messageLabel.anchor = 20;
				messageLabel.setSize(x<<8, (y+offsetY)<<8);
			}
			if (commentBubble != null) {
				int offsetY = 0;

				if (titleHeight != 0)
					offsetY += 4 + titleHeight;
				if (messageHeight != 0)
					offsetY += 4 + messageHeight;

				commentBubble.setSize(avatar.width, (y+offsetY+4)<<8);
			}
		}

		setSize2(LayoutItem.originX,totalHeight);
		onValueChanged(rtl? 0 : 1);
	}

	public int getSpan() {
		return totalHeight;
	}

	public int getPreferredHeight() {
		return LayoutItem.originX;
	}

	public boolean handleInput(final KeyState keys) {
		// Returns true only when the sender's page was opened, so the key is otherwise left to
		// other handlers.
		if (keys.isHeld(16)) {
			if (targetUid != null) {
				MainController.getInstance().openUrlPage(targetUid, false);
				return true;
			}
		}
		return false;
	}

	public boolean isFocusable() {
		return true;
	}

	/**
	 * Switches the comment scroll mode and, when highlighted, updates the
	 * TitledScreen title and subtitle.
	 */
	public void setHighlighted(final boolean highlight){
		// The original comment text is set again when the highlight is removed.
		if (highlight){
			commentLabel.setScrollMode(3);
			TitledScreen.getInstance().open("");
			TitledScreen.getInstance().setSubtitle(
					(targetUid==null)?
						"":
						Localization.getString(123));
		}else{
			commentLabel.setScrollMode(1);
			commentLabel.setText(commentText);
		}
	}

	public void onStateChanged(final int state) {
		if (avatar != null) {
			avatar.onValueChanged(state);
		}
	}

	/**
	 * A null content means ColumnLayout.placeCell positions only the root.
	 */
	public ContainerGroup getContent() {
		return null;
	}

	public ContainerGroup getRoot() {
		return this;
	}
}//StatusItemView
