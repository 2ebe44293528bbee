/*
 * A screen item placed at fixed screen coordinates and created disabled, with its order taken from
 * priority. Showing it adds a page background at the origin, and hiding it clears all children.
 */
package unnamed;

public final class HomeScreen extends ScreenItem {

    public HomeScreen(int priority) {
        super();
        focusable = true;
        
        setPosition(BaseScreen.ANCHOR_DEFAULT << 8, BaseScreen.ALIGN_CENTER << 8);
        setEnabled(false);
        setOrder(priority);
    }

    public final void onShow() {
        LayoutItem bg = new PageBackground();
        addChild(bg);
        bg.setPosition(0, 0);
    }

    public final void onHide() {
        clear();
    }

    public final void setStyle(KeyState encodedInt) {
    }
}
