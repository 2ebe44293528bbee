package unnamed;

public final class DividerItem
extends TileView {

	public DividerItem() {
		setTileMap(ResourceLookup.find("PageDivider"));
		setScroll(LayoutItem.SCREEN_WIDTH, getMapHeight());
		anchor = 20;
		((LayoutItem) this).focusable = true;
	}

}
