package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text editor that only enables input while it is active and an
 * enabled ScreenItem ancestor exists in the layout tree.
 */
public final class ConditionalPanel extends TextEditor {

	/**
	 * Whether the panel is active. Input is only enabled while active.
	 */
	private boolean active;

	public ConditionalPanel(TextFont font, TextFont font2, int w, int h) {
		super(font, font2, w, h);
		this.active = false;
	}

	public final void setFocused(boolean focused) {
		this.active = focused;
		final boolean shouldEnable = this.active && this.updateInputMode();
		super.setFocused(shouldEnable);
	}

	public final void paint(final Graphics g) {
		// Re-evaluate input mode on every repaint, visibility may have changed
		// since the last focus event.
		final boolean shouldEnable = this.active && this.updateInputMode();
		super.setFocused(shouldEnable);

		super.paint(g);
	}

	/**
	 * Walks the layout tree from this widget upward to the root, checking for an enabled ScreenItem
	 * ancestor.
	 *
	 * @return true if an enabled screen ancestor was found
	 */
	private boolean updateInputMode() {
		LayoutItem parent = this.parent;
		for (; parent != null; parent = parent.parent) {
			if (parent instanceof ScreenItem && ((ScreenItem) parent).isEnabled()) {
				return true;
			}
		}

		return false;
	}
}
