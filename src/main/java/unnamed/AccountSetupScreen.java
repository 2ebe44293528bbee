/*
 * Shows a feed for one account and, when that account is not the signed-in user, a focused action
 * button that starts an upload to it. Opening the screen enqueues a StreamRequest2 for the account
 * and keeps it in connection. onResponse stores the parameters of that request only, and canLoad
 * waits for them before adding the composer or message items. Completion or error schedules a
 * reload whose code depends on the result. Each update drains queued posts into FeedEntry items
 * while holding the pendingItems lock.
 */
package unnamed;

import java.util.Hashtable;

public final class AccountSetupScreen extends BaseScreen3 implements ResponseListener, SessionListener, ResultListener {
	/**
	 * The request currently in flight. It is set in onOpen and cleared on completion, error or
	 * close, so onResponse can ignore answers from any earlier request.
	 */
	private StreamRequest2 connection = null;
	private String accountName;
	private MenuButton actionButton;
	/**
	 * Passed to each new StreamRequest2. It is true only for the first open after construction or
	 * after onClose.
	 */
	private boolean firstConnect = true;
	/**
	 * Set by onClose. It keeps canLoad from adding the message item, and update clears it again
	 * once the screen is no longer active.
	 */
	private boolean stopped = false;
	
	/**
	 * Vertical position of the action button, in the same shifted-by-8 units as the other
	 * positions handed to setSizeWithDepth here.
	 */
	private final int buttonY = ((ALIGN_CENTER + 82) << 8);
	
	private boolean syncRequested;
	/**
	 * Taken from the latest response of the current connection and passed to every FeedEntry.
	 * While requestParams is null, canLoad keeps returning false.
	 */
	private Hashtable requestParams;
	private Hashtable requestExtras;
	
	public AccountSetupScreen(int x, int y, String accountName) {
		super(x, y, true);
		
		this.accountName = accountName;
		
		// If getUserId throws, neither the divider nor the button is created. actionButton then
		// stays null and the screen acts as a plain list.
		try {
			if (!this.accountName.equals(Api.getInstance().getUserId()) &&
				HomeController.getInstance().isSecondaryDone()) {
				// Other user
				setIndex(x + 45 + 1);
				
				// Add a divider
				DividerItem div = new DividerItem();
				addChild(div);
				div.setSizeWithDepth(ANCHOR_DEFAULT << 8, (x + 45 + ALIGN_CENTER) << 8, 1);
				
				actionButton = new MenuButton(Localizer.getString(16), 180, 180, this);
				actionButton.setListener(SoftkeysBar.getInstance(), 
						Localizer.getString(132));
				actionButton.scrollUp();
				actionButton.setSizeWithDepth(0, buttonY, 2);
				actionButton.focusable = true;
				
				addChild(actionButton);
				
				// Activate the other item
				super.container.setSelectorEnabled(false);
				// With the container selector off, the button holds the initial focus, which is
				// the same state updateLayout restores while the screen is selected.
				actionButton.setFocused(true);
			}
		} catch (RequestException e) {}
	}
	
