/*
 * Shows a URL in a selectable TextLabel. When key 16 is released after a press while the item is
 * checked, it passes the label's selected value to AppMidlet.instance.platformRequest.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class UrlLink extends SelectableItem {

	public TextLabel content;
	private boolean pressed = false;

	public UrlLink(String pUrl, TextFont font, TextFont linkFont) {
		this(pUrl, font, linkFont, LayoutItem.ALIGN_LEFT, false);
	}

	public UrlLink(String pUrl, TextFont font, TextFont linkFont,
			int pBorderWidth, boolean pCentered) {
		this.content = new TextLabel(pUrl, font, linkFont, 0);

		this.content.setScrollMode(2);
		addChild(this.content);
		this.content.setWidth(pBorderWidth);
		this.content.setWordWrap(pCentered);
		// Sizes the item 80 wider than the label width and 12 taller than the label's minimum
		// height.
		setSize2(pBorderWidth + 80,
				this.content.getMinHeight() + 12);
	}

	public UrlLink(String pUrl, TextFont font, TextFont linkFont, int border,
			int pBorderWidth, boolean pCentered) {
		this(pUrl, font, linkFont, pBorderWidth, pCentered);
		this.content.anchor = 6;
		// Shift binds more loosely than +, so the value is (ANCHOR_DEFAULT + border) << 8.
		this.content
				.setPosition(LayoutItem.ANCHOR_DEFAULT
						+ border << 8, 0);
	}

	public final void setLineWidth(int cNew) {
		this.content.setColor(cNew);
	}

	/**
	 * While key 16 is pressed the selection is shown. Once the key is no longer pressed after a
	 * press, the selection is cleared, the selected value is requested and true is returned.
	 * Exceptions from the request are only printed.
	 */
	public final boolean handleKey(KeyState start) {
		if (!isChecked() || this.content.getSelectableCount() <= 0) {
			return false;
		}

		if (start.isPressed(16)) {
			this.content.select(true);
			pressed = true;
		} else if (start.isJustPressed(16) || !pressed) {
			// still showing selection
		} else {
			this.content.select(false);
			pressed = false;

			try {
				String touch = this.content.getSelectedValue(0);
				AppMidlet.instance.platformRequest(touch);
			} catch (Exception e) {
				System.err.println(e.toString());
			}

			return true;
		}

		return false;
	}

	public final boolean isSelectable() {
		return this.content.getSelectableCount() > 0;
	}

	public final void setFocused(boolean pHighlighted) {
		super.setFocused(pHighlighted);

		if (pHighlighted) {
			this.content.select(false);
		} else {
			this.content.clearSelection();
		}
	}

	public final void setHeightMode(int pMode) {
		this.content.anchor = pMode;
	}

	public final void setUrl(String pNewUrl) {
		this.content.setText(pNewUrl);
	}

	public final void setSelection(int pNewSel) {
		this.content.setAlignment(pNewSel);
	}
}
