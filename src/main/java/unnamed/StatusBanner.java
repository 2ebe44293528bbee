/*
 * A list item showing a friend's status: the square picture (or a silhouette when no URL is
 * given), a bold name plus status in a scrolling label clipped to 63 pixels, and a grey
 * right-anchored time label. Its height is the larger of a text-based and a picture-based height,
 * and the children are placed relative to the item's vertical middle. A content group holds an
 * AlphaRect bubble, and highlighting switches the title's scroll mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusBanner extends SelectableItem implements ValueListener
{
	private ContainerGroup container;
	private AlphaRect bubble;
	private RichTextLabel titleLabel;
	private RichTextLabel timeLabel;
	private String titleText;
	private int titleHeight;

	public StatusBanner(EmptyItem data)
	{
		String url = data.picSquareUrl;
		FrameSprite teaser = new FrameSprite();

		if (url == null || url.length() == 0)
			teaser.setDrawable(Icons.silhouette);
		else ImageCache.getInstance().load(teaser, url, null);

		teaser.anchor = (Graphics.TOP | Graphics.LEFT);
		addChild(teaser);
		titleText = "<b>"+ data.name +"</b> "+ data.status;
		titleLabel = new RichTextLabel(titleText, UiConfig.bodyFont,
				UiConfig.smallFont, 0);

		((ScreenSprite)titleLabel).anchor = (Graphics.TOP | Graphics.LEFT);

		titleLabel.setWrapOptions(true, false);
		titleLabel.setMaxWidth(155);

		titleLabel.setScrollMode(1);
		titleLabel.setMaxLines(-1);
		titleLabel.setScrollMode(1);
		titleLabel.setClipHeight(63);

		titleLabel.startPause = 2500L;
		titleLabel.endPause = 2500L;
		titleLabel.scrollSpeed = 15;
		titleHeight = titleLabel.getVisibleHeight();
		// Capped at the clip height so that a long status cannot make the item taller than 63 plus
		// the time label plus 14.
		titleHeight = (titleHeight > 63 ? 63 : titleHeight);

		addChild(titleLabel);

		// The item's id is used as the status time and formatted against the server time.
		long statusTime = data.getId();
		long time = SessionHandler.getInstance().getServerTime();
		String timeStamp = HttpRequest.formatStatusTime(statusTime, time);

		String timeText = "<font color=\"#939393\">"+ timeStamp +"</font>";
		timeLabel = new RichTextLabel(timeText, UiConfig.bodyFont,
				UiConfig.smallFont, 0);
		timeLabel.setWrapOptions(true, false);
		((ScreenSprite)timeLabel).anchor = (Graphics.TOP | Graphics.RIGHT);

		timeLabel.setMaxWidth(155);

		timeLabel.setScrollMode(1);
		timeLabel.setMaxLines(1);
		addChild(timeLabel);

		// Height is title plus time label plus 14 of padding, raised to picture height plus 14 if
		// that is taller; a title of 40 and a time label of 15 give 69, which a 50-pixel picture
		// (64) does not change.
		setDimension(BaseSprite.originX, (titleHeight +
				timeLabel.getSpan() + 8 + 6
		));

		if (getSpan() < (teaser.getSpan() + 8 + 6))
		{
			setDimension(BaseSprite.originX, (teaser.getSpan() + 8 + 6
			));
		}

		// The y offsets are scaled by 256 and measured from the middle; a span of 69 puts the
		// title at (10 - 34) * 256 = -6144.
		titleLabel.setSize(-11520, ((10 - getSpan() / 2) << 8) );
		teaser.setSize(-26880, ((BaseSprite) titleLabel).height);
		// Places the time label below the title: the title height minus half the span, plus 10,
		// scaled by 256.
		timeLabel.setSize(26880, (titleHeight - ((getSpan() / 2)) + 4 + 6) << 8);
		bubble = new AlphaRect(
				15461355,
				BaseSprite.originX,
				1
		);

		bubble.setSize(0, ((getSpan() / 2) << 8));
		container = new ContainerGroup();
		container.addChild(bubble);
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean handleInput(KeyState keys)
	{
		return false;
	}

	public ContainerGroup getContent()
	{
		return container;
	}

	public void setHighlighted(boolean flag)
	{
		super.setHighlighted(flag);

		if (flag)
		{
			titleLabel.setScrollMode(3);
		}
		else
		{
			titleLabel.setScrollMode(1);
			// Unhighlighting restores the original title text along with scroll mode 1.
			titleLabel.setText(titleText);
		}
	}

	public void onValueChanged(int value) {
	}
}
