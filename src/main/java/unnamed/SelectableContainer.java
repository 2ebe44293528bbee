/*
 * Text box that remembers the focus it was asked for but shows it only while some ancestor
 * ScreenBase reports itself focusable. paint re-applies this check before every draw, so the shown
 * focus follows changes in the ancestors without another setFocused call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectableContainer extends MultiTapTextBox {
	private boolean selected;

	public SelectableContainer(FontWrapper smallFont, FontWrapper mediumFont, int width, int height) {
		super(smallFont, mediumFont, width, height);
		this.selected = false;
	}

	public final void setFocused(boolean focus) {
		this.selected = focus;
		/* Only focused while some ancestor screen is focusable */
		super.setFocused(this.selected && this.hasActiveChild());
	}

	public final void paint(Graphics g) {
		super.setFocused(this.selected && this.hasActiveChild());
		super.paint(g);
	}

	/**
	 * Walks up the parent links and returns false when no ancestor is a focusable ScreenBase.
	 */
	private boolean hasActiveChild() {
		LayoutItem p = this.parent;
		while (p != null) {
			if (p instanceof ScreenBase && ((ScreenBase)p).isFocusable()) {
				return true;
			}
			p = p.parent;
		}
		return false;
	}
}
