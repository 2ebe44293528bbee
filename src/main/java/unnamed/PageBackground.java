/*
 * Page backdrop built from four children: topImage at the left edge, a second copy with transform
 * 2 anchored at x = ALIGN_LEFT << 8, a ContentBackgroundBottom tile strip placed at the bottom,
 * and a TranslucentRect filling the height between them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PageBackground
extends ItemGroup {
    private static final Image topImage = TextUtil.loadImage("/page_bg_top.png");

    public PageBackground() {
        AnimatedImage animatedImage = new AnimatedImage(topImage);
        this.addChild(animatedImage);
        animatedImage.anchor = 20;
        animatedImage.setSize(0, 0);
        AnimatedImage mirroredImage = new AnimatedImage(topImage);
        mirroredImage.transform = 2;
        this.addChild(mirroredImage);
        mirroredImage.anchor = 24;
        mirroredImage.setSize(ALIGN_LEFT << 8, 0);
        TileView tileView = new TileView(ResourceLookup.find("ContentBackgroundBottom"));
        tileView.setScroll(ALIGN_LEFT, tileView.getMapHeight());
        this.addChild(tileView);
        tileView.anchor = 20;
        tileView.setSize(0, ALIGN_RIGHT - tileView.getMinHeight() << 8);
        // Fills the gap between top image and bottom strip. A 320-high layout with a 60-high image
        // and 40-high strip gives 320 - 100 = 220, placed at y = 60.
        TranslucentRect translucentRect = new TranslucentRect(0xFFFFFF, ALIGN_LEFT, ALIGN_RIGHT - (topImage.getHeight() + tileView.getMinHeight()));
        this.addChild(translucentRect);
        translucentRect.anchor = 20;
        translucentRect.setSize(0, topImage.getHeight() << 8);
    }
}
