/*
 * Base for overlay screens made of up to three stacked layers: a white background at baseLayer,
 * the overlay itself at baseLayer + 1 and an optional caption at baseLayer + 2. setPriority keeps
 * that order whenever the base changes. The transition hooks start and dismiss the background and
 * caption together with the overlay. The overlay is marked active when a transition ends and
 * inactive when a backward transition starts. Results reach listener through notifyListener.
 */
package unnamed;

/** Base class for overlay screens */
public abstract class OverlayScreen extends Overlay {
	public ResultCallback listener;
	private TitleItem background;
	public boolean active2;
	private int baseLayer;
	private CaptionLayer caption;
	
	public OverlayScreen(boolean showCaption) {
		super((byte) 0);
		this.listener = null;
		this.active2 = false;
		this.baseLayer = 100;
		this.background = new TitleItem(0xFFFFFF, this.baseLayer);
		// Margins are shifted left by 8 into the same scaled units that tick uses with x and y.
		this.background.setPosition(
			(LayoutItem.SCREEN_EDGE_MARGIN_LEFT << 8),
			(LayoutItem.SCREEN_EDGE_MARGIN_TOP  << 8));
		this.background.setPriority(this.baseLayer);
		if (showCaption) {
			this.caption = new CaptionLayer(this.baseLayer + 2);
		} else {
			this.caption = null;
		}
		super.setPriority(this.baseLayer + 1);
		this.forwardType = 4;
		this.backType = 5;
		this.duration = 400;
	}

	/**
	 * With no caption this does nothing; otherwise the text is stored on the caption and also set
	 * on its label when one exists.
	 */
	public final void open(String s) {
		if (this.caption != null) {
			this.caption.text = s;
			if (this.caption.label != null) {
				this.caption.label.setText(s);
			}
		}
	}

	public final int getCaptionLength() {
		if (this.caption == null) {
			return 0;
		}
		return this.caption.getLength();
	}

	public final int getPriority() {
		return this.baseLayer;
	}

	public void setPriority(int priority) {
		this.baseLayer = priority;
		// The null checks matter because the superclass constructor may call this override before
		// background and caption are assigned.
		if (this.background != null) {
			this.background.setPriority(this.baseLayer);
		}
		super.setPriority(this.baseLayer + 1);
		if (this.caption != null) {
			this.caption.setPriority(this.baseLayer + 2);
		}
	}

	protected final void notifyListener(boolean success) {
		if (this.listener != null) {
			this.listener.onResult(this, success);
		}
	}

	public void setActive(boolean isActive) {
		this.active2 = isActive;
	}

	public void startForward() {
		this.background.start();
		if (this.caption != null) {
			this.caption.start();
		}
		super.startForward();
	}

	/**
	 * Marks the overlay active and runs a garbage collection before the superclass finishes the
	 * transition.
	 */
	public final void endTransition() {
		this.setActive(true);
		System.gc();
		super.endTransition();
	}

	public void startBackward() {
		this.setActive(false);
		super.startBackward();
	}

	protected void finishTransition() {
		this.background.dismiss();
		if (this.caption != null) {
			this.caption.dismiss();
		}
		super.finishTransition();
	}

	/**
	 * Moves background and caption to the overlay's position minus half the screen size, in scaled
	 * units, so both follow the overlay on every tick.
	 */
	public void tick() {
		super.tick();
		if (this.background != null) {
			this.background.setPosition(
				this.x - ((LayoutItem.screenWidth / 2) << 8),
				this.y - ((LayoutItem.screenHeight / 2) << 8));
		}
		if (this.caption != null) {
			this.caption.setPosition(
				this.x - ((LayoutItem.screenWidth / 2) << 8),
				this.y - ((LayoutItem.screenHeight / 2) << 8));
		}
	}

}
