/*
 * Draws a list row with a count badge of up to two digits and builds the row's tab pages. Counts
 * arrive through onIdValue, which stores them under countLock and marks them dirty. paint then
 * takes the dirty count under the same lock and draws it with one image per digit. onTick, and a
 * flag checked in paint, queue a contact reload, at most one at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NotificationBadge extends ListItem implements Refreshable2,
		IdValueListener, TaskListener {
	public FriendsScreen commentsTab;
	public ItemActionScreen photosTab;
	public FeedScreen notesTab;
	public ListScreen streamTab;
	public NewsFeedPage friendTab;
	public boolean loadingFlag;
	public boolean hasPendingLoad;
	public String sourceName;
	public boolean refreshPending;
	/**
	 * Timestamp of the last accepted count; -1 lets the first event through.
	 */
	private long lastUpdateStamp = -1;
	public int currentCount = -1;
	private AnimatedImage unitsDigitImage;
	private AnimatedImage tensDigitImage;
	/**
	 * -1 before any draw, then 0 for hidden, 1 for the units digit only, 2 for both digits.
	 */
	private int digitMode;
	private Object countLock;
	/**
	 * Set when a new count should be drawn; read and cleared in paint under countLock.
	 */
	private boolean countDirty;

	public final void onShow() {
	}

	public final void startTransitionIn() {
		Api.getInstance().addSessionListener((Refreshable2) this);
		super.startTransitionIn();
	}

	/**
	 * Forces the count to be redrawn after the transition, since the digits are hidden during it.
	 */
	public final void endTransition() {
		super.endTransition();
		countDirty = true;
	}

	public final void startTransitionOut() {
		Api.getInstance().removeSessionListener(this);
		super.startTransitionOut();
	}

	/**
	 * Acts only if the label's min height changed across getTitleView. It then moves the scroll
	 * offset to the new height and redraws the count.
	 */
	public final void refresh() {
		refreshPending = false;
		int tab3_before = label.getMinHeight();
		label.getTitleView();

		int tab3_after = label.getMinHeight();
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
		if (label.isActive()) {
			label.handleKey(aState);
		} else {
			super.setStyle(aState);
		}
	}

	public final void showRecent() {
		if (friendTab != null) {
			friendTab.paused = true;
		}
	}

	/**
	 * refreshPending stops a second loader from being queued until onComplete or onError clears
	 * it.
	 */
	private void requestRedraw() {
		if (!refreshPending) {
			refreshPending = true;
			SingleContactLoader loader = new SingleContactLoader(this);
			Api.getInstance().enqueue(loader);
		}
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		if (hasPendingLoad) {
			hasPendingLoad = false;
			requestRedraw();
		}
		int draw_value = -1;
		// Copies the count out under the lock, so the digits are drawn without holding it.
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
			// A changed value or a newer timestamp is accepted. An equal value with an older or
			// equal timestamp is dropped.
			if (this.currentCount != value 
					|| timestamp > this.lastUpdateStamp) {
				this.lastUpdateStamp = timestamp;
				currentCount = value;
				countDirty = true;
			}
		}
		// countDirty is read after the lock is released. A UI refresh is requested so that paint
		// picks up the new count.
		if (countDirty) {
			HomeController.getInstance().refreshUi(false, false, true);
		}
	}

	public final void drawCountDigits(int cnt) {
		synchronized (countLock) {
			currentCount = cnt;
		}
		// Negative counts hide the badge and counts above 99 show as 99. For 42, tens is 4 and
		// units is 2, loaded as "/4.png" and "/2.png", giving mode 2. For 7 only "/7.png" is
		// loaded, giving mode 1.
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
		// During a transition both digits are hidden, whatever the count.
		if (inTransition) {
			digitMode = 0;
		}
		if (digitMode == 0) {
			unitsDigitImage.setVisible(false);
			tensDigitImage.setVisible(false);
		} else if (digitMode == 1) {
			unitsDigitImage.setVisible(true);
			tensDigitImage.setVisible(false);
			// With one digit the units image gets its own x; with two, the tens image sits left of
			// the units image.
			unitsDigitImage.setSizeWithDepth(15104,
					LayoutItem.ALIGN_CENTER + getContentHeight() - 13 << 8, 100);
		} else if (digitMode == 2) {
			unitsDigitImage.setVisible(true);
			tensDigitImage.setVisible(true);
			unitsDigitImage.setSizeWithDepth(15872,
					LayoutItem.ALIGN_CENTER + getContentHeight() - 13 << 8, 100);
			tensDigitImage.setSizeWithDepth(14336,
					LayoutItem.ALIGN_CENTER + getContentHeight() - 13 << 8, 100);
		}
		return;
	}

	public NotificationBadge(final String aUid) {
		super(2, aUid, 50);
		transitionType = 0;
		nextTransitionType = 1;
		duration = Math.max(400, 400);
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
		// Registers for session refreshes and count events. startTransitionIn registers the
		// session listener again, and startTransitionOut removes it.
		Api.getInstance().addSessionListener((Refreshable2) this);
		Api.getInstance().addEventListener((IdValueListener) this);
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

	/**
	 * During a transition only the news tab is added, sized by the label's min height. Otherwise
	 * six tabs are added with ids 0 to 5. Tab 3 shows commentsTab when loadingFlag is set and
	 * friendTab otherwise.
	 */
	public final void populateTabs(String base, int startMode, String highlightId) {
		int viewH = getContentHeight();
		int nestingLevel = level + 1;
		boolean transitioning = useTransition;
		if (transitioning) {
			// while transitioning only the first tab is added
			children2.setPosition(LayoutItem.ALIGN_LEFT << 8, LayoutItem.ALIGN_CENTER << 8);
			int count = super.label.getMinHeight();
			unitsDigitImage.setVisible(false);
			tensDigitImage.setVisible(false);
			children2.addItem(Localizer.getString(149), IconSet.newsIcon, 0,
					new PostListScreen(count, nestingLevel));
			return;
		}
		friendTab = new NewsFeedPage(base, true, viewH, nestingLevel);
		commentsTab = new FriendsScreen(viewH, nestingLevel);
		photosTab = new ItemActionScreen(viewH, nestingLevel);
		notesTab = new FeedScreen(viewH, nestingLevel);
		streamTab = new ListScreen(viewH, nestingLevel, startMode,
				highlightId);
		children2.addItem(Localizer.getString(149),
				IconSet.newsIcon, 0, new PostListScreen(
						viewH, nestingLevel));
		children2.addItem(Localizer.getString(152),
				IconSet.wallIcon, 1, new AccountSetupScreen(viewH,
						nestingLevel, base));
		children2.addItem(Localizer.getString(9),
				IconSet.friendsIcon, 2, streamTab);
		if (loadingFlag) {
			children2.addItem(Localizer.getString(151),
					IconSet.photosIcon, 3, commentsTab);
		} else {
			children2.addItem(Localizer.getString(151),
					IconSet.photosIcon, 3, friendTab);
		}
		children2.addItem(Localizer.getString(150),
				IconSet.notifIcon, 4, photosTab);
		children2.addItem(Localizer.getString(147),
				IconSet.inboxIcon, 5, notesTab);
	}
}
