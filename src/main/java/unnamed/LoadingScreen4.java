package unnamed;

import com.sonyericsson.fb.FbMIDlet;

public final class LoadingScreen4 extends TransitionView implements BackHandler, TaskListener, TickListener {

	private StatusLabel statusLabel = null;
	private BlueBar background = null;
	private TileView strokeBar = null;
	private TileView fillBar = null;
	private TileView backgroundBar = null;
	private long totalWork = 0;
	private int completedWork = 0;
	private boolean cancelRequested = false;
	public PhotoUploadTask pendingDialog = null;

	private void setProgressFraction(float fraction) {
		if (fraction > 1.0f || fraction < 0 || fillBar == null)
			return;
		int fillPx = Math.max(8, (int) ((float) ProgressBarWidth * fraction));
		fillBar.setScroll(fillPx, ProgressBarHeight);
	}

	public final void onAlarm(long time_delta) {
		if (totalWork != 0) {
			completedWork += time_delta;
			float fraction = (float) completedWork / (float) totalWork;
			setProgressFraction(fraction);
		}
	}

	public final void onResume() {
		statusLabel.setText(Localizer.getString(75));
	}
	
	public final void onPause() {
		setProgressFraction(1.0f);
		statusLabel.setText("");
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
		statusLabel.setText(Localizer.getString(75));
	}

	public final void onComplete(Response s) {
		boolean ok = (s.getResultCode() == 0);
		if (ok) {
			HomeController.getInstance().enableUpdates();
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
			return;
		}

		TranslucentRect box = new TranslucentRect(16777215, LayoutItem.screenWidth,
				LayoutItem.screenHeight - SoftkeysBar.getInstance().getMinHeight());
		box.anchor = 20;
		box.setPositionWithDepth(LayoutItem.originX << 8, LayoutItem.originY << 8, -1);
		addChild(box);

		background = new BlueBar();
		addChild(background);

		strokeBar = new TileView(
				ResourceLookup.find("ProgressBarStroke"));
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

		statusLabel = new StatusLabel(Localizer.getString(76),
				LauncherConfig.boldFont, LauncherConfig.boldFont, 0, 170, false);
		statusLabel.setSize(170, 200);
		statusLabel.setTextColor(16777215);
		statusLabel.setAlignment(20);
		addChild(statusLabel);

		setUiColors();

		setProgressFraction(0);
		SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(125), "",
				Localizer.getString(114));
		((FbMIDlet) AppMidlet.instance).autostart(this);
		setOrder(2000);
	}

	public final void handleKey(KeyState state) {
		if (state.isPressed(2097152)) {
			GameEngine.stopAll();
			GameEngine.resetAll();
			AppMidlet.instance.showStart();
			return;
		} else if (state.isPressed(8388608)) {
			Api.getInstance().cancelTask(pendingDialog);
			pendingDialog = null;
			GameEngine.stopAll();
			GameEngine.resetAll();
			HomeController.getInstance().showRecent();
		}
	}

	public final void onHide() {
		((FbMIDlet) AppMidlet.instance).stopAutostart(this);
		clear();
	}

	private void setUiColors() {
		strokeBar.setTint(-22272, 0);
		fillBar.setTint(-20992, 256);
		backgroundBar.setTint(-20992, 256);
		statusLabel.setColors(8960, -33280);
	}
	
}
