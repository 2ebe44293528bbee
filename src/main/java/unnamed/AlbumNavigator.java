package unnamed;

import javax.microedition.lcdui.Image;

final class AlbumNavigator extends ScreenBase
{
	private final Image arrowLeftImage = TextFormatter.loadImage("/albumview_arrow_left.png");
	private final Image arrowLeftBigImage = TextFormatter.loadImage("/albumview_arrow_left_big.png");
	private final Image arrowRightImage = TextFormatter.loadImage("/albumview_arrow_right.png");
	private final Image arrowRightBigImage = TextFormatter.loadImage("/albumview_arrow_right_big.png");
	private RichTextLabel titleLabel;
	private RichTextLabel countLabel;
	private FrameSprite moreButton;
	private FrameSprite prevArrow;
	private FrameSprite nextArrow;
	private int pressState;
	private boolean showArrows;

	public AlbumNavigator(boolean showArrows) {
		super();
		this.showArrows = showArrows;
		this.setFocusable(false);
	}

	public final void onEnter() {
		int leftArrowWidth = 0;
		int rightArrowWidth = 0;
		if (this.showArrows) {
			(this.prevArrow = new FrameSprite(this.arrowLeftImage)).anchor = 6;
			this.prevArrow.setSize(6400, PhotoViewScreen.getContent().getHeight() / 2 + 1 << 8);
			this.addChild(this.prevArrow);
			leftArrowWidth = this.prevArrow.getPreferredHeight();
		}
		int padding = LayoutItem.originX - 25;
		if (this.showArrows) {
			(this.nextArrow = new FrameSprite(this.arrowRightImage)).anchor = 10;
			this.nextArrow.setSize(padding << 8, PhotoViewScreen.getContent().getHeight() / 2 + 1 << 8);
			this.addChild(this.nextArrow);
			rightArrowWidth = this.nextArrow.getPreferredHeight();
		}
		(this.titleLabel = new RichTextLabel("", UiConfig.titleFont, UiConfig.boldFont, 16777215)).anchor = 6;
		this.titleLabel.setSize(leftArrowWidth + 25 + 5 << 8, PhotoViewScreen.getContent().getHeight() / 2 << 8);
		this.addChild(this.titleLabel);
		padding += -5 - rightArrowWidth;
		(this.countLabel = new RichTextLabel("(0)", UiConfig.titleFont, UiConfig.boldFont, 16777215)).anchor = 10;
		this.countLabel.setSize(padding << 8, PhotoViewScreen.getContent().getHeight() / 2 << 8);
		this.addChild(this.countLabel);
		padding += -5 - this.countLabel.getPreferredHeight();
		(this.moreButton = new FrameSprite(PhotoViewScreen.getActiveScreens())).anchor = 10;
		this.moreButton.setSize(padding << 8, PhotoViewScreen.getContent().getHeight() / 2 + 2 << 8);
		this.addChild(this.moreButton);
		this.setPosition(LayoutItem.marginLeft << 8, LayoutItem.marginTop << 8);
		((LayoutItem)this).visible = true;
	}

	public final void onExit() {
		this.clearChildren();
	}

	public final void open(String title) {
		this.titleLabel.setText(title);
	}

	public final void setCount(int count) {
		this.countLabel.setText(new StringBuffer().append("(").append(count).append(")").toString());
		int right = 0;
		if (this.showArrows) {
			right += this.nextArrow.getPreferredHeight();
		}
		this.moreButton.setSize(LayoutItem.originX - 25 - 10 - right - this.countLabel.getPreferredHeight() << 8, PhotoViewScreen.getContent().getHeight() / 2 + 2 << 8);
	}

	public final void setHighlighted(boolean enabled) {
		this.countLabel.setEnabled(enabled);
		this.moreButton.setEnabled(enabled);
	}

	public final void handleEvent(KeyState keys) {
		if (this.showArrows) {
			if (keys.isHeld(1)) {
				this.pressState = 0;
				this.prevArrow.setImage(this.arrowLeftBigImage);
			}
			else if (!keys.isPressed(1) && this.pressState == 0) {
				this.pressState = 2;
				this.prevArrow.setImage(this.arrowLeftImage);
			}
			else if (keys.isHeld(2)) {
				this.pressState = 1;
				this.nextArrow.setImage(this.arrowRightBigImage);
			}
			else if (!keys.isPressed(2) && this.pressState == 1) {
				this.pressState = 2;
				this.nextArrow.setImage(this.arrowRightImage);
			}
		}
	}
}
