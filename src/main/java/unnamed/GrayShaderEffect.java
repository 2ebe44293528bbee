/*
 * Builds a tile view from the "GrayShader" resource, shortens its vertical extent by the softkeys
 * bar height, then places it.
 */
package unnamed;

/**
 * 灰色遮挡特效
 */
public final class GrayShaderEffect extends TileView
{
	public GrayShaderEffect()
	{
		setTileMap( ResourceLookup.find( "GrayShader" ) );
		setScroll( LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight() );
		anchor = 20;
		setPositionWithDepth( LayoutItem.ANCHOR_DEFAULT<<8, LayoutItem.ALIGN_CENTER<<8, 0 );
	}
}
