package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageSource {
    boolean			imageLoaded ;
    boolean 		tilesBuilt;
    /** Image name. */
    String			filename;
    /** Underlying image content. */
    Image			image;
    
    Vector			tiles ;
    
    public SpaceDistributor	loader;

    public ImageSource(String name,
    		      SpaceDistributor mgr, byte variant)
    {
        this(name, mgr);
    }

    /**
     * Constructs an image instance bound to the given name, without content.
     * @param name identifies the image.
     * @param mgr manages loading of the image data.
     */
    private ImageSource(String name,
    		      SpaceDistributor mgr)
    {
        this.filename = name;
        image = null;
        loader = mgr;
        this.imageLoaded = false;
        this.tilesBuilt = false;
    }

	static Drawable createImage(int[] pixels, int width, int height) {

		// Calculate flags for a potential image.
		boolean uniformColor,
				allTransparent = true,
				translucent = false;
		// Set initial flags.
		int refColor = (pixels[ 0 ] & 0x00ffffff);
		uniformColor = true;

		int pixel, alpha;

		// Calculations concerning pixel alpha status
		for( int i = width * height - 1; i >= 0; i-- ) {
		    pixel = pixels[ i ];
		    alpha = pixel >>> 24;

		    // Color unity check
		    uniformColor &=  (pixel & 0xffffff) == refColor;
			// Transparency check.
		    translucent |= alpha < 0xff;
		    // Full transparency check.
		    allTransparent &= (alpha == 0);
		    
		    if( !(allTransparent
		    			|| uniformColor) && translucent )
		        break;
		}
		// Create the preferred implementation based on the remaining flags
		if(allTransparent) {
			return new EmptyPainter();
		}
		else if(uniformColor && !translucent) {
			return new ColorFill(refColor);
		}
		else {
			Image tempImage = Image.createRGBImage(pixels,
										width, height,
										translucent);
			return new TiledImage(tempImage);
		}
	}

}
