package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Focusable item around a RichTextLabel; releasing the select key after holding it opens the
 * label's first link.
 */
public final class UrlLink extends SelectableItem {

	public RichTextLabel content;
	private boolean pressed = false;

	public UrlLink(String pUrl, FontWrapper font, FontWrapper linkFont) {
		this(pUrl, font, linkFont, LayoutItem.originX, false);
	}

	public UrlLink(String pUrl, FontWrapper font, FontWrapper linkFont,
			int pBorderWidth, boolean pCentered) {
		this.content = new RichTextLabel(pUrl, font, linkFont, 0);

		this.content.setScrollMode(2);
		addChild(this.content);
		this.content.setMaxWidth(pBorderWidth);
		this.content.setWordWrap(pCentered);
		// The item is 80 wider than the label's width and 12 taller than its span.
		setSize2(pBorderWidth + 80,
				this.content.getSpan() + 12);
	}

	public UrlLink(String pUrl, FontWrapper font, FontWrapper linkFont, int border,
			int pBorderWidth, boolean pCentered) {
		this(pUrl, font, linkFont, pBorderWidth, pCentered);
		((ScreenSprite) this.content).anchor = 6;
		// Addition binds tighter than the shift, so (marginLeft + border) is shifted: 4 + 2 gives
		// 1536.
		this.content
				.setPosition(LayoutItem.marginLeft
						+ border << 8, 0);
	}

	public final void setLineWidth(int cNew) {
		this.content.setDefaultColor(cNew);
	}

	public final boolean handleInput(KeyState start) {
		if (!isHighlighted() || this.content.getLinkCount() <= 0) {
			return false;
		}

		// Holding key 16 focuses the links. Releasing it afterwards, while pressed is still set,
		// opens the first link.
		if (start.isHeld(16)) {
			this.content.focusLinks(true);
			pressed = true;
		} else if (start.isPressed(16) || !pressed) {
			// still showing selection
		} else {
			this.content.focusLinks(false);
			pressed = false;

			try {
				String touch = this.content.getLinkTarget(0);
				((MIDlet) BaseMidlet.instance).platformRequest(touch);
			} catch (Exception e) {
				System.err.println(e.toString());
			}

			return true;
		}

		return false;
	}

	public final boolean isFocusable() {
		return this.content.getLinkCount() > 0;
	}

	public final void setHighlighted(boolean pHighlighted) {
		super.setHighlighted(pHighlighted);

		if (pHighlighted) {
			this.content.focusLinks(false);
		} else {
			this.content.clearLinkSelection();
		}
	}

	public final void setHeightMode(int pMode) {
		((ScreenSprite) this.content).anchor = pMode;
	}

	public final void setUrl(String pNewUrl) {
		this.content.setText(pNewUrl);
	}

	public final void setSelection(int pNewSel) {
		this.content.setVerticalAlign(pNewSel);
	}
}
