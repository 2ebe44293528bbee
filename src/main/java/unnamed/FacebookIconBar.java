/*
 * Group drawing a DialogFrame tile 219 wide with the /fb_icon.png image over it. The byte
 * constructor makes a 105-high frame with the icon at -40, and the no-argument one a 211-high
 * frame with the icon at -93.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FacebookIconBar
extends ItemGroup {
    private static final Image facebookIcon = TextUtil.loadImage("/fb_icon.png");

    public FacebookIconBar(byte by) {
        this.layout(219, 105, -40);
    }

    public FacebookIconBar() {
        this.layout(219, 211, -93);
    }

    private void layout(int n, int n2, int n3) {
        TileView tileView = new TileView(ResourceLookup.find("DialogFrame"));
        tileView.setScroll(219, n2);
        this.addChild(tileView);
        AnimatedImage animatedImage = new AnimatedImage(facebookIcon);
        this.addChild(animatedImage);
        animatedImage.anchor = 20;
        // Both values follow the << 8 convention used in the layout code; -28416 is -111 << 8.
        animatedImage.setSize(-28416, n3 << 8);
    }
}
