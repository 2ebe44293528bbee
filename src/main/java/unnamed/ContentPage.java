/*
 * Builds a page backdrop from four children: the top image twice (the second with sourceX 2, at
 * originX), a stretched bottom frame, and a white AlphaRect filling the band between them. Offsets
 * go to setSize shifted left by 8.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ContentPage extends ContainerGroup {
	private static final Image topBackground = TextFormatter.loadImage("/page_bg_top.png");

	public ContentPage() {
		FrameSprite contentTopLeft = new FrameSprite(topBackground);
		addChild(contentTopLeft);
		contentTopLeft.layer = 20;
		contentTopLeft.setSize(0, 0);
		FrameSprite contentTopRight;
		(contentTopRight = new FrameSprite(topBackground)).sourceX = 2;
		addChild(contentTopRight);
		contentTopRight.layer = 24;
		contentTopRight.setSize(DisplayNode.originX << 8, 0);
		StretchBitmapSprite contentBottom;
		(contentBottom = new StretchBitmapSprite(FrameCache.getFrame("ContentBackgroundBottom"))).setSize3(DisplayNode.originX, contentBottom.getTemplateHeight());
		addChild(contentBottom);
		contentBottom.layer = 20;
		// The shift binds after the subtraction, so the offset is (screenHeight - bottom span) <<
		// 8.
		contentBottom.setSize(0, DisplayNode.screenHeight - contentBottom.getSpan() << 8);
		// The height fills the gap, e.g. screen 320, top image 40, bottom span 30 gives 250.
		AlphaRect contentCenter = new AlphaRect(0xffffff, DisplayNode.originX, DisplayNode.screenHeight - (topBackground.getHeight() + contentBottom.getSpan()));
		addChild(contentCenter);
		contentCenter.layer = 20;
		contentCenter.setSize(0, topBackground.getHeight() << 8);
	}
}
