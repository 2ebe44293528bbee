package unnamed;

public final class BlankPage extends BaseScreen {
	/**
	 * Creates a new {@link BlankPage} widget.
	 */
	public BlankPage() {
		super(false);
		setDisplayMode(0);
		offsetX = 0;
		offsetY = 0;
	}
	
	/**
	 * Ignores key input.
	 */
	public void setStyle(KeyState aEvent) {}
	
	/**
	 * Does nothing.
	 */
	public void onShow() {}
}
