package unnamed;

public final class BlankPage extends BaseScreen {
	/**
	 * Creates a new {@link BlankPage} widget.
	 */
	public BlankPage() {
		super(false);
		setDisplayMode(0);
		width = 0;
		height = 0;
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
