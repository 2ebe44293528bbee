package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen shown after the user accepted an upgrade: the same white and blue backdrop as
 * ActionScreen, without soft keys. Once painted it installs the upgrade on its own thread (RenderThread) through
 * HomeController.retryFor, which shows an error message if the installation fails.
 */
final class UpgradeScreen extends TransitionView {

	final HomeController midlet;
	private boolean started;

	UpgradeScreen(HomeController owner) {
		super((byte) 0);
		this.midlet = owner;
		started = false;
		autoRestart = true;
		transitionType = 0;
		nextTransitionType = 0;
		TranslucentRect rect = new TranslucentRect(0xFFFFFF, LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight());
		rect.anchor = 20;
		rect.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);
		addChild(rect);
		addChild(new BlueBar());
		setOrder(8000);
	}

	public final void setStyle(KeyState keyState) {
	}

	public final void onShow() {
	}

	public final void onBegin() {
		SoftkeysBar.getInstance().setSoftkeys("", "", "");
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (!started) {
			started = true;
			new RenderThread(this).start();
		}
	}
}
