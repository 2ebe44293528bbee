/*
 * Looks up a stretch template by name in the shared static loader, giving null while cache is
 * unset.
 */
package unnamed;

public final class FrameCache 
{
	public static StretchTemplateLoader cache;
	
	public static StretchBitmapTemplate getFrame( String name )
	{
		if( cache == null ) return null;
		return( ( StretchBitmapTemplate )cache.templates.get( name ) );
	}
}
