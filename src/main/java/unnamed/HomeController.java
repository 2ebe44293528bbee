package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.io.PushRegistry;

public final class HomeController implements ResultCallback, ChangeListener2, ResponseHandler, VisibilityListener, NavigationListener, BackHandler, ContentListener, HitTester, ScreenCallback, ResultHandler {
	
	// -----------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------

	private static final int DEFAULT_DELAY = 2500;
	
	private static final int STATE_LOADED = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_READY = 3;
	
	private static HomeController instance;

	// -----------------------------------------------------------------------
	// Variables
	// -----------------------------------------------------------------------
	
	private NotificationBadge activeScreen;      // Home screen
	private UserMenuScreen searchScreen;
	private InputScreen pendingDialog;  // Connection permission dialog
	private InputScreen promptDialog;

	private TransitionView currentScreen;    // Current active screen
	
	private int connectionState;       // 0 unknown, 1 allowed, 2 denied
	private Vector pendingCallbacks;
	private String pendingUser;
	private String pendingPassword;
	private int pendingAction;         // Action to run once logged in
	
	private boolean refreshPending;
	private boolean exiting;
	private boolean busy;
	private boolean refreshDeferred;   // True if a refresh waits until not busy
	private boolean loggedIn;
	
	private Vector stateListeners;     // List of StateListener objects
	private int mode;                  // Cached current state
	private boolean finishing;         // True if onFinished() has been called
	private boolean onlineMode;        // User configuration: true if online mode

	private boolean showRecentPending; // Show recent items once the home screen exists
	private boolean pushEnabled;       // Register for autostart after login

	private Vector screenStack;        // Stack (Vector) of Screen objects
	private int stackMode;             // What to do when the stack runs empty
	private boolean firstInit;
	
	// -----------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------

	
	// Singleton
	public static HomeController getInstance() {
		if (instance == null) {
			instance = new HomeController();
		}
		return instance;
	}

	private HomeController() {
		pendingCallbacks = new Vector();
		pendingUser = "";
		pendingPassword = "";
		stateListeners = new Vector();
		onlineMode = true;
		screenStack = new Vector();
		firstInit = true;
		
		TaskQueue.init(this, new SessionHandler());
		TaskQueue.getInstance().setCallback((ScreenCallback) this);
		String host = ServerConfig.getInstance().getProxyAddress();
		String port = ServerConfig.getInstance().getProxyPort();
		if (ImageProcessor.instance == null) {
			ImageProcessor.instance = new ImageProcessor(this, host, port);
		}
		NotificationCenter notifier = Notifier.getInstance();
		notifier.listeners.removeElement(this);
		notifier.listeners.addElement(this);
		((FbMIDlet) AppMidlet.instance).setController(this);
		try {
			onlineMode = AppSettings.getInstance().isOnlineMode();
		} catch (Exception e) {}
	}

	// -----------------------------------------------------------------------
	// UI states
	// -----------------------------------------------------------------------
	public final void addListener(final StateListener listener) {
		removeListener(listener);
		synchronized (stateListeners) {
			stateListeners.addElement(listener);
		}
	}
	
	public final void removeListener(final StateListener listener) {
		synchronized (stateListeners) {
			stateListeners.removeElement(listener);
		}
	}

