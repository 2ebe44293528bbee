package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    static MainCanvas instance;

    MainCanvas() {
    }

    public final void keyPressed(int keyCode) {
        GameEngine.getInstance();
        GameEngine.enableLayer(keyCode);
    }

    public final void keyReleased(int keyCode) {
        GameEngine.getInstance();
        GameEngine.disableLayer(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        GameEngine.getInstance();
        GameEngine.toggleLayer(keyCode);
    }

    public final void showNotify() {
        GameEngine.getInstance().onShowNotify();
    }

    public final void hideNotify() {
        // MicroEmulator also calls hideNotify after a setCurrent() of the canvas it already shows
        // (a phone does not; FbMIDlet.onCommand(1) does that on every showNotify): the canvas is
        // still shown then, and the engine must keep running until the MIDlet is destroyed.
        if (isShown() && AppMidlet.instance != null) {
            return;
        }
        GameEngine.getInstance().onHideNotify();
    }

    public final void paint(Graphics graphics) {
        GameEngine.getInstance().paintObjects(graphics);
    }

    protected final void sizeChanged(int width, int height) {
        GameEngine.getInstance().updateScreenSize();
    }
}
