/*
 * Layer with priority -5000 that never takes focus; each onEnter adds one gradient sprite sized
 * from ScreenSprite.originX and screenHeight at the top-left corner, and onExit clears it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundScreen extends ScreenLayer {

    public BackgroundScreen() {
        visible = true;
        // Margins are shifted left by 8 bits, the form every position takes in these files.
        setOrigin(ScreenSprite.marginLeft << 8, ScreenSprite.marginTop << 8);
        setFocusable(false);
        setPriority(-5000);
    }
    
    public final void onEnter() {
        StretchBitmapSprite s = new StretchBitmapSprite(FrameCache.getFrame("BlueBackgroundGradient"));
        s.setSize3(ScreenSprite.originX, ScreenSprite.screenHeight);
        s.anchor = Graphics.TOP | Graphics.LEFT; 
        addChild(s);
        s.setPosition(0, 0);           	
    }  
    public final void onExit() {
    	clearChildren();
    }

	public final void handleEvent(KeyState state) {
	}
}
