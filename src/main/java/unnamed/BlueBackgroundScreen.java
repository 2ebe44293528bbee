/*
 * Background screen at order -5000 that adds a gradient tile view when shown and clears its
 * children when hidden, so repeated shows do not stack copies.
 */
package unnamed;

public final class BlueBackgroundScreen extends ScreenItem {

	public BlueBackgroundScreen() {
		focusable = true;
		setPosition(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8);
		setEnabled(false);
		setOrder(-5000);
	}

	public final void setStyle(KeyState keyState) {
	}

	public final void onShow() {
		String imageName;

		// The 410 gradient is used once ALIGN_RIGHT reaches 410.
		if (LayoutItem.ALIGN_RIGHT < 410) {
			imageName = "BlueBackgroundGradient";
		} else {
			imageName = "BlueBackgroundGradient410";
		}

		TileView tileView;
		tileView = new TileView(ResourceLookup.find(imageName));
		tileView.setScroll(LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT);
		tileView.anchor = 20;

		addChild(tileView);
		tileView.setSize(0, 0);
	}

	public final void onHide() {
		clear();
	}

}
