/*
 * Full-screen overlay of a translucent white rectangle above the softkeys plus a blue bar, drawn
 * at order 8000 with blank softkeys. It performs one HomeController action on the first paint
 * after construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionScreen extends TransitionView {

	private int mode;
	private boolean handled;

	public ActionScreen(int mode) {
		super((byte) 0);
		handled = false;
		this.mode = mode;
		autoRestart = true;
		transitionType = 0;
		nextTransitionType = 0;
		TranslucentRect rect = new TranslucentRect(0xFFFFFF, LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight());
		LayoutItem tmp = rect;
		rect.anchor = 20;
		tmp.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);
		addChild(tmp);
		addChild(new BlueBar());
		setOrder(8000);
	}

	public final void setStyle(KeyState keyState) {
	}

	public final void onShow() {
	}

	public final void onBegin() {
		SoftkeysBar bar = SoftkeysBar.getInstance();
		bar.setSoftkeys("", "", "");
	}

	public final void paint(Graphics g) {
		super.paint(g);

		if (!handled) {
			handled = true;
		}

		// Mode 1 ensures the home screen and shows the start view, 2 starts sync, 3 starts
		// loading; other values do nothing.
		switch (mode) {
			case 1: {
				HomeController.getInstance().ensureScreen();
				AppMidlet.instance.showStart();
			}
				break;
			case 2: {
				HomeController.getInstance().startSync();
			}
				break;
			case 3: {
				HomeController.getInstance().startLoad();
			}
				break;
			default:
				break;
		}

		// Cleared after the switch so later repaints repeat no action.
		mode = 0;
	}

	public final void startTransitionIn() {
		super.startTransitionIn();
	}

}
