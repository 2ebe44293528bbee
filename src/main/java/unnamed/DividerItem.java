/*
 * Focusable tile view drawing the page divider map, anchored with Graphics.TOP | Graphics.LEFT
 * (20).
 */
package unnamed;

public final class DividerItem
extends TileView {

	public DividerItem() {
		setTileMap(ResourceLookup.find("PageDivider"));
		setScroll(LayoutItem.ALIGN_LEFT, getMapHeight());
		anchor = 20;
		((LayoutItem) this).focusable = true;
	}

}
