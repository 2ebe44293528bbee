package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameWithIcon extends ContainerGroup {
	/** Contains the app icon to be drawn in the corner of the frame. */
	private static final Image icon = TextFormatter.loadImage("/fb_icon.png");

	/**
	 * iconPos is not used; this variant is 105 pixels tall.
	 */
	public FrameWithIcon(final byte iconPos) {
		final int h = 105;
		buildFrame(219,h,-40);
	}//FrameWithIcon

	public FrameWithIcon() {
		final int h = 211;
		// The icon y is h-304, which is -93 here.
		buildFrame(219,h,h-304);
	}//FrameWithIcon

	private void buildFrame(final int p_w, final int p_h,
			                    final int p_iconY) {
		// Add the frame.
		final StretchBitmapSprite frameSprite =
				new StretchBitmapSprite(FrameCache.getFrame("DialogFrame"));
		// The width is always 219, whatever p_w is given.
		frameSprite.setSize3(219, p_h);
		addChild(frameSprite);

		//Add the icon
		final FrameSprite iconSprite = new FrameSprite(icon);
		addChild(iconSprite);
		iconSprite.anchor = 20;
		// -28416 is -111 shifted left by 8.
		iconSprite.setSize(-28416, p_iconY<<8);
	}//buildFrame
}//FrameWithIcon
