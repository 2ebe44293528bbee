package unnamed;

/**
 * Screen with a background sprite, an optional title bar and
 * layered z-ordering: background at zOrder, content at zOrder+1,
 * title bar at zOrder+2.
 */
public abstract class BaseScreen extends TransitionView {

	/** Callback listener for show/hide state changes. */
	public ChangeListener2 listener;

	/**
	 * Background sprite. Positioned to match the screen.
	 */
	private SpriteScreen background;

	/**
	 * Whether the screen is visible. Updated via setVisible4().
	 */
	public boolean visible3;

	/** Z-order layer. Background is at this order, child is at order+1, titleBar at +2. */
	private int zOrder;

	/** Optional title bar at order+2. Null if createTitleBar was false. */
	private TitleScreen titleBar;

	/**
	 * Creates a base screen.
	 *
	 * Creates a white background sprite at zOrder. If createTitleBar is
	 * true, adds a TitleScreen at order+2. Child content is placed at
	 * order+1 (between background and title bar).
	 *
	 * @param createTitleBar True to create a title bar
	 */
	public BaseScreen(boolean createTitleBar) {
		super((byte) 0);
		this.visible3 = false;
		this.zOrder = 100;

		// Create white (0xFFFFFF) background sprite
		this.background = new SpriteScreen(16777215, this.zOrder);
		this.background.setPosition(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8);
		this.background.setOrder(this.zOrder);

		// Optionally create title bar at order+2
		if (createTitleBar) {
			this.titleBar = new TitleScreen(this.zOrder + 2);
		} else {
			this.titleBar = null;
		}

		// Set the screen's order to zOrder+1
		// Child content goes between background (zOrder) and title bar (zOrder+2)
		super.setOrder(this.zOrder + 1);

		// Transition types and duration
		super.transitionType = 4;
		super.nextTransitionType = 5;
		super.duration = 400;
	}

	/**
	 * Sets the title bar text. No-op if no title bar exists.
	 * Stores the title string in the title bar and updates its label if it exists.
	 *
	 * @param title Title string
	 */
	public final void attach(final String title) {
		if (this.titleBar != null) {
			TitleScreen tb = this.titleBar;
			String str = title;
			tb.title = str;
			if (tb.titleLabel != null) {
				tb.titleLabel.setText(str);
			}
		}
	}

	/**
	 * Returns the title bar's minimum height, or 0 if no title bar exists.
	 */
	public final int getTitleHeight() {
		return (this.titleBar == null) ? 0 : this.titleBar.getMinHeight();
	}

	public final int getOrder() {
		return this.zOrder;
	}

	/**
	 * Sets the screen order. Background at z, child at z+1, title bar at z+2.
	 */
	public void setOrder(int z) {
		this.zOrder = z;
		if (this.background != null) {
			this.background.setOrder(z);
		}
		super.setOrder(z + 1);
		if (this.titleBar != null) {
			this.titleBar.setOrder(z + 2);
		}
	}

	protected final void notifyListener(boolean shown) {
		if (this.listener != null) {
			this.listener.onStateChanged(this, shown);
		}
	}

	public void setVisible4(boolean visible) {
		this.visible3 = visible;
	}

	/**
	 * Start transition in. Resets background and title bar,
	 * then calls super to start the transition.
	 */
	public void startTransitionIn() {
		this.background.show();
		if (this.titleBar != null) {
			this.titleBar.show();
		}
		super.startTransitionIn();
	}

	/**
	 * End transition: calls setVisible4(true), runs the garbage collector,
	 * then super to complete the transition.
	 */
	public final void endTransition() {
		this.setVisible4(true);
		System.gc();
		super.endTransition();
	}

	/**
	 * Start transition out: calls setVisible4(false),
	 * then super to start the transition out.
	 */
	public void startTransitionOut() {
		this.setVisible4(false);
		super.startTransitionOut();
	}

	/**
	 * Reset to hidden: hides background and title bar sprites,
	 * then super to reset transition.
	 */
	public void resetTransition() {
		this.background.hide();
		if (this.titleBar != null) {
			this.titleBar.hide();
		}
		super.resetTransition();
	}

	/**
	 * Update positions: super.update() first, then background and
	 * title bar are positioned to match the screen.
	 */
	public void update() {
		super.update();

		// Position background
		if (this.background != null) {
			this.background.setPosition(super.x - ((LayoutItem.ALIGN_LEFT / 2) << 8), super.y - ((LayoutItem.ALIGN_RIGHT / 2) << 8));
		}

		// Position title bar
		if (this.titleBar != null) {
			this.titleBar.setPosition(super.x - ((LayoutItem.ALIGN_LEFT / 2) << 8), super.y - ((LayoutItem.ALIGN_RIGHT / 2) << 8));
		}
	}
}
