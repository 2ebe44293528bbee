package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageRegion implements Renderable {
    /** Source image. */
    private Image			image ;
    private int           	imageWidth, imageHeight;
    private int 			clipX,
    						clipY,
							clipWidth,
							clipHeight;

    /**
     * Constructs an undefined image.
     */
    public ImageRegion() {
    }

    /**
     * Constructs an image from the given source.
     * @param src source image.
     */
    public ImageRegion(Image src) {
    	image = src;
		if( image != null ) {
			this.imageWidth = image.getWidth();
			this.imageHeight = image.getHeight();
		}
		else {
			this.imageWidth = this.imageHeight = 0;
		}

		setClip(0, 0, imageWidth, imageHeight);
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return clipWidth;
    }

    public int getHeight() {
        return clipHeight;
    }

    /**
     * Sets the clip of this renderer. This method does not affect the clip
     * of the graphics context pass to the {@link #paint} method, only the
     * clip applied to the source image.
     *
     * @param x leftmost offset of the clipping area.
     * @param y topmost offset of the clipping area.
     * @param width width of the clipping area.
     * @param height height of the clipping area.
     */
    public void setClip(int x, int y, int width, int height) {

    	clipX = x;
    	clipY = y;
    	clipWidth = width;
    	clipHeight = height;
    }

    /**
     * {@inheritDoc}
     */
    public void paint( Graphics g, int x, int y ) {
    	int sx = clipX;
    	int sy = clipY;
    	int sw = clipWidth;
    	int sh = clipHeight;
	       
    	// Left check.
		if( sx < 0 ) {
		    x -= sx;
		    sx = 0;
		}
		// Top check.
		if( sy < 0 ) {
		    y -= sy;
		    sy = 0;
		}
		// Right check.
		if( sx + sw > imageWidth )
		    sw = imageWidth - sx;
		// Bottom check.
		if( sy + sh > imageHeight )
		    sh = imageHeight - sy;
        // Only render if dimensions are valid.
        if( (sw > 0) & (sh > 0)) {

        	g.drawRegion(image, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, 0);
        }
    }

}
