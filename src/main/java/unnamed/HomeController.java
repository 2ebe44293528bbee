/*
 * Central singleton controller that owns screen navigation, routes notifications and login results
 * to screens, and decides whether network requests may proceed. Every screen change goes through
 * pushScreen, which moves from the current screen to the new one. Callers that want a way back
 * first save the current screen with addToStack. popStack restores the top entry or, on an empty
 * stack, restarts or quits according to stackMode. Requests made while disconnected are recorded
 * in pendingAction and replayed when contains receives the login result. Network permission is
 * answered from connectionState, or callers are queued until the permission dialog resolves and
 * notifyWaiters replies to them.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.io.PushRegistry;

/**
 * One instance serves as the callback for many interfaces at once: the Api, image cache,
 * homescreen bridge, midlet and every screen it creates report back here.
 */
public final class HomeController implements ResultCallback, ChangeListener2, ResponseHandler, VisibilityListener, Refreshable, BackHandler, RateLimiter, HitTester, ScreenCallback, ResultHandler {
	
	// -----------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------

	private static final int DEFAULT_DELAY = 2500;
	
	/**
	 * Values passed to setState: showHome sets LOADED, login and loginDefault set LOADING, and
	 * ensureScreen sets READY. getDelay only computes shorter delays in READY.
	 */
	private static final int STATE_LOADED = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_READY = 3;
	
	/**
	 * Created lazily by getInstance and kept for the life of the program.
	 */
	private static HomeController instance;

	// -----------------------------------------------------------------------
	// Variables
	// -----------------------------------------------------------------------
	
	private NotificationBadge activeScreen;      // Home screen
	/**
	 * Page screen opened by openPage. It is forgotten when it reports a state change, when it is
	 * replaced, or when clearStack hides it.
	 */
	private UserMenuScreen searchScreen;
	private ConfirmScreen pendingDialog;  // Connection permission dialog
	/**
	 * Confirmation opened by onBack when refreshPending is set. A confirmed answer starts the
	 * upgrade screen.
	 */
	private ConfirmScreen promptDialog;

	/**
	 * Assigned only in pushScreen, so it always names the last screen pushed.
	 */
	private TransitionView currentScreen;    // Current active screen
	
	/**
	 * Set from the permission dialog result or from notification 8, and reset to 0 when
	 * onResult(Toggleable) finds that no permission is needed.
	 */
	private int connectionState;       // 0 unknown, 1 allowed, 2 denied
	/**
	 * Toggleable callers waiting for a permission answer. Each one is held once, and notifyWaiters
	 * answers them all and empties the list.
	 */
	private Vector pendingCallbacks;
	/**
	 * Filled from args[1] and args[2] of notifications 9 and 23. Starting as empty strings lets
	 * the length() checks in showGallery, postStatus, showSettings and postMessage run before any
	 * notification arrives.
	 */
	private String pendingUser;
	private String pendingPassword;
	/**
	 * Codes 1 to 4 are recorded by onResult while disconnected. Case 4 of contains maps 1 to the
	 * gallery, 2 to settings, 3 to the alerts tab and 4 to notifications, then resets the code to
	 * 0. Case 0 quits the app if any code is still set.
	 */
	private int pendingAction;         // Action to run once logged in
	
	/**
	 * Set on the first visibility change and consumed by onBack, which then opens promptDialog.
	 */
	private boolean refreshPending;
	/**
	 * Once an upgrade is confirmed, onResult(int, String[]) ignores every notification until
	 * retryFor clears this flag after a failed upgrade.
	 */
	private boolean exiting;
	/**
	 * The last value passed to onBack. While true, refreshUi only marks the refresh as deferred.
	 */
	private boolean busy;
	private boolean refreshDeferred;   // True if a refresh waits until not busy
	/**
	 * Set when contains receives status 4. It gates refreshUi, onConfigChanged and homescreen
	 * invocation 20.
	 */
	private boolean loggedIn;
	
	private Vector stateListeners;     // List of StateListener objects
	/**
	 * Starts at 0, which is none of the STATE constants, so the first setState call always
	 * notifies listeners.
	 */
	private int mode;                  // Cached current state
	/**
	 * Makes onFinished show its message at most once.
	 */
	private boolean finishing;         // True if onFinished() has been called
	/**
	 * Read from Settings.isLocked in the constructor and in onConfigChanged. If that read throws,
	 * the constructor keeps the default of true.
	 */
	private boolean onlineMode;        // User configuration: true if online mode

	private boolean showRecentPending; // Show recent items once the home screen exists
	private boolean pushEnabled;       // Register for autostart after login

	private Vector screenStack;        // Stack (Vector) of Screen objects
	/**
	 * When the stack is empty, 0 resets the engine and shows the start screen, and any other value
	 * quits. startApp sets 1 on the isRat path.
	 */
	private int stackMode;             // What to do when the stack runs empty
	/**
	 * Guards initOnce so its setup runs a single time.
	 */
	private boolean firstInit;
	
	// -----------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------

	
	// Singleton
	public static HomeController getInstance() {
		// The check and the creation are not synchronized, so the single-instance rule relies on
		// the first call completing before others.
		if (instance == null) {
			instance = new HomeController();
		}
		return instance;
	}

	/**
	 * The collections and defaults are set before the Api, the image cache and the listeners get a
	 * reference to this object.
	 */
	private HomeController() {
		pendingCallbacks = new Vector();
		pendingUser = "";
		pendingPassword = "";
		stateListeners = new Vector();
		onlineMode = true;
		screenStack = new Vector();
		firstInit = true;
		
		Api.init(this, new SessionContext());
		Api.getInstance().addRequestListener((ScreenCallback) this);
		String host = FacebookSettings.getInstance().getProxyAddress();
		String port = FacebookSettings.getInstance().getProxyPort();
		// The image cache is created only if none exists, and it receives the proxy host and port
		// read just above.
		if (ImageCache.instance == null) {
			ImageCache.instance = new ImageCache(this, host, port);
		}
		HomescreenBridge notifier = HomescreenBridge.getInstance();
		// Removing before adding keeps exactly one registration, even if an earlier instance
		// registered this object.
		notifier.listeners.removeElement(this);
		notifier.listeners.addElement(this);
		((FbMIDlet) AppMidlet.instance).addListener(this);
		try {
			// A failing settings read leaves onlineMode at the true set above.
			onlineMode = Settings.getInstance().isLocked();
		} catch (Exception e) {}
	}

