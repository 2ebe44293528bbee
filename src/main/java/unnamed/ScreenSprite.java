package unnamed;

/**
 * Positions carry 8 fractional bits; >> 8 yields whole pixels.
 */
public abstract class ScreenSprite extends LayoutItem
{
    // index into frameIds
    public int frameIndex;

    // Resource ids of the animation frames
    public int[] frameIds;

    // Integer screen coordinates
    public int screenX;
    public int screenY;

    // Specifies the point in the image which is placed at the point-position
    // 1: horizontal center, 8: right, 2: vertical center, 32: bottom; otherwise left/top
    public int anchor = 3;

    public final void layout(TouchState input)
    {
        if(isVisibleInTree())
        {
            screenX = (getAbsoluteRight() >> 8) + screenWidth - getAnchorX();
            screenY = (getAbsoluteBottom() >> 8) + padding - getAnchorY();
        }
        else
        {
            screenX = ((getAbsoluteRight() - input.state) >> 8) + input.centerX - getAnchorX();
            screenY = ((getAbsoluteBottom() - input.initialValue) >> 8) + input.centerY - getAnchorY();
        }
    }

    // horizontal offset of the anchor point
    public final int getAnchorX()
    {
        // Bit 1 takes precedence over bit 8. The default anchor 3 centres on both axes.
        if((anchor & 1) != 0) return getPreferredHeight() >> 1;
        else if((anchor & 8) != 0) return getPreferredHeight();
        else return 0;
    }

    // vertical offset of the anchor point
    public final int getAnchorY()
    {
        if((anchor & 2) != 0) return getSpan() >> 1;
        else if((anchor & 0x20) != 0) return getSpan();
        else return 0;
    }

    public final boolean isOnScreen()
    {
        // True when the sprite overlaps the area from 0 to originX by 0 to screenHeight.
        return screenX < originX && screenY < screenHeight && (screenX + getPreferredHeight()) >= 0 && (screenY + getSpan()) >= 0;
    }

    // Get the current resource id of the animation frame
    public final int getFrame()
    {
        // Throws if frameIndex is outside frameIds.
        return frameIds[frameIndex];
    }
}
