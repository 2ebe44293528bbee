/*
 * A stretchable sprite drawn from the PageDivider frame, as wide as BaseSprite.originX and as tall
 * as the frame, anchored top-left and visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PageDividerItem extends StretchBitmapSprite
{
	public PageDividerItem()
	{
		setTemplate(FrameCache.getFrame("PageDivider"));
		setDimension(BaseSprite.originX, getTemplateHeight());
		anchor = (Graphics.TOP | Graphics.LEFT);
		((BaseSprite) this).visible = true;
	}
}
