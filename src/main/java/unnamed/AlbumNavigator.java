/*
 * Builds an album title bar: optional left and right arrows, a title label, a "(n)" count label
 * and an icon placed left of the count, with all coordinates shifted left by 8 bits. onShow
 * creates the children, so it must run before attach, setCount, setHighlighted or setStyle, which
 * use them; onHide clears them again. setCount re-places the icon because the count text can
 * change width, and setStyle swaps the arrows between small and big images as keys change.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class AlbumNavigator extends ScreenItem
{
	private final Image arrowLeftImage = TextUtil.loadImage("/albumview_arrow_left.png");
	private final Image arrowLeftBigImage = TextUtil.loadImage("/albumview_arrow_left_big.png");
	private final Image arrowRightImage = TextUtil.loadImage("/albumview_arrow_right.png");
	private final Image arrowRightBigImage = TextUtil.loadImage("/albumview_arrow_right_big.png");
	private TextLabel titleLabel;
	private TextLabel countLabel;
	private AnimatedImage moreButton;
	private AnimatedImage prevArrow;
	private AnimatedImage nextArrow;
	/**
	 * 0 while the left big image is shown, 1 while the right big image is shown, 2 once either has
	 * been put back to its small image.
	 */
	private int pressState;
	private boolean showArrows;

	public AlbumNavigator(boolean showArrows) {
		super();
		this.showArrows = showArrows;
		this.setEnabled(false);
	}

	public final void onShow() {
		int leftArrowWidth = 0;
		int rightArrowWidth = 0;
		if (this.showArrows) {
			(this.prevArrow = new AnimatedImage(this.arrowLeftImage)).anchor = 6;
			// 6400 is 25 shifted left by 8, so the left arrow sits 25 units in, with y at half the
			// title-bar image height plus one.
			this.prevArrow.setSize(6400, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 + 1 << 8);
			this.addChild(this.prevArrow);
			leftArrowWidth = this.prevArrow.getMinWidth();
		}
		// Right-hand layout cursor: starts 25 units in from ALIGN_LEFT and moves left by 5 plus
		// each item's width, so the right arrow, count and icon line up from right to left.
		int padding = LayoutItem.ALIGN_LEFT - 25;
		if (this.showArrows) {
			(this.nextArrow = new AnimatedImage(this.arrowRightImage)).anchor = 10;
			this.nextArrow.setSize(padding << 8, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 + 1 << 8);
			this.addChild(this.nextArrow);
			rightArrowWidth = this.nextArrow.getMinWidth();
		}
		(this.titleLabel = new TextLabel("", LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 16777215)).anchor = 6;
		this.titleLabel.setSize(leftArrowWidth + 25 + 5 << 8, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 << 8);
		this.addChild(this.titleLabel);
		padding += -5 - rightArrowWidth;
		(this.countLabel = new TextLabel("(0)", LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 16777215)).anchor = 10;
		this.countLabel.setSize(padding << 8, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 << 8);
		this.addChild(this.countLabel);
		// For instance, if ALIGN_LEFT were 240, a 10-wide right arrow and a 20-wide count put the
		// count at 240-25-5-10 = 200 and the icon at 200-5-20 = 175.
		padding += -5 - this.countLabel.getMinWidth();
		(this.moreButton = new AnimatedImage(AlbumPhotoScreen.getCommentIcon())).anchor = 10;
		this.moreButton.setSize(padding << 8, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 + 2 << 8);
		this.addChild(this.moreButton);
		this.setPosition(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8);
		((LayoutItem)this).focusable = true;
	}

	public final void onHide() {
		this.clear();
	}

	public final void attach(String title) {
		this.titleLabel.setText(title);
	}

	public final void setCount(int count) {
		this.countLabel.setText(new StringBuffer().append("(").append(count).append(")").toString());
		int right = 0;
		if (this.showArrows) {
			right += this.nextArrow.getMinWidth();
		}
		// Same arithmetic as the cursor in onShow (25, then 5 and 5 for the gaps), redone because
		// the new "(n)" text can change the count label's width.
		this.moreButton.setSize(LayoutItem.ALIGN_LEFT - 25 - 10 - right - this.countLabel.getMinWidth() << 8, AlbumPhotoScreen.getTitleBarImage().getHeight() / 2 + 2 << 8);
	}

	public final void setHighlighted(boolean enabled) {
		this.countLabel.setVisible(enabled);
		this.moreButton.setVisible(enabled);
	}

	public final void setStyle(KeyState keys) {
		// The arrows exist only when showArrows was set, so this guard also keeps null children
		// from being touched.
		if (this.showArrows) {
			if (keys.isPressed(1)) {
				this.pressState = 0;
				this.prevArrow.setImage(this.arrowLeftBigImage);
			}
			else if (!keys.isJustPressed(1) && this.pressState == 0) {
				this.pressState = 2;
				this.prevArrow.setImage(this.arrowLeftImage);
			}
			else if (keys.isPressed(2)) {
				this.pressState = 1;
				this.nextArrow.setImage(this.arrowRightBigImage);
			}
			else if (!keys.isJustPressed(2) && this.pressState == 1) {
				this.pressState = 2;
				this.nextArrow.setImage(this.arrowRightImage);
			}
		}
	}
}
