package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NotificationBadge extends ListItem implements Refreshable2,
		IdValueListener, TaskListener {
	public FriendsScreen commentsTab;
	public FriendActionScreen photosTab;
	public FeedScreen notesTab;
	public StreamScreen streamTab;
	public NewsFeedPage friendTab;
	public boolean loadingFlag;
	public boolean hasPendingLoad;
	public String sourceName;
	public boolean refreshPending;
	private long lastUpdateStamp = -1;
	public int currentCount = -1;
	private AnimatedImage unitsDigitImage;
	private AnimatedImage tensDigitImage;
	private int digitMode;
	private Object countLock;
	private boolean countDirty;

	public final void onShow() {
	}

	public final void startTransitionIn() {
		Api.getInstance().addListener((Refreshable2) this);
		super.startTransitionIn();
	}

	public final void endTransition() {
		super.endTransition();
		countDirty = true;
	}

	public final void startTransitionOut() {
		Api.getInstance().removeListener(this);
		super.startTransitionOut();
	}

	public final void refresh() {
		refreshPending = false;
		int tab3_before = children2.size();
		children2.refresh();

		int tab3_after = children2.size();
		if (tab3_after != tab3_before) {
			setScrollOffset(tab3_after);
			countDirty = true;
		}
	}

	public final void onTick() {
		requestRedraw();
		super.onTick();
	}

	public final void setStyle(KeyState aState) {
		if (children2.isActive()) {
			children2.handleKey(aState);
		} else {
			super.setStyle(aState);
		}
	}

	public final void cancelTimer() {
		if (friendTab != null) {
			friendTab.paused = true;
		}
	}

	private void requestRedraw() {
		if (!refreshPending) {
			refreshPending = true;
			SingleContactLoader loader = new SingleContactLoader(this);
			Api.getInstance().submit(loader);
		}
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		if (hasPendingLoad) {
			hasPendingLoad = false;
			requestRedraw();
		}
		int draw_value = -1;
		synchronized (countLock) {
			if (countDirty) {
				draw_value = currentCount;
				countDirty = false;
			}
		}
		if (draw_value != -1) {
			drawCountDigits(draw_value);
		}
	}

	public final void onIdValue(int value, long timestamp) {
		synchronized (countLock) {
			if (this.currentCount != value 
					|| timestamp > this.lastUpdateStamp) {
				this.lastUpdateStamp = timestamp;
				currentCount = value;
				countDirty = true;
			}
		}
		if (countDirty) {
			HomeController.getInstance().refreshUi(false, false, true);
		}
	}

	public final void drawCountDigits(int cnt) {
		synchronized (countLock) {
			currentCount = cnt;
		}
		if (cnt < 0) {
			digitMode = 0;
		} else {
			if (cnt > 99) {
				cnt = 99;
			}
			int tens = cnt / 10;
			int units = cnt % 10;
			String filename = "/" + Integer.toString(units) + ".png";
			unitsDigitImage.setImage(TextUtil.loadImage(filename));
			if (tens > 0) {
				filename = "/" + Integer.toString(tens) + ".png";
				tensDigitImage.setImage(TextUtil.loadImage(filename));
				digitMode = 2;
			} else {
				digitMode = 1;
			}
		}
		boolean inTransition = useTransition;
		if (inTransition) {
			digitMode = 0;
		}
		if (digitMode == 0) {
			unitsDigitImage.setVisible(false);
			tensDigitImage.setVisible(false);
		} else if (digitMode == 1) {
			unitsDigitImage.setVisible(true);
			tensDigitImage.setVisible(false);
			unitsDigitImage.moveTo(15104,
					LayoutItem.originY + getContentHeight() - 13 << 8, 100);
		} else if (digitMode == 2) {
			unitsDigitImage.setVisible(true);
			tensDigitImage.setVisible(true);
			unitsDigitImage.moveTo(15872,
					LayoutItem.originY + getContentHeight() - 13 << 8, 100);
			tensDigitImage.moveTo(14336,
					LayoutItem.originY + getContentHeight() - 13 << 8, 100);
		}
		return;
	}

	public NotificationBadge(final String aUid) {
		super(2, aUid, 50);
		background = 0;
		hMode = 1;
		minWidth = Math.max(400, 400);
		lastUpdateStamp = -1;
		currentCount = -1;
		unitsDigitImage = new AnimatedImage();
		tensDigitImage = new AnimatedImage();
		digitMode = -1;
		countLock = new Object();
		countDirty = false;
		loadingFlag = false;
		sourceName = aUid;
		refreshPending = false;
		populateTabs(aUid, 0, "");
		Api.getInstance().addListener((Refreshable2) this);
		Api.getInstance().addListener((IdValueListener) this);
		unitsDigitImage.setVisible(false);
		tensDigitImage.setVisible(false);
		this.addChild(unitsDigitImage);
		this.addChild(tensDigitImage);
	}

	public final void onError(Response result) {
		refreshPending = false;
	}

	public final void onComplete(Response result) {
		refreshPending = false;
	}

	public final void populateTabs(String base, int startMode, String highlightId) {
		int viewH = getContentHeight();
		int nestingLevel = level + 1;
		boolean transitioning = useTransition;
		if (transitioning) {
			// while transitioning only the first tab is added
			tabWidget.setPosition(LayoutItem.originX << 8, LayoutItem.originY << 8);
			int count = super.children2.size();
			unitsDigitImage.setVisible(false);
			tensDigitImage.setVisible(false);
			tabWidget.addTab(Localizer.getString(149), IconSet.iconNewsfeed, 0,
					new PostListScreen(count, nestingLevel));
			return;
		}
		friendTab = new NewsFeedPage(base, true, viewH, nestingLevel);
		commentsTab = new FriendsScreen(viewH, nestingLevel);
		photosTab = new FriendActionScreen(viewH, nestingLevel);
		notesTab = new FeedScreen(viewH, nestingLevel);
		streamTab = new StreamScreen(viewH, nestingLevel, startMode,
				highlightId);
		tabWidget.addTab(Localizer.getString(149),
				IconSet.iconNewsfeed, 0, new PostListScreen(
						viewH, nestingLevel));
		tabWidget.addTab(Localizer.getString(152),
				IconSet.iconNews, 1, new AccountSetupScreen(viewH,
						nestingLevel, base));
		tabWidget.addTab(Localizer.getString(9),
				IconSet.iconFriendsC, 2, streamTab);
		if (loadingFlag) {
			tabWidget.addTab(Localizer.getString(151),
					IconSet.iconPhotos, 3, commentsTab);
		} else {
			tabWidget.addTab(Localizer.getString(151),
					IconSet.iconPhotos, 3, friendTab);
		}
		tabWidget.addTab(Localizer.getString(150),
				IconSet.iconNotes, 4, photosTab);
		tabWidget.addTab(Localizer.getString(147),
				IconSet.iconGroup, 5, notesTab);
	}
}