	private void setState(final int newMode) {
		if (newMode == mode) {          // Did not make any changes
			return;
		}
		mode = newMode;
		synchronized (stateListeners) {
			for (int i = 0; i < stateListeners.size(); i++) {
				StateListener listener = (StateListener) stateListeners.elementAt(i);
				listener.stateChanged(newMode);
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
		DeviceState.getInstance().enterFullScreen();
		AppDisplay.getInstance().initialize();
		AppDisplay.getInstance().activate();
		if (BuildInfo.disabled) {
			clearStack(null);
			synchronized (screenStack) {
				stackMode = 1;
			}
			if (this.currentScreen == null) {
				pushScreen(new BlankPage(), false);
			}
			
			final String message = StringResources.get(29);
			pushScreen(new MessageScreen(message, this), true);
		
		} else {
			FriendCache.start(this, this, ServerConfig.getInstance().getFriendCacheUpdateInterval());
			TaskQueue.getInstance().setHitTester((HitTester) this);
		}
	}
	

	public final void onResume() {
		if (!BuildInfo.disabled) {
			showHome();
		}
	}
	
	// -----------------------------------------------------------------------
	// Central notification handler
	// -----------------------------------------------------------------------

	public final void onResult(final int notification, final String[] args) {
		
		if (exiting) {
			return;
		}
		
		if (notification == 9 && args.length == 3) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			DeviceState.getInstance().enterFullScreen();
			this.pendingUser = args[1];
			this.pendingPassword = args[2];
			
			if (TaskQueue.getInstance().isLoggedIn()) {
				ListenerRegistry.getInstance().cancelAll();
				pushScreen(new ActionScreen(2), false);
				DeviceState.getInstance().onShowNotify();
			} else {
				this.pendingAction = 1;
			}
		
		} else if (notification == 23 && args.length == 3) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			DeviceState.getInstance().enterFullScreen();
			this.pendingUser = args[1];
			this.pendingPassword = args[2];
			
			if (TaskQueue.getInstance().isLoggedIn()) {
				ListenerRegistry.getInstance().cancelAll();
				pushScreen(new ActionScreen(3), false);
				DeviceState.getInstance().onShowNotify();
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
				if (!screen.refreshing) {
					screen.refreshRequested = true;
				} 
			} 
		
		} else if (notification == 21) {
			
			refreshUi(true, true, false);

		} else if (notification == 24) {
			
			if (args.length == 2 && !args[1].equals("")) {
				AppMidlet.instance.clearScreen();
				AppMidlet.instance.showRoot();
				openPage(args[1], true);
			}

		} else if (notification == 25) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			switchTab(0, true);
		
		} else if (notification == 26) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			markAlertsRead();
			if (TaskQueue.getInstance().isLoggedIn()) {
				switchTab(5, true);
			} else {
				this.pendingAction = 3;
			}
		
		} else if (notification == 27) {
			
			AppMidlet.instance.clearScreen();
			AppMidlet.instance.showRoot();
			
			if (TaskQueue.getInstance().isLoggedIn()) {
				showNotifications(true);
			} else {
				this.pendingAction = 4;
			}

		} else if (notification == 37 && Analytics.isReported("Facebook Homescreen", BuildInfo.midletId)) {
			Notifier.getInstance().send(0);
		}
	}
	
	// -----------------------------------------------------------------------
	// Connecting
	// -----------------------------------------------------------------------

	public final void login(String username, String password, boolean pushEnabled) {
		AppSettings.getInstance().setLoggedIn(false);
		setState(STATE_LOADING);
		AppSettings.getInstance().setUserName(username);
		AppSettings.getInstance().setPasswordLength(password.length());
		this.pushEnabled = pushEnabled;
		try {
			TaskQueue.getInstance().login(username, password, pushEnabled);

			return;
		} catch (SessionException e) {}
		showNetworkError();
	}
	
	public final void loginDefault() {
		AppSettings.getInstance().setLoggedIn(false);
		setState(STATE_LOADING);
		pushEnabled = true;
		try {
			TaskQueue.getInstance().loginDefault();

			return;
		} catch (SessionException e) {}
		showNetworkError();
	}
	
	public final boolean contains(final int status, final int data) {
		switch (status) {
		case 0:
			
			if (data != 6) {
				final HomeController controller = this;
				if (HomescreenState.getInstance().isShortcutAdded()) {
					Analytics.report("Facebook Homescreen", BuildInfo.midletId);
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
				checkSession();
				if (this.pendingAction == 1) {
					this.pendingAction = 0;
					this.showGallery();
			
				} else if (this.pendingAction == 2) {
					this.pendingAction = 0;
					this.showSettings();
			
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
			
			CacheManager.getInstance().start();
			break;

		case 6:
			showNetworkError();
			break;

		case 7:
			
			String loginUser = "";
			
			String photoServerUrl = "";
			String photoServerVersion = "";
			try {
				loginUser = TaskQueue.getInstance().getUserName();
				photoServerUrl = TaskQueue.getInstance().getPhotoServerUrl();
				photoServerVersion = TaskQueue.getInstance().getPhotoServerVersion();
				
			} catch (SessionException e) {}

			Notifier.getInstance().setSession(loginUser, photoServerUrl, photoServerVersion);

			HomescreenState.getInstance().enabled = true;
			HomescreenState.getInstance().update(true);
			AppSettings.getInstance().setLoggedIn(true);
			
			// Register for autostart unless a connection is already registered
			if (this.pushEnabled) {

				final FbMIDlet midlet = (FbMIDlet) AppMidlet.instance;
				String[] connections;
				
				try {
					connections = PushRegistry.listConnections(false);
				} catch (Throwable t) {
					break;
				}
				
				if (connections != null && connections.length != 0) {
					break;
				}
				
				try {
					String uri = "autostart://:";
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

	private void showNetworkError() {
		if (HomescreenState.getInstance().isShortcutAdded()) {
			Analytics.report("Facebook Homescreen", BuildInfo.midletId);
		}
		final String message = StringResources.get(46);
		showMessage(message);
	}


	// -----------------------------------------------------------------------
	// Updating
	// -----------------------------------------------------------------------

	public final void onActiveChanged(final boolean active) {
		// Does nothing intentionally
	}


	public final void onFinished() {
		if (!finishing) {
			finishing = true;
			final String message = StringResources.get(26);
			showMessage(message);
		}
	}

	public final void onVisibilityChanged(final boolean firstCall) {
		if (firstCall) {
			refreshPending = true;
		}
	}

	private static void checkSession() {
		boolean itsCurrent = false;
		
		String userInfo = "";
		try {
			userInfo = TaskQueue.getInstance().getUserName();
			
		} catch (SessionException e) {}
		try {
			final String oldInfo = AppSettings.getInstance().getLastUser();
			AppSettings.getInstance().setLastUser(userInfo);
			itsCurrent = (oldInfo != null) && (userInfo != null) && oldInfo.equals(userInfo);
			
		} catch (Exception e) {}
		
		// Drop cached data when another user logged in
		if (!itsCurrent) {
			CacheManager.getInstance().clear();
		}
	}

	
	// -----------------------------------------------------------------------
	// Refreshing
	// -----------------------------------------------------------------------	
	
	public final void startSync() {
		new WorkerThreadA(this).start();
	}
	    
	public final void startLoad() {
		new WorkerThreadB(this).start();
	}
	

	// -----------------------------------------------------------------------
	// Wrapper functions
	// -----------------------------------------------------------------------	
	
	private synchronized void pushScreen(final TransitionView screen, final boolean reverse) {

		if (screen == currentScreen) {
			return;
		}
		TransitionView oldScreen = currentScreen;
		// Keep the new screen above the current one
		if (reverse && currentScreen != null && screen.getDepth() <= currentScreen.getDepth() && screen.transitionIn != 0) {
			screen.setDepth(currentScreen.getDepth() + 10);
		}
		screen.resetTransition();
		if (currentScreen != null) {
			currentScreen.resetTransition();
			currentScreen.setActive(false);
		}
		if (!screen.initialized) {
			screen.initialize();
		}
		if (currentScreen != null && currentScreen.initialized && !screen.overlay) {
			final int transition = currentScreen.transitionOut;
			if (reverse && transition != 0 && transition != 1) {
				final int newTransition = screen.transitionIn != 0 ? 1 : 0;
				currentScreen.transitionOut = newTransition;
				currentScreen.hide();
				if (currentScreen.transitionOut == newTransition) {
					currentScreen.transitionOut = transition;
				}
			} else {
				currentScreen.hide();
			}
		}
		if (screen.initialized) {
			screen.resume();
		} else {
			screen.open();
		}
		currentScreen = screen;
		if (oldScreen == this.pendingDialog && this.pendingDialog != null) {
			this.pendingDialog.hide();
			this.pendingDialog = null;
			if (this.connectionState == 0) {
				this.showStartupScreen();
			}
		}
	}
	

	public final void popStack() {
		this.popStack(false, false);
	}
	
	public final void onResult(final boolean confirm, final InputScreen screen) {
		if (screen == pendingDialog) {
			pendingDialog = null;
			connectionState = confirm ? 1 : 2;
			AppSettings.getInstance().setConnectionState(connectionState);
			notifyWaiters();
			
			if (AppSettings.getInstance().isNotifyEnabled() && TaskQueue.getInstance().isLoggedIn()) {
				Notifier.getInstance().send(3);
			}
			
			popStack(false, false);
		
		} else if (screen == promptDialog) {
			promptDialog = null;
			popStack(false, true);
			if (confirm) {
				exiting = true;
				final HomeController controller = HomeController.getInstance();
				final HomeController loadScreen = controller;
				controller.addToStack(controller.currentScreen);
				loadScreen.pushScreen(new LoadingScreen(loadScreen, loadScreen), true);
			}
		}
	}

	public final void refreshCurrent() {
		if (currentScreen != null) {
			currentScreen.refresh();
		}
	}
	
	public final boolean isCurrentBusy() {
		if (currentScreen == null) {
			return false;
		}
		return currentScreen.isBusy();
	}

	public final TransitionView getCurrentScreen() {
		return currentScreen;
	}
	
	private void addToStack(final TransitionView screen) {
		if (screen == null) {
			return;
		}
		synchronized (screenStack) {
			screenStack.addElement(screen);
		}
	}
	
	private void popStack(final boolean wasChange, final boolean dismiss) {
		TransitionView screen = null;
		synchronized (screenStack) {
			if (screenStack.isEmpty()) {
				switch (stackMode) {
				case 0:
					DeviceState.getInstance();
					DeviceState.restore();
					AppMidlet.instance.showStart();
					break;
				default:
					AppMidlet.instance.quit();
					break;
				}
			} else {
				if (currentScreen != null) {
					currentScreen.discarded = true;
					if (dismiss) {
						currentScreen.transitionOut = 0;
					}
				}
				screen = (TransitionView) screenStack.lastElement();
				screenStack.removeElementAt(screenStack.size() - 1);
				screen.transitionIn = 0;
				pushScreen(screen, false);
				if (wasChange) {
					refreshCurrent();
				}
			}
		}
	}
	
	private void clearStack(final TransitionView keep) {
		synchronized (screenStack) {

			for (int i = screenStack.size() - 1; i >= 0; i--) {
				final TransitionView screen = (TransitionView) screenStack.elementAt(i);
				if (screen != keep) {
					screen.destroy();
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
	
	
	public final void onStateChanged(final TransitionView ImageCard, final boolean focused)  {
		if (ImageCard == searchScreen) {
			ImageCard.discarded = true;
			searchScreen = null;
		}
		popStack(focused, false);
	}
	
	public final void onResult(final Toggleable callback) {
		// Ask for permission only where the configuration requires it
		if (ConnectionPolicy.isPromptRequired(ServerConfig.getInstance().getConnectionPromptMode(), ServerConfig.getInstance().getConnectionPromptValue())) {
			if (connectionState == 1) {
				callback.setEnabled(true);
			} else if (connectionState == 2) {
				callback.setEnabled(false);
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
		
		connectionState = 0;
		callback.setEnabled(true);
	}

	private void notifyWaiters() {
		synchronized (pendingCallbacks) {
			final int count = pendingCallbacks.size();
			
			for (int i = 0; i < count; i++) {
				final Toggleable waiter = (Toggleable) pendingCallbacks.elementAt(i);
				waiter.setEnabled(connectionState == 1);
			}		
			pendingCallbacks.removeAllElements();
			if (connectionState != 1) {
				AppMidlet.instance.quit();
			}
		}
	}

	public final boolean applySearch(final String query) {
		if (!StringResources.load(query, true)) {
			return false;
		}

		if (activeScreen != null) {
			final NotificationBadge PageScreen = activeScreen;
			String userTag = "";
			int index = 0;
			if (PageScreen.filter != null) {
				final FilterState filter = PageScreen.filter;
				userTag = filter.text != null && !filter.text.equals(filter.hint) ? filter.text : "";
				index = PageScreen.filter.position;
			}
			final int focused = ((TabbedScreen) PageScreen).tabs.getSelectedIndex();
			((TabbedScreen) PageScreen).tabs.setUpdating(true);
			
			PageScreen.rebuild(PageScreen.viewMode, index, userTag);
			((TabbedScreen) PageScreen).tabs.select(focused, true, false);
		}
		
		if (searchScreen != null) {
			final UserMenuScreen ImageCard = searchScreen;
			final int focused = ((TabbedScreen) ImageCard).tabs.getSelectedIndex();
			((TabbedScreen) ImageCard).tabs.setUpdating(true);
			ImageCard.rebuild(ImageCard.userTag);
			((TabbedScreen) ImageCard).tabs.select(focused, true, false);
		}

		if (AppSettings.getInstance().isNotifyEnabled() && TaskQueue.getInstance().isLoggedIn()) {
			Notifier.getInstance().send(28);
		}
		return true;
	}

	
	// -----------------------------------------------------------------------
	// Other
	// -----------------------------------------------------------------------	

	public final void onConfigChanged() {
		try {
			onlineMode = AppSettings.getInstance().isOnlineMode();
		
		} catch (Exception e) {}

		if (this.loggedIn) {
			final ListenerRegistry registry = ListenerRegistry.getInstance();
			registry.reload();
			registry.resume();
			if (onlineMode) {
				final FriendCache cache = FriendCache.getInstance();
				cache.enableUpdates();
			} else {
				FriendCache.getInstance().disableUpdates();
			}
	
			if (activeScreen != null) {
				ensureScreen();			
				final NotificationBadge screen = activeScreen;
				final boolean newOnlineMode = getInstance().onlineMode;
				if (newOnlineMode != screen.onlineMode) {
					screen.onlineMode = newOnlineMode;
					((TabbedScreen) screen).tabs.setUpdating(true);
					screen.friendsPage = null;
					screen.notificationsPage = null;
					screen.inboxPage = null;
					screen.alertsPage = null;
					screen.filter = null;
					screen.rebuild(screen.viewMode, 0, "");
					if (!newOnlineMode) {
						((TabbedScreen) screen).tabs.scrollTo(ScrollList.marginLeft << 8, ((ScrollList) ((ContentScreen) screen).content).top + (((ContentScreen) screen).content.getOffset() << 8));
						getInstance().refreshUi(true, false, false);
					}
					screen.setProgress(screen.progress);
				}
			}
			if (AppSettings.getInstance().isNotifyEnabled() && TaskQueue.getInstance().isLoggedIn()) {
				Notifier.getInstance().send(32);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Screens
	// -----------------------------------------------------------------------
	
	private void showHome() {
		setState(STATE_LOADED);
		clearStack(activeScreen);
		TransitionView login = AppSettings.getInstance().isAutoLogin() 
				&& TaskQueue.getInstance().hasSession() 
				&& !AppSettings.getInstance().isLoggedOut() 
				&& !LoginScreen2.isShowing()
				? 
				(TransitionView) new LoginScreen() : new LoginScreen2();
		
		pushScreen(login, true);
	}

	private void showStartupScreen() {
		if (pendingDialog != null) {
			return;
		}
		
		ListenerRegistry.getInstance().cancelAll();
		addToStack(currentScreen);
		String message = StringResources.get(92);
		pendingDialog = new StatusScreen(message, this);
		pushScreen(pendingDialog, true);
	}

	private void showGallery() {
		final PhotoUploadScreen screen = new PhotoUploadScreen();
		if (pendingUser.length() > 0) {
			screen.presetUser = pendingUser;
		}
		pushScreen(screen, true);
	}
	
	public final void postStatus(final String caption) {
		final LoadingScreen4 screen = new LoadingScreen4();
		if (pendingUser.length() > 0 && pendingPassword.length() > 0) {
			final String user = pendingUser;
			final String password = pendingPassword;
			final String url = "";
			screen.task = new PhotoUploadTask(
					screen, 
					screen, 
					user, 
					password, 
					url, 
					caption, 
					ServerConfig.getInstance().getProxyAddress(), 
					ServerConfig.getInstance().getProxyPort()); 
			TaskQueue.getInstance().enqueue(screen.task);
		}
		pushScreen(screen, true);
	}

	private void showSettings() {
		final SettingsScreen screen = new SettingsScreen();
		pushScreen(screen, true);
		if (pendingUser.length() > 0) {
			screen.presetUser = pendingUser;
		}
	}
	
	public final void postMessage(final String text, final String title) {
		final LoadingScreen2 screen = new LoadingScreen2();
		pushScreen(screen, true);
		if (pendingUser.length() > 0 && pendingPassword.length() > 0) {
			screen.task = new VideoUploadTask(
					screen, 
					screen, 
					pendingUser, 
					pendingPassword, 
					text, 
					title, 
					ServerConfig.getInstance().getVideoProxyAddress(), 
					ServerConfig.getInstance().getVideoProxyPort()); 
			TaskQueue.getInstance().enqueue(screen.task);
		}
	}

	public final void ensureScreen() {
		if (this.activeScreen == null) {
			String username;
			try {
				username = TaskQueue.getInstance().getUserName();
				
			} catch (Exception e) {
				username = "";
			}
			this.activeScreen = new NotificationBadge(username);
			if (this.showRecentPending) {
				this.showRecentPending = false;
				this.activeScreen.showRecent();
			}
			this.activeScreen.controller = this;
		}

		this.clearStack(this.activeScreen);
		
		// Reset text
		AppDisplay.getInstance().setTitles(StringResources.get(128), "", StringResources.get(113));
		this.pushScreen(this.activeScreen, false);
		this.setState(STATE_READY);

	}

	public final void openPage(final String userTag, boolean dismiss) {
		
		if (searchScreen != null && searchScreen == currentScreen && searchScreen.userTag.equals(userTag)) {
			return;
		}

		if (searchScreen == null) {
			addToStack(currentScreen);
		} else {

			if (screenStack.contains(searchScreen)) {
				while (currentScreen != searchScreen && screenStack.size() > 0) {
					popStack(false, true);
				}
			}
			
			if (currentScreen == searchScreen) {
				searchScreen.discarded = true;
				((TransitionView) searchScreen).transitionOut = 0;
				searchScreen = null;
				// Replace the open page without a transition
				dismiss = true;
			
			} else {
				searchScreen.destroy();
				searchScreen = null;
				if (currentScreen != null) {
					addToStack(currentScreen);
				}
			}
		}
		
		searchScreen = new UserMenuScreen(3, userTag);
		searchScreen.controller = this;
		if (dismiss) {
			((TransitionView) searchScreen).transitionIn = 0;
		}
		pushScreen(searchScreen, true);
	}

	public final void openLink(final MailboxInfo item) {
		if (item == null) {
			return;
		}
		addToStack(currentScreen);
		final CommentScreen screen = new CommentScreen();
		((CallbackScreen) screen).listener = this;
		final long ownerToken = TaskQueue.getInstance().getUserId();
		screen.mailbox = item;
		screen.userId = ownerToken;
		screen.senderId = item.getSenderId();
		screen.senderName = item.getSenderName();
		screen.subject = item.getSubject();
		screen.threadId = item.getThreadId();
		screen.messages = screen.mailbox.getMessages();
		screen.setTitle(StringResources.get(23));
		if (screen.mailbox.getMessageCount() == 0) {
			screen.empty = true;
			screen.showView(screen.replyView);
		} else {
			screen.showMessages(screen.messages);
		}
		pushScreen(screen, true);
	}

	public final void onFinishedDummy() {
		showMessage(StringResources.get(24));
	}

	public final void openMessage(final Album category, final Vector messages) {

		if (category == null) {
			return;
		}
		addToStack(currentScreen);
		final AlbumPhotoScreen screen = new AlbumPhotoScreen(14, category, messages, TaskQueue.getInstance().getUserId());
		((CallbackScreen) screen).listener = this;
		pushScreen(screen, true);
	}
	
	public final void openChat(final String channel, final String fromId) {
		if (channel == null || fromId == null) {
			return;
		}
		addToStack(currentScreen);
		final AlbumPhotoScreen screen = new AlbumPhotoScreen(14, channel, fromId, TaskQueue.getInstance().getUserId());
		((CallbackScreen) screen).listener = this;
		pushScreen(screen, true);
	}
	

	public final void switchTab(final int tab, final boolean reverse) {
		ensureScreen();
		if (activeScreen != null) {
			((TabbedScreen) activeScreen).tabs.select(tab, reverse, false);
		} 
	}
	
	public final void showFriends(final boolean reverse) {
		ensureScreen();
		if (activeScreen != null) {
			final NotificationBadge screen = activeScreen;
			if (screen.showingNotifications) {
				screen.friendsPage.setDepth(screen.depth + 1);
				((TabbedScreen) screen).tabs.setTab(3, screen.friendsPage);
				screen.showingNotifications = false;
			}
			((TabbedScreen) screen).tabs.select(3, true, false);
		}
	}

	public final void showNotifications(final boolean reverse) {
		ensureScreen();
		if (activeScreen != null) {
			final NotificationBadge screen = activeScreen;
			if (!screen.showingNotifications) {
				screen.notificationsPage.setDepth(screen.depth + 1);
				((TabbedScreen) screen).tabs.setTab(3, screen.notificationsPage);
				screen.showingNotifications = true;
			}
			((TabbedScreen) screen).tabs.select(3, true, false);
		}
	}

	private void showMessage(final String message) {
		addToStack(currentScreen);
		pushScreen(new MessageScreen(message, this), true);
	}

	public final void startUpload(final String data, final String link, final SessionListener listener) {
		if (data == null || link == null) {
			return;
		}
		addToStack(currentScreen);
		final ThreadScreen screen = new ThreadScreen(listener);
		((CallbackScreen) screen).listener = this;
		final long ownerId = TaskQueue.getInstance().getUserId();
		screen.userId = ownerId;
		screen.data = data;
		screen.link = link;
		screen.setTitle(StringResources.get(192));
		screen.showView(screen.replyView);
		pushScreen(screen, true);
	}
	

	public final void openEvent(final RecentAuthorsResult event) {
		if (event == null) {
			return;
		}
		addToStack(currentScreen);
		final InboxScreen eventsScreen = new InboxScreen(event, TaskQueue.getInstance().getUserId());
		((CallbackScreen) eventsScreen).listener = this;
		pushScreen(eventsScreen, true);
	}
	
	public final void openPost(final String postMessageId) {
		if (postMessageId == null) {
			return;
		}
		addToStack(currentScreen);
		final PostScreen screen = new PostScreen(postMessageId);
		((CallbackScreen) screen).listener = this;
		pushScreen(screen, true);
	}

	public final void openProfile(final String authId) {
		addToStack(currentScreen);
		final CommentsScreen screen = new CommentsScreen(authId);
		((CallbackScreen) screen).listener = this;
		pushScreen(screen, true);
	}

	public final boolean getSoundEnabled() {
		activeScreen.getCommandBar().setEnabled(true);
		final NotificationBadge screen = activeScreen;
		((ContentScreen) screen).content.setEditing(false);
		return true;
	}

	public final boolean setSoundEnabled(final boolean enabled) {
		if (((ContentScreen) searchScreen).content.canEdit()) {
			final UserMenuScreen screen = searchScreen;
			screen.getCommandBar().setEnabled(!enabled);
			((ContentScreen) screen).content.setEditing(enabled);
			return true;
		}
		return false;
	}
	
	public final boolean setLocationEnabled(final boolean enabled) {
		if (enabled) {
			new ComposeScreen().open();
		}
		activeScreen.getCommandBar().setEnabled(!enabled);
		return true;
	}

	public final boolean hasPendingWork() {
		if (((ContentScreen) activeScreen).content.isEditing() || (searchScreen != null && ((ContentScreen) searchScreen).content.isEditing())) {
			return true;
		}
		return false;
	}

	public final void refreshUi(final boolean notifyRefresh, final boolean resetAlerts, final boolean friendRequestsChanged) {
		if (resetAlerts && this.activeScreen != null) {
			final NotificationBadge PageScreen = this.activeScreen;
			if (PageScreen.inboxPage != null) {
				PageScreen.inboxPage.stale = true;
			}
		}
		if (friendRequestsChanged && loggedIn) {
			Notifier.getInstance().send(20);
		}
		
		if (notifyRefresh) {
			if (!busy && loggedIn && !onlineMode) {
				refreshDeferred = false;
				TaskQueue.getInstance().enqueue(new RefreshRequest());
			} else {
				refreshDeferred = true;
			}
		}
	}

	public final void setProgress(final int progress) { 
		if (activeScreen != null) {
			activeScreen.setProgress(progress);
		}
	}
	
	public final void showRecent() {
		if (activeScreen == null) {
			showRecentPending = true;

		} else {
			showRecentPending = false;
			activeScreen.showRecent();
		}
	}
	
	public final void markAlertsRead() {
		if (this.activeScreen != null) {
			final NotificationBadge PageScreen = this.activeScreen;
			if (PageScreen.alertsPage != null) {
				PageScreen.alertsPage.stale = true;
			}
		}
	}
	
	public final long getSyncDelay() {

		if (this.mode != STATE_READY) {
			return DEFAULT_DELAY;
		}		
		
		if (!DeviceState.getInstance().isVisible()) {
			return 0;
		}

		if (TaskQueue.getInstance().isBusy()) {
			return DEFAULT_DELAY;
		}
		
		if (DeviceState.getInstance().isIdleTimerRunning()) {
			
			long us = DEFAULT_DELAY - DeviceState.getInstance().getIdleTime();
			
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

		busy = always2;
		if (!busy) {
			if (refreshDeferred) {
				refreshDeferred = false;
				refreshUi(true, false, false);
			} 
			if (refreshPending) {
				if (currentScreen != null) {
					refreshPending = false;
					
					final HomeController confirmScreen = this;
					confirmScreen.addToStack(confirmScreen.currentScreen);
					
					final String message = StringResources.get(182);
					confirmScreen.promptDialog = new InputScreen(message, confirmScreen);
					confirmScreen.pushScreen(confirmScreen.promptDialog, true);

				}
			}
		}
		return false;
	}	

	public final boolean isSecondaryDone() {
		if (searchScreen == null) {
			return true;
		}
		return searchScreen.finished;
	}
	
	public final void initOnce() {
		if (firstInit) {
			firstInit = false;
			UpgradeChecker.getInstance().register(this);
			refreshUi(true, false, false);
			String url = ServerConfig.getInstance().getUsageReportUrl();
			int seconds = ServerConfig.getInstance().getUsageReportHours() * 3600;
			
			if (url != null && url.length() > 0 && seconds > 0) {
				final Vector counters = new Vector();
				counters.addElement("FACEBOOK_FS_DATA_COUNTERS");
				counters.addElement("FACEBOOK_HS_DATA_COUNTERS");
				UsageReporter.start(url, seconds, counters);
			}
				
			FriendCache.getInstance().refresh();
			try {
				boolean shown = AppSettings.getInstance().isFirstUsePosted();
				if (!shown) {
					String phoneID = System.getProperty("com.sonyericsson.imei");
					
					final String description = (phoneID.startsWith("IMEI 004") || phoneID.startsWith("004"))
							? "{\"description\":\"used Facebook for Example Phones on a phone for the first time\"}"
							: "{\"description\":\"used Facebook for Example Phones on a " + BuildInfo.phoneModel + " phone for the first time\"}";
					final String name = "Example Phones";
					final String link = "http://www.facebook.com/pages/Example-Phones/00000000000?ref=nf"; 
					final String caption = "[{ \"text\": \"" + name + "\", \"href\": \"" + link + "\"}]";
					final PublishRequest request = new PublishRequest(TaskQueue.getInstance(), "", caption, description);
					TaskQueue.getInstance().enqueue(request);
				}
			} catch (Exception e) {
			}
		}
	}

	static void showGalleryFor(HomeController instance) {
		instance.showGallery();
	}

	static void showSettingsFor(HomeController instance) {
		instance.showSettings();
	}

	static void retryFor(HomeController instance) {
		try {
			UpgradeChecker.getInstance().launch();
		} catch (Throwable t) {
			instance.exiting = false;
			instance.popStack(false, true);
			final String message = StringResources.get(181);
			instance.showMessage(message);
		}
	}

}
