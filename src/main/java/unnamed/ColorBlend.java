/*
 * Mixes two packed colors channel by channel with an integer weight out of 256, either dropping
 * alpha (blend) or mixing it as well (blendAlpha); the static methods do not touch the instance
 * fields.
 */
package unnamed;

/**
 * Blend between two colors. (Inline alpha blending)
 */

public final class ColorBlend
{
    //
    // Variables:
    //

    public int value;
    TimestampHolder owner;
    int left;
    int top;
    
    //
    // Construction:
    //

    ColorBlend(TimestampHolder newParent, int newValue, int newLeft, int newTop)
    {
        owner = newParent;
        value = newValue;
        left = newLeft;
        top = newTop;
    }

    public ColorBlend() { }

    //
    // METHOD - Blend between two colors
    //

    public static int blend(int src, int dst, int as)
    {
        // as weights dst and ad weights src, so as 0 returns src unchanged and 256 returns dst;
        // e.g. red 200 in src, red 100 in dst, as 64 gives (200*192 + 100*64) >>> 8 = 175.
        int ad = 256 - as;
        int asrc = (src >>> 16) & 0xff;
        int adst = (dst >>> 16) & 0xff;  
        int red = (asrc * ad + adst * as) >>> 8;
        
        asrc = (src >>> 8) & 0xff;
        adst = (dst >>> 8) & 0xff;
        int green = (asrc * ad + adst * as) >>> 8;

        asrc = (src) & 0xff;
        adst = (dst) & 0xff;
        int blue =  (asrc * ad + adst * as) >>> 8;
	        
        // Bits 24 to 31 stay zero, so any alpha in the inputs is dropped.
        return (red << 16) | (green << 8) | blue;
    }

    //
    // METHOD - Blend between two colors
    //

    public static int blendAlpha(int src, int dst, int as)
    {
        int ad = 256 - as;
        // The unsigned shift already leaves 0 to 255 without a mask, and alpha is mixed with the
        // same weights as the colors.
        int alpha = (src >>> 24);
        int alphad = (dst >>> 24);
        alpha = (alpha * ad + alphad * as) >>> 8;
        
        int asrc = (src >>> 16) & 0xff;
        int adst = (dst >>> 16) & 0xff;  
        int red = (asrc * ad + adst * as) >>> 8;
        
        asrc = (src >>> 8) & 0xff;
        adst = (dst >>> 8) & 0xff;
        int green = (asrc * ad + adst * as) >>> 8;

        asrc = (src) & 0xff;
        adst = (dst) & 0xff;
        int blue =  (asrc * ad + adst * as) >>> 8;
	        
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

}
