/*
 * A single bar positioned at marginBottom that shows three white labels over a stretched softkey
 * background. The constructor lays out the children and leaves the bar disabled with priority
 * 2000. show2 shows and enables it. onExit detaches every child, and the next show2 re-adds them
 * in their original order. Text changes only through open, setSubtitle, setSoftkeyLeft or
 * setLabels.
 */
package unnamed;

public final class TitledScreen extends ScreenBase {
	private HeaderText titleLabel;
	private HeaderText subtitleLabel;
	private HeaderText softkeyLabel;
	private StretchBitmapSprite background;
	/**
	 * Set by onExit so that show2 re-adds the children once rather than adding them twice.
	 */
	private boolean childrenCleared;

	public final void show2() {
		if (childrenCleared) {
			addChild(background);
			addChild(titleLabel);
			addChild(subtitleLabel);
			addChild(softkeyLabel);
			childrenCleared = false;
		}
		if (!isShowing())
			show();
		setPosition(0, DisplayNode.marginBottom << 8);
		setEnabled(true);
	}

	public final void onExit() {
		clearChildren();
		childrenCleared = true;
	}

	private static TitledScreen instance;

	public static TitledScreen getInstance() {
		if (instance == null) {
			instance = new TitledScreen();
		}
		return instance;
	}

	public TitledScreen() {
		titleLabel = new HeaderText("", UiConfig.smallFont, 0xffffff);
		subtitleLabel = new HeaderText("", UiConfig.boldFont, 0xffffff);
		softkeyLabel = new HeaderText("", UiConfig.smallFont, 0xffffff);
		
		background = new StretchBitmapSprite(FrameCache.getFrame("SoftkeysBackground"));
		background.setSize3(DisplayNode.originX, background.getTemplateHeight());
		titleLabel.anchor = 6;
		subtitleLabel.anchor = 3;
		softkeyLabel.anchor = 10;
		background.anchor = 33;
		
		addChild(background);
		addChild(titleLabel);
		addChild(subtitleLabel);
		addChild(softkeyLabel);
		
		setPosition(0, DisplayNode.marginBottom << 8);
		background.setSize(0, 0);
		// All three labels sit minus half the background span, shifted by 8, e.g. span 30 gives
		// -(15 << 8).
		subtitleLabel.setSize(0, -(background.getSpan() / 2 << 8));
		// The title is offset by -((screenWidth - 4) << 8) and the softkey label by the same
		// amount positive, e.g. ±(236 << 8) for width 240.
		titleLabel.setSize(-(DisplayNode.screenWidth - 4 << 8), -(background.getSpan() / 2 << 8));
		softkeyLabel.setSize(DisplayNode.screenWidth - 4 << 8, -(background.getSpan() / 2 << 8));
		setEnabled(false);
		setPriority(2000);
		visible = true;
	}

	public final void onUpdate() {}

	public final void open(String title) {
		titleLabel.setText(title);
	}

	public final void setSubtitle(String subtitle) {
		subtitleLabel.setText(subtitle);
	}

	public final void setSoftkeyLeft(String softkey) {
		softkeyLabel.setText(softkey);
	}

	public final void setLabels(String title, String subtitle, String softkey) {
		open(title);
		setSubtitle(subtitle);
		setSoftkeyLeft(softkey);
	}

	public final void handleEvent(KeyState keyState) {
	}

	/**
	 * The bar's span is the background's span.
	 */
	public final int getSpan() {
		return background.getSpan();
	}
}
