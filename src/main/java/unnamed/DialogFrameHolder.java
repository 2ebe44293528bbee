/*
 * Builds a group with one tile view of the "DialogFrame" resource, scrolled by 219 and x; both
 * constructors do the same and ignore their owner.
 */
package unnamed;

/**
 * Holds a tiled dialog frame image.
 */

final class DialogFrameHolder extends ItemGroup {

	public DialogFrameHolder(StatusScreen owner, int x) {
		TileView cornerTile;
		cornerTile = new TileView(ResourceLookup.find("DialogFrame"));
		cornerTile.setScroll(219, x);
		addChild(cornerTile);
	}

	public DialogFrameHolder(ScrollableListScreen owner, int x) {
		TileView cornerTile;
		cornerTile = new TileView(ResourceLookup.find("DialogFrame"));
		cornerTile.setScroll(219, x);
		addChild(cornerTile);
	}

}