	// -----------------------------------------------------------------------
	// UI states
	// -----------------------------------------------------------------------
	public final void addListener(final ActionListener listener) {
		// Removing first keeps each listener in the list at most once.
		removeListener(listener);
		synchronized (stateListeners) {
			stateListeners.addElement(listener);
		}
	}
	
	public final void removeListener(final ActionListener listener) {
		synchronized (stateListeners) {
			stateListeners.removeElement(listener);
		}
	}

	/**
	 * Listeners hear only real changes. Each is called with the new mode while the list is locked,
	 * so add and remove calls from other threads wait until the loop ends.
	 */
	private void setState(final int newMode) {
		if (newMode == mode) {          // Did not make any changes
			return;
		}
		mode = newMode;
		synchronized (stateListeners) {
			for (int i = 0; i < stateListeners.size(); i++) {
				ActionListener listener = (ActionListener) stateListeners.elementAt(i);
				listener.onAction(newMode);
			}
		}
	}
	
	public final int getState() {
		return mode;
	}

	public final boolean isOnline() {
		return onlineMode;
	}
	
	// -----------------------------------------------------------------------
	// Central startup
	// -----------------------------------------------------------------------
	
	public final void startApp() {
		// Runs in full screen with the softkey bar shown, on both paths.
		GameEngine.getInstance().enterFullScreen();
		SoftkeysBar.getInstance().show();
		SoftkeysBar.getInstance().onShowing();
		// The isRat path clears the stack and sets stackMode to 1, so dismissing the message
		// quits. A BlankPage is pushed first when nothing is current, so the message screen has a
		// screen to transition over.
		if (PlatformInfo.isRat) {
			clearStack(null);
			synchronized (screenStack) {
				stackMode = 1;
			}
			if (this.currentScreen == null) {
				pushScreen(new BlankPage(), false);
			}
			
			final String message = Localizer.getString(29);
			pushScreen(new InputScreen(message, this), true);
		
		} else {
			// The other path starts the friend cache thread and registers as a state listener with
			// the Api. The login screen appears through onResume.
			FriendCache.create(this, this);
			FriendCache.getInstance().startThread();
			Api.getInstance().addStateListener((HitTester) this);
		}
	}
	

	public final void onResume() {
		// On the isRat path only the message screen from startApp is used, so the home flow is not
		// shown on resume.
		if (!PlatformInfo.isRat) {
			showHome();
		}
	}
	
	// -----------------------------------------------------------------------
	// Central notification handler
	// -----------------------------------------------------------------------

	public final void onResult(final int notification, final String[] args) {
		
		// While an upgrade is in progress, no notification is handled.
		if (exiting) {
			return;
		}
		
		// args[0] is not read. The other two strings become pendingUser and pendingPassword. If
		// not connected, pendingAction 1 opens the gallery after login.
		if (notification == 9 && args.length == 3) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			GameEngine.getInstance().enterFullScreen();
			this.pendingUser = args[1];
			this.pendingPassword = args[2];
			
			if (Api.getInstance().isConnected()) {
				MainMenu.getInstance().close();
				pushScreen(new ActionScreen(2), false);
				GameEngine.getInstance().onShowNotify();
			} else {
				this.pendingAction = 1;
			}
		
		} else if (notification == 23 && args.length == 3) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			GameEngine.getInstance().enterFullScreen();
			this.pendingUser = args[1];
			this.pendingPassword = args[2];
			
