package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledImage implements Renderable {

    /**
     *	Scaling modes to use when rescaling an image.
     *	The FAST mode uses simple nearest-neighbor scaling and is
     *	good for images that will be shown in movement. The BILINEAR
     *	mode uses bilinear interpolation, which is better for static
     *	images, such as photos. The HALFBILINEAR mode halves the source
     *	repeatedly before the final bilinear pass.
     */
    private static final int FAST = 0,
	BILINEAR = 1,
	HALFBILINEAR = 2;

    /**
     *	The source image from which to generate the scaled image.
     */
    private int[] sourcePixels;
    private int sourceWidth, sourceHeight;

    /** The scaled output image data */
    private int width = 0, height = 0;
    private int[] outPixels;
    private boolean dirty;
    private boolean hasAlpha;
    private int mode = FAST;

    /**
     *	Sets the source image to be scaled.
     */
    public final void setSource(Image image) {

        if(image == null)
            return;

        int w = image.getWidth(), h = image.getHeight();

        // copy pixels
        sourcePixels = new int[w*h];
        image.getRGB(sourcePixels, 0, w, 0, 0, w, h);
        sourceWidth = w;
        sourceHeight = h;
        dirty = true;

        // check if we have alpha
        int i = 0,
	    alpha = 0xFF000000; // Alpha mask
        hasAlpha = false;
        for(int len = w*h; i < len; i++)
            if((sourcePixels[i] & alpha) != alpha) {
                hasAlpha = true;
                break;
            }

        // dont resize, if we were already scaled
        if(width == 0 || height == 0)
            setSize(w, h);
    }

    /**
     *	Returns the destination image (scaled).
     */
    public final Image getImage() {
	return Image.createRGBImage(outPixels, width, height, hasAlpha);
    }

    /**
     *	Returns the width of the output image this instance will
     *	create from the source image.
     */
    public final int getWidth() { return width; }

    /**
     *	Returns the height of the output image this instance will
     *	create from the source image.
     */
    public final int getHeight() { return height; }

    /**
     *	Use the BILINEAR mode. This slows down scaling
     *	but increases the quality of the image in the output.
     */
    public final void useBilinearFilter() {
        mode = BILINEAR;
        dirty = true;
    }

    /**
     *	Sets the size of the output image, causing the source image to be
     *	scaled.
     */
    public final void setSize(int newWidth, int newHeight) {
        if(newWidth == width && newHeight == height)
                return;
        width = newWidth;
        height = newHeight;
        dirty = true;
    }

    /**
     *	Rescales the source image to the output size using the current mode.
     */
    public final void rescale() {

        switch(mode) {
            default:
            case FAST:
                {
                    // fast nearest neighbor scaling
                    outPixels = new int[width*height];

                    int src[] = sourcePixels;
                    int orgW = sourceWidth;
                    int orgH = sourceHeight;
                    int dest[] = outPixels;
                    int destW = width;
                    int destH = height;
                    int dx = (orgW << 16) / destW;
                    int dy = (orgH << 16) / destH;
                    int CY = (dy >> 0x01);
                    for (int y = 0; y < destH; y++) {
                        int x = dx >> 0x01;
                        int destOfs = destOfs = y * destW;
                        int srcOfs = (CY>>16) * orgW;
                        for (int i = 0; i < destW; i++) {
                            dest[destOfs + i] = src[srcOfs + (x>>16)];
                            x += dx;
                        }
                        CY += dy;
                    }

                    outPixels = dest;
                }
                break;

            case HALFBILINEAR:
            {
                int src[] = sourcePixels;
                int orgW = sourceWidth;
                int orgH = sourceHeight;
                int dest[] = null;

                // half bilinear scaling
                int tmpW = orgW >> 0x01;
                int tmpH = orgH >> 0x01;
                if(width < sourceWidth >>> 0x01 && height < sourceHeight >>> 0x01) {
                    while(tmpW > width && tmpH > height) {
                        // do halfing first
                        outPixels = src;
                        dest = new int[tmpW*tmpH];

                        int halfW = orgW >> 0x01;
                        int halfH = orgH >> 0x01;
                        for(int y = 0; y < halfH; y++) {
                            int halfOfs = y*halfW;
                            int orgOfs = y*orgW;
                            for(int x = 0; x < halfW; x++) {
                                int destPos = halfOfs + x;
                                int orgPos = (orgOfs + x) << 1;
                                dest[destPos] =
                                    ((src[orgPos] >> 2 & 0x3f3f3f3f) +
                                     (src[orgPos + 1] >> 2 & 0x3f3f3f3f) +
                                     (src[orgPos + orgW] >> 2 & 0x3f3f3f3f) +
                                     (src[orgPos + orgW + 1] >> 2 & 0x3f3f3f3f));

                            }
                        }
                        src = dest;

                        // set tmp dimensions
                        orgW = orgW >>> 0x01;
                        orgH = orgH >>> 0x01;
                        tmpW = tmpW >>> 0x01;
                        tmpH = tmpH >>> 0x01;
                    }

                    // bilinear scale to wanted resolution
                    outPixels = new int[width*height];
                    outPixels = bilinearScale(src,orgW,orgH,outPixels,width,height,hasAlpha);
                } else {
                    // bilinear scale to wanted resolution
                    outPixels = new int[width*height];
                    outPixels = bilinearScale(src,sourceWidth,sourceHeight,outPixels,width,height,hasAlpha);
                }
                break;
            }

            case BILINEAR:
                {
                // bilinear scale to wanted resolution
                outPixels = new int[width*height];
                outPixels = bilinearScale(sourcePixels,sourceWidth,sourceHeight,outPixels,width,height,hasAlpha);
                break;
            }
        };
        dirty = false;
    }

    /**
     *	Paints the scaled image onto the given Graphics object at
     *	the wanted screen coordinates passed in.
     */
    public final void paint(Graphics graphics, int screenX, int screenY) {
        if(dirty) {
            rescale();
        }

        graphics.drawRGB(outPixels, 0, width, screenX, screenY, width, height, hasAlpha);
    }

    /*###################################*/
    /* Private helper methods 	*/
    /*###################################*/

    /** Bilinear filtered scaling algorithm */
    private static int[] bilinearScale(int src[], int orgW, int orgH, int dest[], int destW, int destH, boolean hasAlpha)
    {
        int dx = (((orgW-1) << 16) / destW),
            dy = (((orgH-1) << 16) / destH);
        int CX = (dx>>1),
        CY = (dy>>1);
        int t[] = new int[destW*orgH];

        for(int y = 0; y < orgH; y++)
        {
            int x = CX;
            int rofs = y*orgW;
            int tofs = y*destW;
            for(int i=0;i<destW;i++)
            {
                int e = x>>16;
                if(hasAlpha) {
                    t[tofs + i] = ColorBlend.blendAlpha(src[rofs + e],src[rofs +  e + 1],(((x-(e<<16))>>8)));
                } else {
                    t[tofs + i] = ColorBlend.blend(src[rofs + e],src[rofs +  e+1],(((x-(e<<16))>>8)));
                }
                x += dx;
            }
        }

        CY = dy>>1;
        int rofs;
        for(int y=0;y<destH;y++)
        {
            int yofs = y*destW, yo2;
            rofs = ((yo2 = CY>>16) * destW);
            for(int i=0;i<destW; i++)
            {
                if(hasAlpha) {
                    dest[yofs + i] = ColorBlend.blendAlpha(t[i + rofs],t[i + rofs +  destW],(CY-(yo2<<16))>>8);
                } else {
                    dest[yofs + i] = ColorBlend.blend(t[i + rofs],t[i + rofs +  destW],(CY-(yo2<<16))>>8);
                }
            }
            CY += dy;
        }

        return dest;
    }

}
