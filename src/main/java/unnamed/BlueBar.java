/*
 * Full-screen tiled background whose tile map is picked by screen height and stretched across the
 * whole screen.
 */
package unnamed;

public final class BlueBar extends TileView {
    public BlueBar() {
        // Screens with ALIGN_RIGHT of 410 or more get the second, larger map variant.
        String shaderName = LayoutItem.ALIGN_RIGHT < 410 ? "BlueShader" : "BlueShader410";
        this.setTileMap(ResourceLookup.find(shaderName));
        this.setScroll(LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT);
        this.anchor = 20;
        this.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, 0);
    }
}
