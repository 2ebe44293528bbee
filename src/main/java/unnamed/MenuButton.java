/*
 * Combines a tiled button image with a one-line bold label. Focus switches the button between the
 * up and highlighted states. Pressing 16 while highlighted moves it to the down state, and once
 * isJustPressed(16) reports false it goes back to highlighted and calls the listener's onResult.
 */
package unnamed;

public final class MenuButton extends SelectableItem {
	private static final int STATE_UP          = 0;
	private static final int STATE_HIGHLIGHTED = 1;
	private static final int STATE_DOWN        = 2;
	
	public int index = -1;
	
	private int state = STATE_UP;
	private int minPos;
	private int maxPos;
	private ResultListener listener;
	private TextLabel label;
	private TileView buttonImage;

	private int offsetX;
	private int offsetY;

	public MenuButton(String text, int minPos, int maxPos, ResultListener listener) {
		this.minPos = minPos;
		this.maxPos = maxPos;
		this.listener = listener;
		this.label = new TextLabel(text, LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 16777215);
		this.label.setMaxLines(1);
		this.label.setScrollMode(1);
		// The label gets maxPos minus the same 16 of padding that is added back when the width is
		// computed.
		this.label.setWidth(maxPos - 16);
		offsetX = 0;
		this.offsetY = 0;
		this.buttonImage = new TileView(ResourceLookup.find("UnfocusedButton"));
		MenuButton self = this;
		// button width follows the label, clamped to [minPos, maxPos]
		int width;
		// DialScreen passes 120 for both limits, so its buttons are 120 wide whatever the label's
		// width.
		if ((width = this.label.getMinWidth() + 16) < self.minPos) {
			width = self.minPos;
		} else if (width > self.maxPos) {
			width = self.maxPos;
		}
		self.buttonImage.setScroll(width, self.buttonImage.getMapHeight());
		self.setSize2(width, self.buttonImage.getMinHeight());
		addChild(buttonImage);
		addChild(label);
	}

	public final void scrollUp() {
		offsetX = this.offsetX;
		// Each call moves the label up one unit (1 << 8); later state changes keep the new offset.
		offsetY--;
		label.setPosition(this.offsetX << 8, this.offsetY << 8);
	}

	public final void setLabel(String text) {
		label.setText(text);
	}

	private void setState(int v) {
		// Repeating the current state does nothing, so the tile map is not looked up again.
		if (v != state) {
			switch (v) {
			case STATE_UP:
				buttonImage.setTileMap(ResourceLookup.find("UnfocusedButton"));
				label.setPosition(offsetX << 8, offsetY << 8);
				break;
			case STATE_HIGHLIGHTED:
				buttonImage.setTileMap(ResourceLookup.find("SelectedButton"));
				label.setPosition(offsetX << 8, offsetY << 8);
				break;
			case STATE_DOWN:
				buttonImage.setTileMap(ResourceLookup.find("PressedButton"));
				// The down state moves the label one unit lower, since (offsetY + 1) << 8 is
				// shifted as a whole.
				label.setPosition(offsetX << 8, offsetY + 1 << 8);
				break;
			}
			state = v;
		}
	}

	public final void setFocused(boolean focused) {
		setState(focused ? STATE_HIGHLIGHTED : STATE_UP);
		super.setFocused(focused);
	}

	public final boolean isSelectable() {
		return true;
	}

	public final boolean handleKey(KeyState keys) {
		switch (state) {
		case STATE_HIGHLIGHTED:
			if (keys.isPressed(16)) {
				setState(STATE_DOWN);
				return true;
			}
			break;
		case STATE_DOWN:
			// Both handled paths return true so the caller treats the key as consumed; any other
			// state or key returns false.
			if (!keys.isJustPressed(16)) {
				setState(STATE_HIGHLIGHTED);
				if (listener != null) {
					listener.onResult(this);
				}
				return true;
			}
			break;
		}
		return false;
	}
}