	public final void setVisible2(boolean visible) {
		SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128),
				"", Localizer.getString(113));
		
		super.setVisible2(visible);
	}
	
	/**
	 * Returns false only until a response has been stored. After that it always returns true, once
	 * it has added the composer for the user's own account and, when not waiting and not stopped,
	 * a message link.
	 */
	protected final boolean canLoad() {
		if (requestParams == null) {
			return false;
		}
		
		try {
			if (accountName.equals(Api.getInstance().getUserId())) {
				// Add the composer button
				super.container.addItem(new ComposerScreen());
			}
		} catch (RequestException e) {}
		
		if (!waiting) {
			if (!stopped) {
				// Add a message item
				UrlLink msgScreen =
						new UrlLink(Localizer.getString(39),
								LauncherConfig.plainFont, LauncherConfig.plainFont);
				super.container.addItem(msgScreen);
			}
			
			SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128),
					"", Localizer.getString(113));
		}
		
		return true;
	}
	
	/**
	 * With an action button the screen counts as ready at once, without asking the base class.
	 */
	public final boolean isItemsReady() {
		if (actionButton != null) {
			return true;
		} else {
			return super.isItemsReady();
		}
	}
	
	/**
	 * With a button, the container selector stays disabled whether the screen is selected or not,
	 * and only the button's focus follows selection. Without a button the base layout applies.
	 */
	public final void updateLayout() {
		if (actionButton != null && selected) {
			super.container.setSelectorEnabled(false);
			actionButton.setFocused(true);
		} else {
			if (actionButton == null) {
				super.updateLayout();
			} else {
				actionButton.setFocused(false);
				super.container.setSelectorEnabled(false);
			}
		}
	}
	
	/* Implementation of Screen */
	protected final void onOpen() {
		// A fresh request is built on every open, because onClose and the completion callbacks
		// drop the previous one.
		connection = new StreamRequest2(this, accountName, firstConnect);
		
		firstConnect = false;
		connection.setKeySuffix(accountName);
		pendingTarget = connection;
		Api.getInstance().enqueue(connection);
	}

	/**
	 * Cancels any outstanding request, empties the list and re-arms firstConnect. Setting stopped
	 * lets update restart loading once the screen becomes inactive.
	 */
	protected final void onClose() {
		pendingTarget = null;
		
		if (connection != null) {
			Api.getInstance().cancel(connection);
			connection = null;
		}
		
		clearItems();
		
		firstConnect = true;
		stopped = true;
	}
	
	/* Implementation of ResponseListener, SessionListener */
	public final void onError(Response recv) {
		connection = null;
		// An error is treated like error code 2004 in onComplete: both schedule reload code 2.
		scheduleReload(2);
	}

	public final void onComplete(Response recv) {
		connection = null;
		
		// The count decides the reload code: 2 when it is error code 2004, 1 when RecordEntry
		// accepts it as valid, 0 otherwise.
		if (RecordEntry.isErrorCode2004(recv.getCount())) {
			scheduleReload(2);
		} else if (RecordEntry.isValid(recv.getCount())) {
			scheduleReload(1);
		} else {
			scheduleReload(0);
		}
	}
	
	/**
	 * Key 4 enables sound while the button is checked and otherwise goes to the base class. If
	 * still unconsumed, it moves focus back to the button, or for the user's own account enables
	 * location. Key 8 with the button checked returns focus to the list. Anything left over goes
	 * to the checked button or the base class.
	 */
	public final boolean handleKey(KeyState k) {
		boolean consumed = false;
		
		if (k.isPressed(4)) {
			if (actionButton != null && actionButton.isChecked()) {
				consumed = HomeController.getInstance().setSoundEnabled(true);
			} else {
				consumed = super.handleKey(k);
			}
			
			if (!consumed && actionButton != null) {
				actionButton.setFocused(true);
				super.container.setSelectorEnabled(false);
				
				consumed = true;
			}
			
			try {
				if (!consumed && accountName.equals(Api.getInstance().getUserId())) {
					consumed = HomeController.getInstance().setLocationEnabled(true);
				}
			} catch (RequestException e) {}
		} else if (k.isPressed(8)) {
			if (actionButton != null && actionButton.isChecked()) {
				actionButton.setFocused(false);
				super.container.setSelectorVisible(true);
				super.container.setSelectorEnabled(true);
				super.container.scrollToSelected();
				
				consumed = true;
			}
		}
		
		if (!consumed) {
			// Pass to the action button as normal
			if (actionButton != null && actionButton.isChecked()) {
				consumed = actionButton.handleKey(k);
			} else {
				consumed = super.handleKey(k);
			}
		}
		
		return consumed;
	}
	
	/**
	 * Only the action button triggers an upload from the signed-in user to this account. If the
	 * user id cannot be read, the stack trace is printed and nothing starts.
	 */
	public final void onResult(MenuButton trigger) {
		if (trigger == actionButton) {
			try {
				String myUserId = Api.getInstance().getUserId();

				HomeController.getInstance().startUpload(myUserId, accountName, this);
			} catch (RequestException ex) {
				ex.printStackTrace();

				return;
			}
		}
	}

	public final void update() {
		// Restart listening
		if (stopped && !isActive2()) {
			// Restarting sets refreshNeeded, so the base class loads again after a close.
			stopped = false;
			refreshNeeded = true;
		}
		
		// The refresh asked for by onLoadEnd is carried out here, on the update pass, not inside
		// the callback.
		if (syncRequested) {
			syncRequested = false;
			super.container.refresh();
		}
		
		// Add the pending items
		synchronized (pendingItems) {
			super.update();
			
			// While the list is still empty and there is no button, queued posts wait for a later
			// update.
			if (super.container.itemList.isEmpty() && actionButton == null) {
				return;
			}
			
			Post item;
			while ((item = (Post)pollItem()) != null) {
				// Each post is wrapped with the current server time and the stored request
				// parameters. The flag passed is true when the screen is not active.
				super.container.addItem(new FeedEntry(this, item, !isActive2(),
						Api.getInstance().getServerTime(), requestParams, requestExtras));
			}
		}
	}
	
	public final void onLoadEnd() {
		syncRequested = true;
	}
	
	public final void onLoadStart() {
		firstConnect = false;
		// This request is not stored in connection or enqueued; it serves only to invalidate the
		// cached stream for this account key.
		StreamRequest2 ur = new StreamRequest2(this, accountName, firstConnect);
		ur.setKeySuffix(accountName);
		ur.invalidateCache();
	}

	public final void onResponse(Response r, Hashtable params, Hashtable extras) {
		// Parameters from any request other than the current connection are dropped.
		if (r == connection) {
			requestParams = params;
			requestExtras = extras;
		}
	}
}
