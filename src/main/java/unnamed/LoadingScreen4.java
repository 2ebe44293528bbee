/*
 * Shows a progress screen while a task runs. onTick(total) resets the count, and each onAlarm adds
 * its time delta and redraws the fill bar as elapsed over total. On completion it moves to the
 * home screens unless back was pressed; on failure it resets the label. The box, bar layers and
 * label are built on the first onShow only. Every show registers the screen as a MIDlet listener,
 * and onHide removes it.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

public final class LoadingScreen4 extends TransitionView implements BackHandler, TaskListener, TickListener {

	private UrlLink statusLabel = null;
	private BlueBar background = null;
	private TileView strokeBar = null;
	private TileView fillBar = null;
	private TileView backgroundBar = null;
	private long totalWork = 0;
	private int completedWork = 0;
	private boolean cancelRequested = false;
	public PhotoUploadTask pendingDialog = null;

	/**
	 * The fill is that fraction of 165 px, never below 8: a fraction of 0.5 gives 82 px. Values
	 * outside 0 to 1 are ignored, so once elapsed time passes the total the bar stops changing.
	 */
	private void setProgressFraction(float fraction) {
		if (fraction > 1.0f || fraction < 0 || fillBar == null)
			return;
		int fillPx = Math.max(8, (int) ((float) ProgressBarWidth * fraction));
		fillBar.setScroll(fillPx, ProgressBarHeight);
	}

	public final void onAlarm(long time_delta) {
		// Until onTick sets a total there is nothing to divide by, so the bar is left alone.
		if (totalWork != 0) {
			completedWork += time_delta;
			float fraction = (float) completedWork / (float) totalWork;
			setProgressFraction(fraction);
		}
	}

	public final void onResume() {
		statusLabel.setUrl(Localizer.getString(75));
	}
	
	public final void onPause() {
		// Pausing shows a full bar and blanks the label.
		setProgressFraction(1.0f);
		statusLabel.setUrl("");
	}

	public final void onTick(long total) {
		completedWork = 0;
		totalWork = total;
	}

	public final void onError(Response s) {
		resetStatus();
		pendingDialog = null;
	}

	private void resetStatus() {
		statusLabel.setUrl(Localizer.getString(75));
	}

	public final void onComplete(Response s) {
		boolean ok = (s.getCount() == 0);
		if (ok) {
			HomeController.getInstance().showWelcome();
			// A back press during the task still shows the welcome screen but skips the recent
			// screen.
			if (!cancelRequested)
				HomeController.getInstance().showRecent();
		} else {
			resetStatus();
		}
		pendingDialog = null;
	}

	public final boolean onBack(boolean key_pressed) {
		if (key_pressed) {
			HomeController.getInstance().ensureScreen();
			cancelRequested = true;
			return true;
		} else {
			return false;
		}
	}

	private static final int ProgressBarWidth = 165;
	private static final int ProgressBarHeight = 11;

	public LoadingScreen4() {
		super((byte) 0);
	}

	public final void onShow() {
		autoRestart = true;
		// the ui is only built once
		if (strokeBar != null || fillBar != null
			|| backgroundBar != null || statusLabel != null 
			|| background != null) {
			((FbMIDlet) AppMidlet.instance).addListener(this);
			return;
		}

		TranslucentRect box = new TranslucentRect(16777215, LayoutItem.ALIGN_LEFT,
				LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight());
		box.anchor = 20;
		box.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);
		addChild(box);

		background = new BlueBar();
		addChild(background);

		strokeBar = new TileView(
				ResourceLookup.find("ProgressBarStroke"));
		// The stroke is 10 px wider and taller than the bar, 175 by 21, so it frames it.
		strokeBar.setScroll(ProgressBarWidth + 10,
				ProgressBarHeight + 2 * 5);
		strokeBar.anchor = 20;
		addChild(strokeBar);

		backgroundBar = new TileView(
				ResourceLookup.find("ProgressBarBackground"));
		backgroundBar.setScroll(ProgressBarWidth, ProgressBarHeight);
		backgroundBar.anchor = 20;
		addChild(backgroundBar);

		fillBar = new TileView(
				ResourceLookup.find("ProgressBarFill"));
		fillBar.setScroll(ProgressBarWidth, ProgressBarHeight);
		fillBar.anchor = 20;
		addChild(fillBar);

		statusLabel = new UrlLink(Localizer.getString(76),
				LauncherConfig.boldFont, LauncherConfig.boldFont, 0, 170, false);
		statusLabel.setSize(170, 200);
		statusLabel.setLineWidth(16777215);
		statusLabel.setHeightMode(20);
		addChild(statusLabel);

		setUiColors();

		// Starts at the 8 px minimum fill.
		setProgressFraction(0);
		SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(125), "",
				Localizer.getString(114));
		((FbMIDlet) AppMidlet.instance).addListener(this);
		setOrder(1999);
	}

	public final void setStyle(KeyState state) {
		if (state.isPressed(2097152)) {
			GameEngine.getInstance();
			GameEngine.resetAll();
			AppMidlet.instance.showStart();
			return;
		} else if (state.isPressed(8388608)) {
			// Cancels the pending task before going to the recent screen.
			Api.getInstance().cancel(pendingDialog);
			pendingDialog = null;
			GameEngine.getInstance();
			GameEngine.resetAll();
			HomeController.getInstance().showRecent();
		}
	}

	public final void onHide() {
		((FbMIDlet) AppMidlet.instance).removeListener(this);
		clear();
	}

	private void setUiColors() {
		strokeBar.setPosition(-22272, 0);
		fillBar.setPosition(-20992, 256);
		backgroundBar.setPosition(-20992, 256);
		statusLabel.setPosition(8960, -33280);
	}
	
}
