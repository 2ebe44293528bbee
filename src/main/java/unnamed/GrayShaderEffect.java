package unnamed;

/**
 * 灰色遮挡特效
 */
public final class GrayShaderEffect extends TileView
{
	public GrayShaderEffect()
	{
		setTileMap( ResourceLookup.find( "GrayShader" ) );
		setScroll( ScreenMetrics.width, ScreenMetrics.height - SoftkeysBar.getInstance().getMinHeight() );
		gap = 20;
		setPositionWithDepth( ScreenMetrics.originX<<8, ScreenMetrics.originY<<8, 0 );
	}
}
