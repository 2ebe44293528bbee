/*
 * Stretches the cached GrayShader frame to width originX and to screenHeight minus the
 * TitledScreen span, placed at the margins.
 */
package unnamed;

public final class GrayBackground extends StretchBitmapSprite {

    public GrayBackground() {
        setTemplate(FrameCache.getFrame("GrayShader"));
        setSize3(originX, screenHeight - TitledScreen.getInstance().getSpan());
        anchor = 20;
        setPositionAndDepth(marginLeft << 8, marginTop << 8, 0);
    }
}