			if (Api.getInstance().isConnected()) {
				MainMenu.getInstance().close();
				pushScreen(new ActionScreen(3), false);
				GameEngine.getInstance().onShowNotify();
			} else {
				this.pendingAction = 2;
			}

		} else if (notification == 7) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			if (refreshDeferred) {
				refreshDeferred = false;
				refreshUi(true, false, false);
			}
		
		} else if (notification == 8 && args.length == 2) {
			
			this.connectionState = Integer.parseInt(args[1]);
			if (connectionState != 0 && pendingDialog != null) {
				pendingDialog.hide();
				pendingDialog = null;
				notifyWaiters();
			} 
		
		} else if (notification == 19) {
			
			if (activeScreen != null) {
				
				NotificationBadge screen = activeScreen;
				if (!screen.refreshPending) {
					screen.hasPendingLoad = true;
				} 
			} 
		
		} else if (notification == 21) {
			
			// Requests a count refresh and marks the photos tab for refresh.
			refreshUi(true, true, false);

		} else if (notification == 24) {
			
			// An empty or missing page tag is ignored. Otherwise the page opens with dismiss set,
			// so it enters without a transition.
			if (args.length == 2 && !args[1].equals("")) {
				AppMidlet.instance.clearScreen();
				AppMidlet.instance.showRoot();
				openPage(args[1], true);
			}

		} else if (notification == 25) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			// Shows the home screen on tab 0.
			switchTab(0, true);
		
		} else if (notification == 26) {
			
			// Alerts are marked for refresh first. If not connected, pendingAction 3 switches to
			// tab 5 after login.
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			markAlertsRead();
			if (Api.getInstance().isConnected()) {
				switchTab(5, true);
			} else {
				this.pendingAction = 3;
			}
		
		} else if (notification == 27) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			
			// If not connected, pendingAction 4 opens notifications after login.
			if (Api.getInstance().isConnected()) {
				showNotifications(true);
			} else {
				this.pendingAction = 4;
			}

		} else if (notification == 37 && AppUtil.isApplicationStarted("Facebook Homescreen", PlatformInfo.appVendor)) {
			HomescreenBridge.getInstance().sendInvocation(0);
		}
	}
	
	// -----------------------------------------------------------------------
	// Connecting
	// -----------------------------------------------------------------------

	public final void login(String username, String password, boolean pushEnabled) {
		// Sets the settings flag that showHome checks before auto-login; case 7 of contains clears
		// it again.
		Settings.getInstance().setSoundEnabled(true);
		setState(STATE_LOADING);
		Settings.getInstance().setDeviceId(username);
		// Only the length of the password is stored here, through setSyncInterval.
		Settings.getInstance().setSyncInterval(password.length());
		this.pushEnabled = pushEnabled;
		try {
			// On success the method returns, and the outcome arrives later in contains. Only a
			// RequestException reaches the error message below.
			Api.getInstance().login(username, password, pushEnabled);

			return;
		} catch (RequestException e) {}
		showNetworkError();
	}
	
	public final void loginDefault() {
		Settings.getInstance().setSoundEnabled(true);
		setState(STATE_LOADING);
		// Unlike login, this path always asks for autostart registration once the connection
		// succeeds.
		pushEnabled = true;
		try {
			Api.getInstance().connect();

			return;
		} catch (RequestException e) {}
		showNetworkError();
	}
	
	/**
	 * Receives Api status codes 0, 4, 6 and 7. Other codes are ignored, and the method returns
	 * true in every case.
	 */
	public final boolean contains(final int status, final int data) {
		switch (status) {
		case 0:
			
			// With data 6 nothing happens. Otherwise the companion app is stopped if its shortcut
			// is added, then either the app quits because an action was still waiting, or the
			// login screen is shown again.
			if (data != 6) {
				final HomeController controller = this;
				if (HomescreenToggler.getInstance().isShortcutAdded()) {
					AppUtil.stopApplication("Facebook Homescreen", PlatformInfo.appVendor);
				}
				if (controller.pendingAction != 0) {
					controller.pendingAction = 0;
					AppMidlet.instance.quit();
				
				} else {
					controller.showHome();
				} 
			} 
			break;

		case 4:
			this.loggedIn = true;
			if (this.onlineMode) {
				// Runs before any screen is built, so cached data from another user is dropped
				// first. Both branches replay pendingAction the same way, except that code 4 also
				// opens notifications when onlineMode is false.
				checkSession();
				if (this.pendingAction == 1) {
					this.pendingAction = 0;
					this.showGallery();
			
				} else if (this.pendingAction == 2) {
					this.pendingAction = 0;
					this.showSettings();
			
				} else if (this.pendingAction == 3) {
					this.pendingAction = 0;
					// For example, a code of 3 marks the notes tab for refresh, shows the home
					// screen and selects tab 5.
					this.markAlertsRead();
					this.ensureScreen();
					this.switchTab(5, true);
			
				} else if (this.pendingAction == 4) {
					this.pendingAction = 0;
					this.ensureScreen();
			
				} else {
					this.ensureScreen();
				}
			} else {
				checkSession();
				if (this.pendingAction == 1) {
					this.pendingAction = 0;
					this.showGallery();
			
				} else if (this.pendingAction == 2) {
					this.pendingAction = 0;
					this.showSettings();
			
				} else if (this.pendingAction == 3) {
					this.pendingAction = 0;
					this.markAlertsRead();
					this.ensureScreen();
					this.switchTab(5, true);
			
				} else if (this.pendingAction == 4) {
					this.pendingAction = 0;
					this.ensureScreen();
					this.showNotifications(true);
			
				} else {
					this.ensureScreen();
				}
			}
			
			// Cache work starts only after the home screen is in place.
			CacheManager.getInstance().start();
			break;

		case 6:
			showNetworkError();
			break;

		case 7:
			
			// The empty defaults are what the bridge receives if any Api getter throws.
			String loginUser = "";
			
			String photoServerUrl = "";
			String photoServerVersion = "";
			try {
				loginUser = Api.getInstance().getUserId();
				photoServerUrl = Api.getInstance().getSessionKey();
				photoServerVersion = Api.getInstance().getSessionSecret();
				
			} catch (RequestException e) {}

			HomescreenBridge.getInstance().setCredentials(loginUser, photoServerUrl, photoServerVersion);

			// Enables the homescreen toggle and clears the flag set by login.
			HomescreenToggler.getInstance().enabled = true;
			HomescreenToggler.getInstance().toggle(true);
			Settings.getInstance().setSoundEnabled(false);
			
			// Register for autostart unless a connection is already registered
			if (this.pushEnabled) {

				final FbMIDlet midlet = (FbMIDlet) AppMidlet.instance;
				String[] connections;
				
				try {
					// Any failure to list connections leaves the switch without registering.
					connections = PushRegistry.listConnections(false);
				} catch (Throwable t) {
					break;
				}
				
				// An existing registration also skips registering, so autostart is registered at
				// most once.
				if (connections != null && connections.length != 0) {
					break;
				}
				
				try {
					String uri = "autostart://:";
					// Registers this midlet class for the connection, with filter "*", which
					// PushRegistry treats as any sender. A failure here is ignored.
					PushRegistry.registerConnection(uri, midlet.getClass().getName(), "*");
				} catch (Throwable t) {
					
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Stops the companion app if its shortcut is added, then shows the localized error above the
	 * current screen.
	 */
	private void showNetworkError() {
		if (HomescreenToggler.getInstance().isShortcutAdded()) {
			AppUtil.stopApplication("Facebook Homescreen", PlatformInfo.appVendor);
		}
		final String message = Localizer.getString(46);
		showMessage(message);
	}


	// -----------------------------------------------------------------------
	// Updating
	// -----------------------------------------------------------------------

	public final void onActiveChanged(final boolean active) {
		// Does nothing intentionally
	}


	/**
	 * The current screen is saved on the stack by showMessage, so dismissing the message returns
	 * to it.
	 */
	public final void onFinished() {
		if (!finishing) {
			finishing = true;
			final String message = Localizer.getString(26);
			showMessage(message);
		}
	}

	public final void onVisibilityChanged(final boolean firstCall) {
		if (firstCall) {
			refreshPending = true;
		}
	}

	/**
	 * The user id is stored through the settings locale accessors and compared with the previous
	 * one. A different id, a null on either side, or a failing read leaves itsCurrent false and
	 * clears every cache. For example, a stored "a" followed by a login as "b" clears the caches.
	 */
	private static void checkSession() {
		boolean itsCurrent = false;
		
		String userInfo = "";
		try {
			userInfo = Api.getInstance().getUserId();
			
		} catch (RequestException e) {}
		try {
			final String oldInfo = Settings.getInstance().getLocale();
			Settings.getInstance().setLocale(userInfo);
			itsCurrent = (oldInfo != null) && (userInfo != null) && oldInfo.equals(userInfo);
			
		} catch (Exception e) {}
		
		// Drop cached data when another user logged in
		if (!itsCurrent) {
			CacheManager.getInstance().clearAll();
		}
	}

	
	// -----------------------------------------------------------------------
	// Refreshing
	// -----------------------------------------------------------------------	
	
	public final void startSync() {
		// Each call starts a new thread. Nothing here prevents two threads running at once.
		new WorkerThreadA(this).start();
	}
	    
	public final void startLoad() {
		new WorkerThreadB(this).start();
	}
	

	// -----------------------------------------------------------------------
	// Wrapper functions
	// -----------------------------------------------------------------------	
	
	private synchronized void pushScreen(final TransitionView screen, final boolean reverse) {

		// Pushing the screen that is already current does nothing.
		if (screen == currentScreen) {
			return;
		}
		TransitionView oldScreen = currentScreen;
		// Keep the new screen above the current one
		if (reverse && currentScreen != null && currentScreen != pendingDialog && screen.getOrder() <= currentScreen.getOrder() && screen.transitionType != 0) {
			screen.setOrder(currentScreen.getOrder() + 10);
		}
		// Pending transitions on both screens are cancelled, and the old screen stops taking input
		// before the switch.
		screen.cancelTransition();
		if (currentScreen != null) {
			currentScreen.cancelTransition();
			currentScreen.setEnabled(false);
		}
		if (!screen.running) {
			screen.show();
		}
		// When pushing in reverse and the old screen's next transition is neither 0 nor 1, it is
		// temporarily replaced for the exit. The replacement is 1 if the new screen has a
		// transition, otherwise 0. It is restored afterwards unless startTransitionOut changed it.
		// For example, 2 becomes 1 during the exit and then 2 again.
		if (currentScreen != null && currentScreen.running && !screen.finished) {
			final int transition = currentScreen.nextTransitionType;
			if (reverse && transition != 0 && transition != 1) {
				final int newTransition = screen.transitionType != 0 ? 1 : 0;
				currentScreen.nextTransitionType = newTransition;
				currentScreen.startTransitionOut();
				if (currentScreen.nextTransitionType == newTransition) {
					currentScreen.nextTransitionType = transition;
				}
			} else {
				currentScreen.startTransitionOut();
			}
		}
		// A screen that is already running, such as one restored from the stack, is finished
		// rather than given an entry transition.
		if (screen.running) {
			screen.finish();
		} else {
			screen.startTransitionIn();
		}
		currentScreen = screen;
		// If the permission dialog is left without an answer, it is hidden and opened again
		// through showStartupScreen.
		if (oldScreen == this.pendingDialog && this.pendingDialog != null) {
			this.pendingDialog.hide();
			this.pendingDialog = null;
			if (this.connectionState == 0) {
				this.showStartupScreen();
			}
		}
	}
	

	/**
	 * Used as the close action of screens: returns to the previous screen with its normal
	 * transition.
	 */
	public final void refresh() {
		this.popStack(false, false);
	}
	
	public final void onResult(final boolean confirm, final ConfirmScreen screen) {
		// The answer is stored as 1 or 2 and persisted through setPageSize. Waiters are answered
		// (a denial quits the app), the bridge is notified if connected, and the previous screen
		// returns.
		if (screen == pendingDialog) {
			pendingDialog = null;
			connectionState = confirm ? 1 : 2;
			Settings.getInstance().setPageSize(connectionState);
			notifyWaiters();
			
			if (Settings.getInstance().isNotificationsEnabled() && Api.getInstance().isConnected()) {
				HomescreenBridge.getInstance().sendInvocation(3);
			}
			
			popStack(false, false);
		
		} else if (screen == promptDialog) {
			// The prompt is popped without an exit transition first. On confirm, exiting blocks
			// further notifications, and the restored screen is saved so that a failed upgrade can
			// return to it.
			promptDialog = null;
			popStack(false, true);
			if (confirm) {
				exiting = true;
				final HomeController controller = HomeController.getInstance();
				final HomeController loadScreen = controller;
				controller.addToStack(controller.currentScreen);
				loadScreen.pushScreen(new UpgradeScreen(loadScreen), true);
			}
		}
	}

	public final void refreshCurrent() {
		if (currentScreen != null) {
			currentScreen.onTick();
		}
	}
	
	public final boolean isCurrentBusy() {
		if (currentScreen == null) {
			return false;
		}
		// Null-safe: no current screen means not busy.
		return currentScreen.canSkip();
	}

	public final TransitionView getCurrentScreen() {
		return currentScreen;
	}
	
	/**
	 * A null screen is ignored, so callers can pass currentScreen before anything has been shown.
	 */
	private void addToStack(final TransitionView screen) {
		if (screen == null) {
			return;
		}
		synchronized (screenStack) {
			screenStack.addElement(screen);
		}
	}
	
	/**
	 * The stack lock is held while pushScreen takes this object's monitor, so screenStack is
	 * always locked before this object on this path.
	 */
	private void popStack(final boolean wasChange, final boolean dismiss) {
		TransitionView screen = null;
		synchronized (screenStack) {
			// An empty stack ends navigation: stackMode 0 resets the engine and shows the start
			// screen, and any other value quits the app.
			if (screenStack.isEmpty()) {
				switch (stackMode) {
				case 0:
					GameEngine.getInstance();
					GameEngine.resetAll();
					AppMidlet.instance.showStart();
					break;
				default:
					AppMidlet.instance.quit();
					break;
				}
			} else {
				if (currentScreen != null) {
					// The screen being left is marked to restart. With dismiss it also gets no
					// exit transition.
					currentScreen.autoRestart = true;
					if (dismiss) {
						currentScreen.nextTransitionType = 0;
					}
				}
				screen = (TransitionView) screenStack.lastElement();
				screenStack.removeElementAt(screenStack.size() - 1);
				// A restored screen always comes back without an entry transition. With wasChange
				// set, it is also ticked once after it becomes current.
				screen.transitionType = 0;
				pushScreen(screen, false);
				if (wasChange) {
					refreshCurrent();
				}
			}
		}
	}
	
	/**
	 * Hides every stacked screen except keep, from the top down, and clears the matching field so
	 * that screen is recreated next time. The whole stack is then emptied, keep included, but keep
	 * stays visible.
	 */
	private void clearStack(final TransitionView keep) {
		synchronized (screenStack) {

			for (int i = screenStack.size() - 1; i >= 0; i--) {
				final TransitionView screen = (TransitionView) screenStack.elementAt(i);
				if (screen != keep) {
					screen.hide();
					if (screen == activeScreen) {
						activeScreen = null;

					} else if (screen == searchScreen) {
						searchScreen = null;

					} else if (screen == pendingDialog) {
						pendingDialog = null;

					} else if (screen == promptDialog) {
						promptDialog = null;
					}
				}
			}

			screenStack.removeAllElements();
		}
	}
	
	
	/**
	 * A screen reports that it is done. If it is the page screen it is forgotten, and focused is
	 * passed on as the wasChange flag of popStack.
	 */
	public final void onStateChanged(final TransitionView ImageCard, final boolean focused)  {
		if (ImageCard == searchScreen) {
			ImageCard.autoRestart = true;
			searchScreen = null;
		}
		popStack(focused, false);
	}
	
	public final void onResult(final Toggleable callback) {
		// Ask for permission only where the configuration requires it
		if (NetworkStatus.isOnline(FacebookSettings.getInstance().isDisplayRoamingWarnings(), FacebookSettings.getInstance().isAllowNationalRoaming())) {
			// A stored answer is returned at once. With no answer yet, the caller is queued and
			// the dialog is shown, which happens only once.
			if (connectionState == 1) {
				callback.setToggled(true);
			} else if (connectionState == 2) {
				callback.setToggled(false);
			} else {
				final Toggleable waiter = callback;
				final HomeController controller = this;
				synchronized (controller.pendingCallbacks) {
					if (controller.pendingCallbacks.indexOf(waiter) < 0) {
						controller.pendingCallbacks.addElement(waiter);
					}
				}

				this.showStartupScreen();
			}
			return;
		}
		
		// When NetworkStatus reports that no permission is needed, the stored answer is reset and
		// the request is allowed.
		connectionState = 0;
		callback.setToggled(true);
	}

	/**
	 * Every waiter gets true only when connectionState is 1. The list is then emptied, and any
	 * other state quits the app. For example, a state of 2 answers false to all waiters and quits.
	 */
	private void notifyWaiters() {
		synchronized (pendingCallbacks) {
			final int count = pendingCallbacks.size();
			
			for (int i = 0; i < count; i++) {
				final Toggleable waiter = (Toggleable) pendingCallbacks.elementAt(i);
				waiter.setToggled(connectionState == 1);
			}		
			pendingCallbacks.removeAllElements();
			if (connectionState != 1) {
				AppMidlet.instance.quit();
			}
		}
	}

	/**
	 * Returns false, changing nothing, when the language can't be loaded. Otherwise the open
	 * screens are rebuilt in the new language.
	 */
	public final boolean applySearch(final String query) {
		if (!Localizer.loadLanguage(query, true)) {
			return false;
		}

		if (activeScreen != null) {
			final NotificationBadge PageScreen = activeScreen;
			String userTag = "";
			int index = 0;
			if (PageScreen.streamTab != null) {
				final ListScreen filter = PageScreen.streamTab;
				// The stream filter text is kept only when it differs from its default value. It
				// is kept along with the filter mode and the selected item, so the rebuilt tabs
				// look the same.
				userTag = filter.currentText != null && !filter.currentText.equals(filter.defaultValue) ? filter.currentText : "";
				index = PageScreen.streamTab.mode;
			}
			final int focused = PageScreen.children2.getSelectedId();
			PageScreen.children2.clearItems(true);
			
			PageScreen.populateTabs(PageScreen.sourceName, index, userTag);
			PageScreen.children2.selectItem(focused, true, false);
		}
		
		if (searchScreen != null) {
			final UserMenuScreen ImageCard = searchScreen;
			final int focused = ImageCard.children2.getSelectedId();
			ImageCard.children2.clearItems(true);
			ImageCard.attach(ImageCard.title);
			ImageCard.children2.selectItem(focused, true, false);
		}

		// The bridge is told of the change only when notifications are enabled and a connection
		// exists.
		if (Settings.getInstance().isNotificationsEnabled() && Api.getInstance().isConnected()) {
			HomescreenBridge.getInstance().sendInvocation(28);
		}
		return true;
	}

	
	// -----------------------------------------------------------------------
	// Other
	// -----------------------------------------------------------------------	

	public final void onConfigChanged() {
		try {
			onlineMode = Settings.getInstance().isLocked();
		
		} catch (Exception e) {}

		// Before login, only onlineMode is updated. After login, the menu is rebuilt and the
		// friend cache thread follows the new mode.
		if (this.loggedIn) {
			final MainMenu registry = MainMenu.getInstance();
			registry.clearOptions();
			registry.buildMenu();
			if (onlineMode) {
				final FriendCache cache = FriendCache.getInstance();
				cache.startThread();
			} else {
				FriendCache.getInstance().stopThread();
			}
	
			if (activeScreen != null) {
				ensureScreen();			
				final NotificationBadge screen = activeScreen;
				final boolean newOnlineMode = getInstance().onlineMode;
				// Tabs are torn down and rebuilt only when the mode actually changed. When the
				// mode is off, a count refresh is also requested.
				if (newOnlineMode != screen.useTransition) {
					screen.useTransition = newOnlineMode;
					screen.children2.clearItems(true);
					screen.friendTab = null;
					screen.commentsTab = null;
					screen.photosTab = null;
					screen.notesTab = null;
					screen.streamTab = null;
					screen.populateTabs(screen.sourceName, 0, "");
					if (!newOnlineMode) {
						// Both coordinates are shifted left by 8 bits, matching how label.y is
						// combined with the shifted minimum height.
						screen.children2.setPosition(LayoutItem.ANCHOR_DEFAULT << 8, screen.label.y + (screen.label.getMinHeight() << 8));
						getInstance().refreshUi(true, false, false);
					}
					screen.drawCountDigits(screen.currentCount);
				}
			}
			if (Settings.getInstance().isNotificationsEnabled() && Api.getInstance().isConnected()) {
				HomescreenBridge.getInstance().sendInvocation(32);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Screens
	// -----------------------------------------------------------------------
	
	private void showHome() {
		// Keeps the home screen alive but drops everything else on the stack before showing a
		// login screen.
		setState(STATE_LOADED);
		clearStack(activeScreen);
		// The automatic login screen is used only when auto-login is enabled, credentials exist,
		// the login flag is clear and the form isn't already showing. Otherwise the manual form is
		// shown.
		TransitionView login = Settings.getInstance().isAutoLoginEnabled() 
				&& Api.getInstance().hasCredentials() 
				&& !Settings.getInstance().isSoundEnabled() 
				&& !LoginForm.isShowing()
				? 
				(TransitionView) new LoginScreen2() : new LoginForm();
		
		pushScreen(login, true);
	}

	/**
	 * Only one permission dialog exists at a time. The screen under it is saved, so an answer
	 * returns to it through popStack.
	 */
	private void showStartupScreen() {
		if (pendingDialog != null) {
			return;
		}
		
		MainMenu.getInstance().close();
		addToStack(currentScreen);
		String message = Localizer.getString(92);
		pendingDialog = new StatusScreen(message, this);
		pushScreen(pendingDialog, true);
	}

	private void showGallery() {
		final PhotoUploadScreen screen = new PhotoUploadScreen();
		// The path is set only when a notification supplied one.
		if (pendingUser.length() > 0) {
			screen.photoPath = pendingUser;
		}
		pushScreen(screen, true);
	}
	
	public final void postStatus(final String caption) {
		final LoadingScreen4 screen = new LoadingScreen4();
		// The upload task is created and queued only when both pending strings are set, with an
		// empty URL and the configured proxy. It is queued before the screen is pushed.
		if (pendingUser.length() > 0 && pendingPassword.length() > 0) {
			final String user = pendingUser;
			final String password = pendingPassword;
			final String url = "";
			screen.pendingDialog = new PhotoUploadTask(
					screen, 
					screen, 
					user, 
					password, 
					url, 
					caption, 
					FacebookSettings.getInstance().getProxyAddress(), 
					FacebookSettings.getInstance().getProxyPort()); 
			Api.getInstance().enqueue(screen.pendingDialog);
		}
		pushScreen(screen, true);
	}

	private void showSettings() {
		final PhotoUploadScreen2 screen = new PhotoUploadScreen2();
		pushScreen(screen, true);
		// Here the screen is pushed before mediaUrl is set.
		if (pendingUser.length() > 0) {
			screen.mediaUrl = pendingUser;
		}
	}
	
	public final void postMessage(final String text, final String title) {
		final ProgressScreen screen = new ProgressScreen();
		pushScreen(screen, true);
		// Uses the configured video size and length limits, and is queued only when both pending
		// strings are non-empty.
		if (pendingUser.length() > 0 && pendingPassword.length() > 0) {
			screen.pendingDialog = new VideoUploadTask(
					screen, 
					screen, 
					pendingUser, 
					pendingPassword, 
					text, 
					title, 
					FacebookSettings.getInstance().getVideoUploadSizeLimit(), 
					FacebookSettings.getInstance().getVideoUploadLengthLimit()); 
			Api.getInstance().enqueue(screen.pendingDialog);
		}
	}

	public final void ensureScreen() {
		// Created on first use with the user id, or an empty id if the Api throws. A showRecent
		// requested earlier is applied now.
		if (this.activeScreen == null) {
			String username;
			try {
				username = Api.getInstance().getUserId();
				
			} catch (Exception e) {
				username = "";
			}
			this.activeScreen = new NotificationBadge(username);
			if (this.showRecentPending) {
				this.showRecentPending = false;
				this.activeScreen.showRecent();
			}
			this.activeScreen.listener = this;
		}

		// Showing home always empties the back stack, so back from home goes through stackMode.
		this.clearStack(this.activeScreen);
		
		// Reset text
		SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), "", Localizer.getString(113));
		this.pushScreen(this.activeScreen, false);
		// Entering READY is what lets getDelay return shorter delays.
		this.setState(STATE_READY);

	}

	public final void openPage(final String userTag, boolean dismiss) {
		
		// Reopening the page that is already showing does nothing.
		if (searchScreen != null && searchScreen == currentScreen && searchScreen.title.equals(userTag)) {
			return;
		}

		if (searchScreen == null) {
			addToStack(currentScreen);
		} else {

			// If the old page is somewhere in the stack, screens are popped until it is current.
			// The size check ends the loop if the stack runs out first.
			if (screenStack.contains(searchScreen)) {
				while (currentScreen != searchScreen && screenStack.size() > 0) {
					popStack(false, true);
				}
			}
			
			if (currentScreen == searchScreen) {
				searchScreen.autoRestart = true;
				((TransitionView) searchScreen).nextTransitionType = 0;
				searchScreen = null;
				// Replace the open page without a transition
				dismiss = true;
			
			} else {
				// An old page that isn't current is hidden. The current screen is saved so back
				// returns to it.
				searchScreen.hide();
				searchScreen = null;
				if (currentScreen != null) {
					addToStack(currentScreen);
				}
			}
		}
		
		// The new page reports back here, and with dismiss set it enters without a transition.
		searchScreen = new UserMenuScreen(3, userTag);
		searchScreen.listener = this;
		if (dismiss) {
			((TransitionView) searchScreen).transitionType = 0;
		}
		pushScreen(searchScreen, true);
	}

	public final void openLink(final MailboxInfo item) {
		// A null item is ignored. The server time is captured once when the screen opens.
		if (item == null) {
			return;
		}
		addToStack(currentScreen);
		final CommentScreen screen = new CommentScreen();
		((BaseScreen) screen).listener = this;
		final long ownerToken = Api.getInstance().getServerTime();
		screen.threadModel = item;
		screen.serverTime = ownerToken;
		screen.boardKey = item.getUserId();
		screen.highlightId = item.getStatus();
		screen.highlight = item.getAvatar();
		screen.readOnly = item.isRead();
		screen.posted = item.isStarred();
		screen.attach(Localizer.getString(23));
		// Type 0 items are shown immediately as already loaded. Other types load their thread by
		// the board key.
		if (item.getType() == 0) {
			screen.commentsLoaded = true;
			screen.setVisible4(screen.visible3);
		} else {
			screen.loadThread(screen.boardKey);
		}
		pushScreen(screen, true);
	}

	public final void onFinishedDummy() {
		showMessage(Localizer.getString(24));
	}

	public final void openMessage(final Album category, final Vector messages) {

		// A null category is ignored. Like the other open methods, it saves the current screen so
		// back returns to it.
		if (category == null) {
			return;
		}
		addToStack(currentScreen);
		final AlbumPhotoScreen screen = new AlbumPhotoScreen(14, category, messages, Api.getInstance().getServerTime());
		((BaseScreen) screen).listener = this;
		pushScreen(screen, true);
	}
	
	public final void openChat(final String channel, final String fromId) {
		// Both ids are required. The same screen type is used as in openMessage, built from the
		// ids.
		if (channel == null || fromId == null) {
			return;
		}
		addToStack(currentScreen);
		final AlbumPhotoScreen screen = new AlbumPhotoScreen(14, channel, fromId, Api.getInstance().getServerTime());
		((BaseScreen) screen).listener = this;
		pushScreen(screen, true);
	}
	

	public final void switchTab(final int tab, final boolean reverse) {
		// ensureScreen runs first, so the home screen exists and is current before the tab is
		// selected.
		ensureScreen();
		if (activeScreen != null) {
			activeScreen.children2.selectItem(tab, reverse, false);
		} 
	}
	
	public final void showFriends(final boolean reverse) {
		ensureScreen();
		if (activeScreen != null) {
			final NotificationBadge screen = activeScreen;
			// Slot 3 holds either the friend tab or the comments tab, and loadingFlag true means
			// the comments tab is there. The tabs are swapped only when needed, with the new tab
			// ordered just above the screen's level.
			if (screen.loadingFlag) {
				screen.friendTab.setOrder(screen.level + 1);
				screen.children2.setSlotContent(3, screen.friendTab);
				screen.loadingFlag = false;
			}
			screen.children2.selectItem(3, true, false);
		}
	}

	public final void showNotifications(final boolean reverse) {
		ensureScreen();
		if (activeScreen != null) {
			final NotificationBadge screen = activeScreen;
			// The mirror of showFriends: puts the comments tab into slot 3 if it isn't there yet.
			if (!screen.loadingFlag) {
				screen.commentsTab.setOrder(screen.level + 1);
				screen.children2.setSlotContent(3, screen.commentsTab);
				screen.loadingFlag = true;
			}
			screen.children2.selectItem(3, true, false);
		}
	}

	private void showMessage(final String message) {
		// The message is pushed above the current screen, which is saved so dismissing the message
		// returns to it.
		addToStack(currentScreen);
		pushScreen(new InputScreen(message, this), true);
	}

	public final void startUpload(final String data, final String link, final SessionListener listener) {
		// Null data or link is ignored. The screen is stamped with the current server time.
		if (data == null || link == null) {
			return;
		}
		addToStack(currentScreen);
		final ThreadScreen screen = new ThreadScreen(listener);
		((BaseScreen) screen).listener = this;
		final long ownerId = Api.getInstance().getServerTime();
		screen.lastTimestamp = ownerId;
		screen.ownId = data;
		screen.otherId = link;
		screen.attach(Localizer.getString(192));
		screen.setVisible4(screen.visible3);
		pushScreen(screen, true);
	}
	

	public final void openEvent(final ThreadSummary event) {
		// A null event is ignored.
		if (event == null) {
			return;
		}
		addToStack(currentScreen);
		final InboxScreen eventsScreen = new InboxScreen(event, Api.getInstance().getServerTime());
		((BaseScreen) eventsScreen).listener = this;
		pushScreen(eventsScreen, true);
	}
	
	public final void openPost(final String postMessageId) {
		// A null id is ignored.
		if (postMessageId == null) {
			return;
		}
		addToStack(currentScreen);
		final PostComposer screen = new PostComposer(postMessageId);
		((BaseScreen) screen).listener = this;
		pushScreen(screen, true);
	}

	public final void openProfile(final String authId) {
		// Unlike the other open methods, the id isn't checked for null.
		addToStack(currentScreen);
		final CommentsScreen screen = new CommentsScreen(authId);
		((BaseScreen) screen).listener = this;
		pushScreen(screen, true);
	}

	public final boolean getSoundEnabled() {
		// Requires the home screen to exist. Its list becomes active again and its label is told
		// activity ended.
		activeScreen.children2.setActive(true);
		final NotificationBadge screen = activeScreen;
		screen.label.onActivityChanged(false);
		return true;
	}

	public final boolean setSoundEnabled(final boolean enabled) {
		// Requires the page screen to exist. Returns false without changes when its label has no
		// status.
		if (searchScreen.label.hasStatus()) {
			final UserMenuScreen screen = searchScreen;
			screen.children2.setActive(!enabled);
			screen.label.onActivityChanged(enabled);
			return true;
		}
		return false;
	}
	
	public final boolean setLocationEnabled(final boolean enabled) {
		if (enabled) {
			new ComposeScreen().startTransitionIn();
		}
		activeScreen.children2.setActive(!enabled);
		return true;
	}

	public final boolean hasPendingWork() {
		// Requires the home screen to exist. Reports true when either screen's label is active.
		if (activeScreen.label.isActive() || (searchScreen != null && searchScreen.label.isActive())) {
			return true;
		}
		return false;
	}

	/**
	 * The three flags act independently. A count request is enqueued only when not busy, logged in
	 * and onlineMode is false. Otherwise refreshDeferred is set, and onBack(false) or notification
	 * 7 retries later. For example, a call while busy only sets the flag.
	 */
	public final void refreshUi(final boolean notifyRefresh, final boolean resetAlerts, final boolean friendRequestsChanged) {
		if (resetAlerts && this.activeScreen != null) {
			final NotificationBadge PageScreen = this.activeScreen;
			if (PageScreen.photosTab != null) {
				PageScreen.photosTab.refreshNeeded = true;
			}
		}
		if (friendRequestsChanged && loggedIn) {
			HomescreenBridge.getInstance().sendInvocation(20);
		}
		
		if (notifyRefresh) {
			if (!busy && loggedIn && !onlineMode) {
				refreshDeferred = false;
				Api.getInstance().enqueue(new FbGetNotificationCountRequest());
			} else {
				refreshDeferred = true;
			}
		}
	}

	public final void setProgress(final int progress) { 
		// Ignored until the home screen exists.
		if (activeScreen != null) {
			activeScreen.drawCountDigits(progress);
		}
	}
	
	public final void showRecent() {
		// If the home screen doesn't exist yet, the request is kept for ensureScreen. The welcome
		// screen is pushed either way.
		if (activeScreen == null) {
			showRecentPending = true;

		} else {
			showRecentPending = false;
			activeScreen.showRecent();
		}
		showWelcome();
	}
	
	public final void markAlertsRead() {
		if (this.activeScreen != null) {
			final NotificationBadge PageScreen = this.activeScreen;
			if (PageScreen.notesTab != null) {
				PageScreen.notesTab.refreshNeeded = true;
			}
		}
	}
	
	public final long getDelay() {

		// For example, with READY, the engine active, the Api idle and a frame ready, 1000 elapsed
		// gives 2500 - 1000 + 500 = 2000, while 2600 elapsed gives 0. An inactive engine gives 0.
		if (this.mode != STATE_READY) {
			return DEFAULT_DELAY;
		}		
		
		if (!GameEngine.getInstance().isActive()) {
			return 0;
		}

		if (Api.getInstance().isBusy()) {
			return DEFAULT_DELAY;
		}
		
		if (GameEngine.getInstance().isFrameReady()) {
			
			long us = DEFAULT_DELAY - GameEngine.getInstance().getElapsedTime();
			
			if (us <= 0) {
				return 0;
			}
			return us + 500;
		}
		return DEFAULT_DELAY;
	}

	public final void showWelcome() {
		pushScreen(new ActionScreen(1), true);
	}

	public final boolean onBack(final boolean always2) {

		// Always returns false. Deferred work runs only when the new busy value is false.
		busy = always2;
		if (!busy) {
			if (refreshDeferred) {
				refreshDeferred = false;
				refreshUi(true, false, false);
			} 
			// The prompt is shown only once a screen exists. The current screen is saved so that
			// closing the prompt returns to it.
			if (refreshPending) {
				if (currentScreen != null) {
					refreshPending = false;
					
					final HomeController confirmScreen = this;
					confirmScreen.addToStack(confirmScreen.currentScreen);
					
					final String message = Localizer.getString(182);
					confirmScreen.promptDialog = new ConfirmScreen(message, confirmScreen);
					confirmScreen.pushScreen(confirmScreen.promptDialog, true);

				}
			}
		}
		return false;
	}	

	public final boolean isSecondaryDone() {
		// With no page screen open, there is nothing to wait for.
		if (searchScreen == null) {
			return true;
		}
		return searchScreen.loaded;
	}
	
	public final void initOnce() {
		if (firstInit) {
			firstInit = false;
			UpgradeChecker.getInstance().start2(this);
			refreshUi(true, false, false);
			String url = FacebookSettings.getInstance().getBytesLoadedReportUrl();
			// The setting is multiplied by 3600. For example, 2 gives 7200. Reporting starts only
			// with a non-empty URL and a positive interval.
			int seconds = FacebookSettings.getInstance().getBytesLoadedReportInterval() * 3600;
			
			if (url != null && url.length() > 0 && seconds > 0) {
				final Vector counters = new Vector();
				counters.addElement("FACEBOOK_FS_DATA_COUNTERS");
				counters.addElement("FACEBOOK_HS_DATA_COUNTERS");
				UsageReporter.start(url, seconds, counters);
			}
				
			FriendCache.getInstance().restart();
			try {
				// When the settings flag is false, a publish request is queued whose text depends
				// on the prefix of a system property. Any exception here is ignored.
				boolean shown = Settings.getInstance().isVibrateEnabled();
				if (!shown) {
					String phoneID = System.getProperty("com.sonyericsson.imei");
					
					final String description = (phoneID.startsWith("IMEI 004") || phoneID.startsWith("004"))
							? "{\"description\":\"used Facebook for Example Phones on a phone for the first time\"}"
							: "{\"description\":\"used Facebook for Example Phones on a " + PlatformInfo.vendorSuffix + " phone for the first time\"}";
					final String name = "Example Phones";
					final String link = "http://www.facebook.com/pages/Example-Phones/00000000000?ref=nf"; 
					final String caption = "[{ \"text\": \"" + name + "\", \"href\": \"" + link + "\"}]";
					final PublishRequest request = new PublishRequest(Api.getInstance(), "", caption, description);
					Api.getInstance().enqueue(request);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Static entry point to the private showGallery.
	 */
	static void showGalleryFor(HomeController instance) {
		instance.showGallery();
	}

	/**
	 * Static entry point to the private showSettings.
	 */
	static void showSettingsFor(HomeController instance) {
		instance.showSettings();
	}

	static void retryFor(HomeController instance) {
		// If the upgrade throws anything, notifications are accepted again, the upgrade screen is
		// popped without an exit transition, and an error message is shown over the restored
		// screen.
		try {
			UpgradeChecker.getInstance().upgrade();
		} catch (Throwable t) {
			instance.exiting = false;
			instance.popStack(false, true);
			final String message = Localizer.getString(181);
			instance.showMessage(message);
		}
	}

}
