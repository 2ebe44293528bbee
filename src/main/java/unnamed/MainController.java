/*
 * Singleton controller that turns app lifecycle calls, session results and homescreen events into
 * screen navigation. It keeps one current Overlay plus a synchronized Vector of earlier screens.
 * Open methods push the current screen and call showScreen on a new one, while popScreen restores
 * the last pushed screen or, when the stack is empty, minimizes or exits depending on navMode.
 * Requests that arrive before the session is connected are parked in pendingAction (with
 * pendingPath, pendingMimeType and pendingPhone) and replayed when accepts receives event type 4.
 * Connection permission requests wait in loginCallbacks until the prompt screen completes, and the
 * answer is cached in syncCount.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MainController implements ItemListener, Refreshable, PointFilter, ResultListener2, ResultCallback, Callback2, ScreenController, StateListener2, TabController, Condition
{
    /**
     * Paged home screen, created once by ensureHomeTab and reused; tabs are chosen by pager index,
     * and slot 3 alternates between its home and notifications pages.
     */
    private CounterForm counterForm;
    /**
     * Screen opened by openUrlPage; at most one is held at a time, and it is dropped when it
     * finishes or is replaced by a newer URL.
     */
    private UploadMenuItem uploadItem;
    /**
     * Connection prompt opened by showSearchDialog; non-null while that prompt is up, which keeps
     * a second prompt from opening.
     */
    private MessageScreen messageScreen;
    /**
     * Confirmation prompt opened from setHighlighted; onComplete treats a positive answer on it as
     * a request to install upgrades.
     */
    private MessageScreen confirmScreen;
    /**
     * Screen most recently passed to showScreen; it is not itself in screenStack until something
     * pushes it.
     */
    private Overlay currentScreen;
    /**
     * Cached answer to the connection prompt: 1 allows, 2 refuses, any other value means ask;
     * persisted through SessionStore.
     */
    private int syncCount;
    /**
     * ConnectionCallbacks waiting for the prompt's answer, held without duplicates and cleared
     * once answered.
     */
    private Vector loginCallbacks;
    /**
     * Path and MIME type delivered with results 9 and 23, read later by the upload screens; an
     * empty string means none was given.
     */
    private String pendingPath;
    private String pendingMimeType;
    /**
     * Argument for replayed actions 3 and 4, also exposed through getPendingPhone.
     */
    private String pendingPhone;
    /**
     * Work to replay once the session is ready: 0 is none, 1 to 8 select a branch in accepts for
     * event 4; a nonzero value at a homescreen stop event makes the app exit instead.
     */
    private int pendingAction;
    private static String FIND_FRIENDS_URL = "http://m.facebook.com/findfriends.php?view=search";
    /**
     * Set by setPendingFlag(true) and consumed the next time setHighlighted(false) runs with a
     * screen on display.
     */
    private boolean pendingConfirm;
    /**
     * True while upgrades are being installed; onResult ignores every result during that time.
     */
    private boolean loginInProgress;
    /**
     * Last value passed to setHighlighted; while true, handleBack postpones navigation by setting
     * deferredPop.
     */
    private boolean shown;
    /**
     * Navigation postponed by handleBack, replayed on result 7 or when setHighlighted(false)
     * arrives.
     */
    private boolean deferredPop;
    /**
     * Set once homescreen event 4 has been handled; before that, handleBack defers, and event 20
     * is only sent afterwards.
     */
    private boolean resumed;
    private Vector selectionListeners;
    /**
     * Network/navigation mode: 1 default login screen, 2 login or reconnect underway, 3 home tab
     * shown; getRetryDelay only special-cases 3.
     */
    private int networkState;
    /**
     * Makes reload show its error dialog only on the first call.
     */
    private boolean initialized;
    /**
     * Chooses LoginScreen over LoginScreen2 in showDefaultScreen until result 32 clears it.
     */
    private boolean firstRun;
    /**
     * Screens to return to, last element on top; every access locks the Vector itself.
     */
    private Vector screenStack;
    /**
     * Empty-stack behaviour of popScreen: 0 minimizes the app, any other value exits it; onStart
     * sets 1.
     */
    private int navMode;
    private static MainController instance;

    /**
     * Lazily builds the single controller; since the constructor casts and registers with
     * BaseMidlet.instance, that instance must exist before the first call.
     */
    public static MainController getInstance()
    {
        if(instance == null)
            instance = new MainController();
        return instance;
    }

    private MainController()
    {
        counterForm = null;
        uploadItem = null;
        messageScreen = null;
        confirmScreen = null;
        currentScreen = null;
        syncCount = 0;
        loginCallbacks = new Vector();
        pendingPath = "";
        pendingMimeType = "";
        pendingPhone = "";
        pendingAction = 0;
        pendingConfirm = false;
        loginInProgress = false;
        shown = false;
        deferredPop = false;
        resumed = false;
        selectionListeners = new Vector();
        networkState = 0;
        initialized = false;
        firstRun = true;
        screenStack = new Vector();
        navMode = 0;
        SessionHandler.init(this, new Callback());
        SessionHandler.getInstance().addRequestListener(this);
        if(ImageCache.instance == null)
            ImageCache.instance = new ImageCache(this);
        HomescreenConnection connection = HomescreenInvoker.getInstance();
        // Removing before adding keeps this controller registered only once on the homescreen
        // connection.
        connection.listeners.removeElement(this);
        connection.listeners.addElement(this);
        ((FbMIDlet)BaseMidlet.instance).addListener(this);
    }

    public final void addSelectionListener(SelectionListener2 listener)
    {
        // Removing first means a listener added twice is held once, moved to the end of the list.
        removeSelectionListener(listener);
        Vector vector = selectionListeners;
        synchronized(vector)
        {
            selectionListeners.addElement(listener);
        }
    }

    public final void removeSelectionListener(SelectionListener2 listener)
    {
        Vector vector = selectionListeners;
        synchronized(vector)
        {
            selectionListeners.removeElement(listener);
        }
    }

    /**
     * Listeners hear only real changes; the list stays locked while they run, so other threads
     * adding or removing listeners wait until notification ends.
     */
    private void setNetworkMode(int mode)
    {
        if(mode == networkState)
            return;
        networkState = mode;
        Vector vector = selectionListeners;
        synchronized(vector)
        {
            for(int i = 0; i < selectionListeners.size(); i++)
                ((SelectionListener2)selectionListeners.elementAt(i)).onSelect(mode);

        }
    }

    public final int getSelectedTab()
    {
        return networkState;
    }

    /**
     * Resets the game loop and title bar, then either shows the error dialog for a missing app
     * resource or submits this controller as a session request.
     */
    public final void onStart()
    {
        GameLoop.getInstance().reset();
        TitledScreen.getInstance().reset();
        TitledScreen.getInstance().show2();
        if(AppInfo.ratMissing)
        {
            // navMode 1 here means that when the dialog finishes and the empty stack is popped,
            // the app exits rather than minimizing.
            clearScreenStack();
            Vector vector = screenStack;
            synchronized(vector)
            {
                navMode = 1;
            }
            // A blank screen is put first when none is shown, so the dialog replaces an existing
            // screen rather than opening into nothing.
            if(currentScreen == null)
                showScreen(new BlankScreen(), false);
            showScreen(new DialogScreenHelper(Localization.getString(27), this), true);
            return;
        } else
        {
            SessionHandler.getInstance().submitRequest(this);
            return;
        }
    }

    public final void onResume()
    {
        if(!AppInfo.ratMissing)
            showDefaultScreen();
    }

    /**
     * Dispatches session and platform results by code; codes not listed fall through and do
     * nothing.
     */
    public final void onResult(int result, String params[])
    {
        if(loginInProgress)
            return;
        // Result 9 with three parameters brings the main screen up and opens the photo screen with
        // params[1] as path, or parks action 1 until the session connects.
        if(result == 9 && params.length == 3)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            GameLoop.getInstance().reset();
            pendingPath = params[1];
            pendingMimeType = params[2];
            if(SessionHandler.getInstance().isConnected())
                openChatScreen();
            else
                pendingAction = 1;
            return;
        }
        if(result == 23 && params.length == 3)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            GameLoop.getInstance().reset();
            pendingPath = params[1];
            pendingMimeType = params[2];
            if(SessionHandler.getInstance().isConnected())
                openInboxScreen();
            else
                pendingAction = 2;
            return;
        }
        if(result == 7)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            // A back request postponed while the screen was highlighted runs now that the main
            // screen is shown again.
            if(deferredPop)
            {
                deferredPop = false;
                handleBack(true, false, false);
                return;
            }
        } else
        if(result == 8)
        {
            // Reloads the persisted prompt answer; if one exists while the prompt is still open,
            // the prompt closes and the waiting callbacks get that answer.
            syncCount = SessionStore.getSyncCount();
            if(syncCount != 0 && messageScreen != null)
            {
                if(messageScreen != null)
                {
                    messageScreen.hide();
                    messageScreen = null;
                    notifyConnectionListeners();
                }
                return;
            }
        } else
        if(result == 19)
        {
            if(counterForm != null)
            {
                // A result that arrives before the home form has initialized is recorded so the
                // form can act on it once ready.
                if(!counterForm.initialized)
                    counterForm.pendingInit = true;
                return;
            }
        } else
        if(result == 21)
        {
            handleBack(true, true, false);
            return;
        }
        if(result == 24)
        {
            // Needs exactly two parameters and a non-empty URL in params[1]; otherwise the request
            // is ignored.
            if(params.length != 2 || params[1].equals(""))
                return;
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            openUrlPage(params[1], true);
            return;
        }
        if(result == 25)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            selectTab(0, true);
            return;
        }
        if(result == 26)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            // The inbox tab is marked for reload first, so that it refreshes when tab 5 is
            // selected now or by the replayed action 6.
            markTabDirty();
            if(SessionHandler.getInstance().isConnected())
                selectTab(5, true);
            else
                pendingAction = 6;
            return;
        }
        if(result == 27)
        {
            BaseMidlet.instance.showBlankScreen();
            BaseMidlet.instance.showMainScreen();
            if(SessionHandler.getInstance().isConnected())
                showNotifications(true);
            else
                pendingAction = 7;
            return;
        }
        if(result == 32)
        {
            // After this, showDefaultScreen always chooses LoginScreen2.
            firstRun = false;
            return;
        }
        if(result == 33)
            HomescreenInvoker.getInstance().sendEvent(0);
    }

    public final void login(String username, String password, boolean saveCredentials)
    {
        // Mode 2 is announced before storing anything, so selection listeners see the login
        // underway even if storage fails.
        setNetworkMode(2);
        try
        {
            SessionStore store = new SessionStore();
            store.initialize();
            try
            {
                store.setLastUpdateTimeValue(username);
                store.setCounter(password.length());
            }
            finally
            {
                store.closeStore();
            }
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(Exception e) { }
        // Saving credentials also registers the midlet for autostart before the session login
        // starts.
        if(saveCredentials)
            ((FbMIDlet)BaseMidlet.instance).registerAutostart();
        try
        {
            SessionHandler.getInstance().login(username, password, saveCredentials);
        }
        catch(ApiException ae)
        {
            showExitError();
        }
    }

    public final void onRefresh()
    {
        // Reconnects the existing session; an ApiException stops the homescreen app and shows the
        // exit error.
        setNetworkMode(2);
        try
        {
            ((FbMIDlet)BaseMidlet.instance).registerAutostart();
            SessionHandler.getInstance().connectSession();
        }
        catch(ApiException ae)
        {
            showExitError();
        }
    }

    /**
     * Handles homescreen events and always returns true: type 0 stops the homescreen, 4 finishes
     * startup and replays parked work, 6 shows the exit error, 7 resets the homescreen toggle.
     */
    public final boolean accepts(int eventType, int value)
    {
        if(eventType == 0)
        {
            // Any value but 6 stops the homescreen app; with parked work the midlet exits,
            // otherwise the default login screen returns.
            if(value != 6)
            {
                FbMIDlet.unregisterAutostart();
                AppController.stopApplication("Facebook Homescreen", AppInfo.vendor);
                if(pendingAction != 0)
                {
                    pendingAction = 0;
                    BaseMidlet.instance.exit();
                } else
                {
                    showDefaultScreen();
                }
            }
        } else
        if(eventType == 4)
        {
            resumed = true;
            String token = "";
            try
            {
                token = SessionHandler.getInstance().getUid();
            }
            catch(ApiException e) { }
            try
            {
                SessionStore store = new SessionStore();
                store.initialize();
                try
                {
                    String oldToken = store.getAccessToken();
                    store.setAccessToken(token);
                    if(oldToken != null && token != null)
                        oldToken.equals(token);
                }
                finally
                {
                    store.closeStore();
                }
            }
            catch(Exception e) { }
            FriendCache2.create(this, this);
            FriendCache2.getInstance().start();
            // Each branch clears pendingAction before acting, so a repeated event cannot replay
            // the same work twice; branches 3 to 8 first make the home form the base screen.
            if(pendingAction == 1)
            {
                pendingAction = 0;
                openChatScreen();
            } else
            if(pendingAction == 2)
            {
                pendingAction = 0;
                openInboxScreen();
            } else
            if(pendingAction == 3)
            {
                pendingAction = 0;
                ensureHomeTab();
                openUrlPage(pendingPhone, true);
            } else
            if(pendingAction == 4)
            {
                pendingAction = 0;
                ensureHomeTab();
                openPhoto(pendingPhone);
            } else
            if(pendingAction == 5)
            {
                pendingAction = 0;
                ensureHomeTab();
                // Confirmation dialog titled with string 8 followed by a question mark, carrying
                // string 8 as message 0.
                ButtonActionHandler dialog = new ConfirmActionHandler(this, (new StringBuffer()).append(Localization.getString(8)).append("?").toString(), Localization.getString(125), Localization.getString(107));
                dialog.addMessage(0, Localization.getString(8));
                dialog.startForward();
            } else
            if(pendingAction == 6)
            {
                pendingAction = 0;
                markTabDirty();
                ensureHomeTab();
                selectTab(5, true);
            } else
            if(pendingAction == 7)
            {
                pendingAction = 0;
                ensureHomeTab();
                showNotifications(true);
            } else
            if(pendingAction == 8)
            {
                pendingAction = 0;
                ensureHomeTab();
                // Two-choice dialog whose messages 1 and 2 are strings 7 and 10, starting in state
                // 0.
                ButtonActionHandler dialog = new OptionActionHandler(this, Localization.getString(87), Localization.getString(125), Localization.getString(107));
                dialog.addMessage(1, Localization.getString(7));
                dialog.addMessage(2, Localization.getString(10));
                dialog.setState(0);
                dialog.startForward();
            } else
            {
                // With nothing parked, startup checks for upgrades and then shows the home form.
                FacebookUpgradeChecker.getInstance().checkUpgrades(this);
                ensureHomeTab();
            }
            // The notification count is requested after every event-4 path, including the replay
            // branches.
            SessionHandler.getInstance().submitRequest(new FbGetNotificationCountRequest());
        } else
        if(eventType == 6)
            showExitError();
        else
        if(eventType == 7)
        {
            // Re-enables the toggler and switches it on after resetting the homescreen connection.
            HomescreenInvoker.getInstance().reset();
            HomescreenToggler.getInstance().enabled = true;
            HomescreenToggler.getInstance().toggle(true);
        }
        return true;
    }

    /**
     * Unregisters autostart and stops the homescreen app before the error dialog opens, so the app
     * no longer relaunches after this failure.
     */
    private void showExitError()
    {
        FbMIDlet.unregisterAutostart();
        AppController.stopApplication("Facebook Homescreen", AppInfo.vendor);
        showErrorDialog(Localization.getString(43));
    }

    public final void setRefreshing(boolean value)
    {
    }

    /**
     * Only the first call shows error 24; later calls do nothing because initialized stays true.
     */
    public final void reload()
    {
        if(!initialized)
        {
            initialized = true;
            showErrorDialog(Localization.getString(24));
        }
    }

    /**
     * Only true has an effect; the flag is cleared solely by setHighlighted.
     */
    public final void setPendingFlag(boolean value)
    {
        if(value)
            pendingConfirm = true;
    }

    public final boolean isLoginInProgress()
    {
        return loginInProgress;
    }

    /**
     * Switches the displayed screen without touching the stack; callers push or pop first. Showing
     * the screen already current does nothing.
     */
    private void showScreen(Overlay screen, boolean animate)
    {
        if(screen == currentScreen)
            return;
        Overlay prev = currentScreen;
        // An animated forward screen is drawn above the old one: current order 5 and new order 3
        // give the new screen order 15.
        if(animate && currentScreen != null && screen.getOrder() <= currentScreen.getOrder() && screen.forwardType != 0)
            screen.setOrder(currentScreen.getOrder() + 10);
        screen.cancelTransition();
        if(currentScreen != null)
        {
            currentScreen.cancelTransition();
            currentScreen.setFocused(false);
        }
        if(!screen.active)
            screen.initialize();
        // The old screen is hidden only if it is still active and the new one is not already
        // visible.
        if(currentScreen != null && ((Overlay) (currentScreen)).active && !screen.visible2)
        {
            int prevBackType = currentScreen.backType;
            if(animate && prevBackType != 0 && prevBackType != 1)
            {
                // hide the previous screen with a transition matching the new screen's direction
                int newBackType = screen.forwardType != 0 ? 1 : 0;
                currentScreen.backType = newBackType;
                currentScreen.hide();
                if(currentScreen.backType == newBackType)
                    currentScreen.backType = prevBackType;
            } else
            {
                currentScreen.hide();
            }
        }
        // Screens already active are resumed; fresh ones start their forward transition.
        if(screen.active)
            screen.resume();
        else
            screen.startForward();
        currentScreen = screen;
        // Replacing the prompt without completing it clears messageScreen, and showSearchDialog
        // then opens a new prompt on top, so the prompt cannot be dismissed by covering it.
        if(prev == messageScreen && messageScreen != null)
        {
            messageScreen = null;
            showSearchDialog();
        }
    }

    /**
     * Returns to the screen below the current one without refreshing it.
     */
    public final void refresh()
    {
        popScreen(false, false);
    }

    public final void onComplete(boolean success, MessageScreen screen)
    {
        // Prompt result: success caches 1 and failure 2, persisted and given to every waiting
        // callback; messageScreen is cleared first so the pop does not reopen the prompt.
        if(screen == messageScreen)
        {
            messageScreen = null;
            syncCount = success ? 1 : 2;
            SessionStore.setSyncCount(syncCount);
            notifyConnectionListeners();
            try
            {
                if(SessionStore.isStandbyTickerMode() && SessionHandler.getInstance().isConnected())
                    HomescreenInvoker.getInstance().sendEvent(3);
            }
            catch(Exception e) { }
            popScreen(false, false);
        } else
        if(screen == confirmScreen)
        {
            confirmScreen = null;
            if(success)
            {
                // Results are ignored while the install runs; a failed install clears the flag,
                // leaves the prompt and reports error 174.
                loginInProgress = true;
                try
                {
                    FacebookUpgradeChecker.getInstance().installUpgrades();
                }
                catch(Exception e)
                {
                    loginInProgress = false;
                    popScreen(false, false);
                    showErrorDialog(Localization.getString(174));
                }
            } else
            {
                popScreen(false, false);
            }
        }
    }

    public final void refreshCurrentScreen()
    {
        if(currentScreen != null)
            currentScreen.refresh();
    }

    public final boolean hasVisibleScreen()
    {
        if(currentScreen == null)
            return false;
        return currentScreen.isShown();
    }

    public final Overlay getTopScreen()
    {
        return currentScreen;
    }

    /**
     * Null is ignored, so callers may push currentScreen even before any screen was shown.
     */
    private void addToStack(Overlay screen)
    {
        if(screen == null)
        {
            return;
        } else
        {
            Vector vector = screenStack;
            synchronized(vector)
            {
                screenStack.addElement(screen);
            }
            return;
        }
    }

    /**
     * Pops the last stacked screen and shows it as a backward transition (forwardType 0); the
     * screen leaving is flagged to restart when shown again.
     */
    private void popScreen(boolean refresh, boolean adjustBackType)
    {
        Vector vector = screenStack;
        synchronized(vector)
        {
            if(screenStack.isEmpty())
            {
                // Nothing left to return to: mode 0 stops all game loops and minimizes, any other
                // mode exits the midlet.
                switch(navMode)
                {
                case 0:
                    GameLoop.getInstance();
                    GameLoop.stopAll();
                    BaseMidlet.instance.minimize();
                    break;

                default:
                    BaseMidlet.instance.exit();
                    break;
                }
                return;
            }
            if(currentScreen != null)
            {
                ((Overlay) (currentScreen)).pendingRestart = true;
                if(adjustBackType)
                    currentScreen.backType = 0;
            }
            Overlay screenInfo = (Overlay)screenStack.lastElement();
            screenStack.removeElementAt(screenStack.size() - 1);
            screenInfo.forwardType = 0;
            showScreen(screenInfo, false);
            if(refresh)
                refreshCurrentScreen();
        }
    }

    /**
     * Disposes stacked screens from top to bottom, then empties the stack; the current screen is
     * left alone.
     */
    private void clearScreenStack()
    {
        Vector vector = screenStack;
        synchronized(vector)
        {
            for(int i = screenStack.size() - 1; i >= 0; i--)
            {
                Overlay screenInfo = (Overlay)screenStack.elementAt(i);
                screenInfo.dispose();
            }

            screenStack.removeAllElements();
        }
    }

    /**
     * When the URL screen finishes it is forgotten, so the next openUrlPage builds a new one
     * instead of unwinding to it.
     */
    public final void onScreenFinished(Overlay screen, boolean result)
    {
        if(screen == uploadItem)
        {
            screen.pendingRestart = true;
            uploadItem = null;
        }
        popScreen(result, false);
    }

    /**
     * Decides whether a network connection may proceed: with a cached answer 1 or 2 the listener
     * is answered at once, otherwise it waits for the single shared prompt.
     */
    public final void onEvent(ConnectionCallback listener)
    {
        if(ConnectionPolicy.isPromptRequired())
        {
            if(syncCount == 1)
            {
                listener.onDecision(true);
                return;
            }
            if(syncCount == 2)
            {
                listener.onDecision(false);
                return;
            }
            Vector vector = loginCallbacks;
            synchronized(vector)
            {
                if(loginCallbacks.indexOf(listener) < 0)
                    loginCallbacks.addElement(listener);
            }
            showSearchDialog();
        } else
        {
            // When no prompt is needed, the cached answer is reset, so the question is asked again
            // if prompting later becomes required.
            syncCount = 0;
            listener.onDecision(true);
        }
    }

    /**
     * Each waiting callback is told true only when the cached answer is 1, then the list is
     * emptied; callbacks run while the list is locked.
     */
    private void notifyConnectionListeners()
    {
        Vector vector = loginCallbacks;
        synchronized(vector)
        {
            int count = loginCallbacks.size();
            for(int i = 0; i < count; i++)
                ((ConnectionCallback)loginCallbacks.elementAt(i)).onDecision(syncCount == 1);

            loginCallbacks.removeAllElements();
        }
    }

    /**
     * Returns false if the language is not accepted; otherwise rebuilds the home form and URL
     * screen in the new language and reselects their previous page indexes.
     */
    public final boolean requestLogin(String state)
    {
        if(!Localization.setLanguage(state))
            return false;
        if(counterForm != null)
        {
            int savedIndex = ((PagedScreen) (counterForm)).pager.getSelectedIndex();
            ((PagedScreen) (counterForm)).pager.clear(true);
            counterForm.initComponents(counterForm.pageTitle);
            ((PagedScreen) (counterForm)).pager.select(savedIndex, true, false);
        }
        if(uploadItem != null)
        {
            int savedIndex = ((PagedScreen) (uploadItem)).pager.getSelectedIndex();
            ((PagedScreen) (uploadItem)).pager.clear(true);
            uploadItem.buildMenu(uploadItem.label);
            ((PagedScreen) (uploadItem)).pager.select(savedIndex, true, false);
        }
        // The homescreen is told of the language change only in ticker mode with a live session.
        if(SessionStore.isStandbyTickerMode() && SessionHandler.getInstance().isConnected())
            HomescreenInvoker.getInstance().sendEvent(28);
        return true;
    }

    /**
     * Returns to login: mode 1, stack cleared, and LoginScreen only on first run with stored
     * credentials while LoginScreen2.isEmpty() is false.
     */
    private void showDefaultScreen()
    {
        setNetworkMode(1);
        clearScreenStack();
        Overlay screen;
        if(firstRun && SessionHandler.getInstance().hasCredentials() && !LoginScreen2.isEmpty())
            screen = new LoginScreen();
        else
            screen = new LoginScreen2();
        showScreen(screen, true);
    }

    /**
     * At most one prompt is open at a time; the current screen is pushed so completing the prompt
     * pops back to it.
     */
    private void showSearchDialog()
    {
        if(messageScreen != null)
            return;
        MessageMenuScreen.getInstance().dismiss();
        addToStack(currentScreen);
        messageScreen = new ScrollScreen(Localization.getString(86), this);
        showScreen(messageScreen, true);
    }

    /**
     * The current screen is not pushed here, so finishing this screen pops whatever was stacked
     * before.
     */
    private void openChatScreen()
    {
        PhotoUploadScreen2 screen = new PhotoUploadScreen2();
        if(pendingPath.length() > 0)
            screen.imagePath = pendingPath;
        showScreen(screen, true);
    }

    /**
     * The upload request is submitted only when both path and MIME type are known; the screen
     * opens either way.
     */
    public final void sendPhoto(String status)
    {
        LoadingScreen3 screen = new LoadingScreen3();
        if(pendingPath.length() > 0 && pendingMimeType.length() > 0)
        {
            String s = pendingPath;
            String s1 = pendingMimeType;
            String s2 = "";
            String s3 = status;
            screen.pendingScreen = new UploadPhotoRequest(screen, screen, s, s1, s2, s3);
            SessionHandler.getInstance().submitRequest(screen.pendingScreen);
        }
        showScreen(screen, true);
    }

    private void openInboxScreen()
    {
        PhotoUploadScreen screen = new PhotoUploadScreen();
        showScreen(screen, true);
        if(pendingPath.length() > 0)
            screen.videoSource = pendingPath;
    }

    /**
     * Like sendPhoto, but the video request also carries type and id, and the screen is shown
     * before the request is submitted.
     */
    public final void openComment(String type, String id)
    {
        ProgressScreen screen = new ProgressScreen();
        showScreen(screen, true);
        if(pendingPath.length() > 0 && pendingMimeType.length() > 0)
        {
            String s = pendingPath;
            String s1 = pendingMimeType;
            String s2 = type;
            String s3 = id;
            screen.pendingTask = new VideoUploadRequest(screen, screen, s, s1, s2, s3);
            SessionHandler.getInstance().submitRequest(screen.pendingTask);
        }
    }

    /**
     * Builds the home form once, using the session uid or an empty string if reading it fails,
     * then makes it the only screen by clearing the stack.
     */
    public final void ensureHomeTab()
    {
        if(counterForm == null)
        {
            String accessToken;
            try
            {
                accessToken = SessionHandler.getInstance().getUid();
            }
            catch(Exception e)
            {
                accessToken = "";
            }
            counterForm = new CounterForm(2, accessToken);
            counterForm.owner = this;
        }
        clearScreenStack();
        TitledScreen.getInstance().setLabels(Localization.getString(121), "", Localization.getString(106));
        showScreen(counterForm, false);
        setNetworkMode(3);
    }

    /**
     * Shows a page for the URL; asking for the URL already on top does nothing.
     */
    public final void openUrlPage(String url, boolean showInBrowser)
    {
        if(uploadItem != null && uploadItem == currentScreen && uploadItem.label.equals(url))
            return;
        if(uploadItem == null)
        {
            addToStack(currentScreen);
        } else
        {
            // An older URL screen is unwound to, or the stack is emptied, so that only the newest
            // URL screen exists; it is marked to restart.
            while(currentScreen != uploadItem && screenStack.size() > 0)
                popScreen(false, true);
            if(currentScreen != uploadItem)
                addToStack(currentScreen);
            ((Overlay) (uploadItem)).pendingRestart = true;
            uploadItem.backType = 0;
            uploadItem = null;
            // A replacement always opens as a backward transition, since forwardType is forced to
            // 0.
            showInBrowser = true;
        }
        uploadItem = new UploadMenuItem(url);
        uploadItem.owner = this;
        if(showInBrowser)
            ((Overlay) (uploadItem)).forwardType = 0;
        showScreen(uploadItem, true);
    }

    /**
     * The thread screen reports back to this controller and, because the current screen was
     * pushed, finishing it returns there.
     */
    public final void openSelection(FeedThread event)
    {
        if(event != null)
        {
            addToStack(currentScreen);
            FeedScreen screen = new FeedScreen();
            screen.listener = this;
            screen.openThread(event, SessionHandler.getInstance().getServerTime());
            showScreen(screen, true);
        }
    }

    public final void showNetworkError()
    {
        showErrorDialog(Localization.getString(22));
    }

    public final void openChoices(String ids[], String types[])
    {
        if(ids != null && ids.length > 0)
        {
            addToStack(currentScreen);
            ChatHistoryScreen screen = new ChatHistoryScreen(ids, types);
            screen.listener = this;
            showScreen(screen, true);
        }
    }

    public final void openList(WebResource webResource, Vector items)
    {
        if(webResource != null)
        {
            addToStack(currentScreen);
            ChatHistoryScreen screen = new ChatHistoryScreen(14, webResource, items);
            screen.listener = this;
            showScreen(screen, true);
        }
    }

    /**
     * Selection always happens on the home form, which ensureHomeTab shows first and creates if
     * needed.
     */
    public final void selectTab(int targetIndex, boolean animate)
    {
        ensureHomeTab();
        if(counterForm != null)
            ((PagedScreen) (counterForm)).pager.select(targetIndex, animate, false);
    }

    public final void showHomeTab(boolean requestFocus)
    {
        ensureHomeTab();
        if(counterForm != null)
        {
            // put the home page back in slot 3 if notifications replaced it
            if(counterForm.notificationsShown)
            {
                // Home page goes back into pager slot 3 with an order above every page, so it
                // draws on top.
                counterForm.homePage.setOrder(counterForm.pageCount + 1);
                ((PagedScreen) (counterForm)).pager.setPage(3, counterForm.homePage);
                counterForm.notificationsShown = false;
            }
            ((PagedScreen) (counterForm)).pager.select(3, true, false);
        }
    }

    public final void showNotifications(boolean requestFocus)
    {
        ensureHomeTab();
        if(counterForm != null)
        {
            // swap the notifications page into slot 3
            if(!counterForm.notificationsShown)
            {
                // Notifications page replaces the home page in slot 3; showHomeTab swaps them
                // back.
                counterForm.notificationsPage.setOrder(counterForm.pageCount + 1);
                ((PagedScreen) (counterForm)).pager.setPage(3, counterForm.notificationsPage);
                counterForm.notificationsShown = true;
            }
            ((PagedScreen) (counterForm)).pager.select(3, true, false);
        }
    }

    /**
     * Error dialogs stack above the current screen, so dismissing one returns to it.
     */
    private void showErrorDialog(String message)
    {
        addToStack(currentScreen);
        showScreen(new DialogScreenHelper(message, this), true);
    }

    public final void openPost(String title, String content)
    {
        if(title != null && content != null)
        {
            addToStack(currentScreen);
            FeedScreen2 screen = new FeedScreen2();
            screen.listener = this;
            // Server time is captured when the screen opens and stored as its sinceTime.
            long timestamp = SessionHandler.getInstance().getServerTime();
            String s = content;
            String s1 = title;
            screen.sinceTime = timestamp;
            ((FeedScreen2) (screen)).viewerId = s1;
            ((FeedScreen2) (screen)).targetId = s;
            screen.setTitle(Localization.getString(185));
            screen.setActive(screen.body);
            showScreen(screen, true);
        }
    }

    public final void openEditor(MessageThreadPreviewItem thread)
    {
        if(thread != null)
        {
            addToStack(currentScreen);
            MessageThreadScreen screen = new MessageThreadScreen(thread, SessionHandler.getInstance().getServerTime());
            screen.listener = this;
            showScreen(screen, true);
        }
    }

    public final void openPhoto(String title)
    {
        if(title != null)
        {
            addToStack(currentScreen);
            EditFormScreen screen = new EditFormScreen(title);
            screen.listener = this;
            showScreen(screen, true);
        }
    }

    public final void openProfile(String url)
    {
        addToStack(currentScreen);
        FeedForm screen = new FeedForm(url);
        screen.listener = this;
        showScreen(screen, true);
    }

    /**
     * The home form must exist; this re-enables its back button and steps its history back.
     */
    public final boolean popPrimary()
    {
        counterForm.getTitleBar().setBackEnabled(true);
        ((StackedScreen) (counterForm)).history.goBack(false);
        return true;
    }

    /**
     * The URL screen must exist; returns false when its history cannot go back, and disables back
     * when returning to the main screen.
     */
    public final boolean tryPopSecondary(boolean goToMainScreen)
    {
        if(!((StackedScreen) (uploadItem)).history.canGoBack())
            return false;
        uploadItem.getTitleBar().setBackEnabled(!goToMainScreen);
        ((StackedScreen) (uploadItem)).history.goBack(goToMainScreen);
        return true;
    }

    /**
     * Opens a history screen only when goBack is true; the back button is enabled exactly when it
     * is false.
     */
    public final boolean popHistory(boolean goBack)
    {
        if(goBack)
            (new HistoryScreen()).startForward();
        counterForm.getTitleBar().setBackEnabled(!goBack);
        return true;
    }

    /**
     * True if either the home form or the URL screen has a pending history step; the home form
     * must exist.
     */
    public final boolean hasPendingScreen()
    {
        return ((StackedScreen) (counterForm)).history.hasPending() || uploadItem != null && ((StackedScreen) (uploadItem)).history.hasPending();
    }

    /**
     * An open detail on the home form is closed by jumping to tab 5 without animation.
     */
    public final boolean closeTopScreen()
    {
        if(counterForm != null && counterForm.hasOpenDetail())
        {
            ((PagedScreen) (counterForm)).pager.select(5, false, false);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Navigation is postponed while the screen is highlighted or before startup has finished;
     * otherwise it requests a fresh notification count.
     */
    public final void handleBack(boolean isNavigating, boolean clearProfile, boolean exitResumed)
    {
        if(clearProfile && counterForm != null)
            counterForm.profileTab.needsReload = true;
        if(exitResumed && resumed)
            HomescreenInvoker.getInstance().sendEvent(20);
        if(isNavigating)
            if(shown || !resumed)
            {
                deferredPop = true;
            } else
            {
                deferredPop = false;
                SessionHandler.getInstance().submitRequest(new FbGetNotificationCountRequest());
            }
    }

    public final void updateBadge(int count)
    {
        if(counterForm != null)
            counterForm.setBadgeCount(count);
    }

    public final void markTabDirty()
    {
        if(counterForm != null)
            counterForm.inboxTab.needsReload = true;
    }

    /**
     * Delay before the next retry in milliseconds; only mode 3 varies it. Example: loop running,
     * session idle, paused with frame time 1000 gives 2500-1000+500 = 2000; frame time 2500 or
     * more gives 0.
     */
    public final long getRetryDelay()
    {
        switch(networkState)
        {
        case 3:
            // In home mode a stopped loop allows an immediate retry.
            if(!GameLoop.getInstance().isRunning())
                return 0L;
            if(SessionHandler.getInstance().isBusy())
                return 2500L;
            if(GameLoop.getInstance().isPaused())
            {
                long frameTime = 2500L - GameLoop.getInstance().getFrameTime();
                if(frameTime <= 0L)
                    return 0L;
                else
                    return frameTime + 500L;
            } else
            {
                return 2500L;
            }

        default:
            return 2500L;
        }
    }

    /**
     * Shows the blank screen without pushing, so a later pop skips back past it.
     */
    public final void requestTick()
    {
        showScreen(new BlankScreen2(1), true);
    }

    /**
     * Always returns false; losing highlight replays a postponed back request and shows the
     * pending confirmation prompt above the current screen.
     */
    public final boolean setHighlighted(boolean highlighted)
    {
        shown = highlighted;
        if(!shown)
        {
            if(deferredPop)
            {
                deferredPop = false;
                handleBack(true, false, false);
            }
            if(pendingConfirm && currentScreen != null)
            {
                pendingConfirm = false;
                addToStack(currentScreen);
                confirmScreen = new MessageScreen(Localization.getString(175), this);
                showScreen(confirmScreen, true);
            }
        }
        return false;
    }

    /**
     * Static accessor letting callers outside this class read the parked phone argument.
     */
    static String getPendingPhone(MainController instance)
    {
        return instance.pendingPhone;
    }

    /**
     * Wraps the find-friends address in a session deep link and asks the platform to open it; both
     * API and connection failures are ignored.
     */
    static void openFindFriendsUrl(MainController instance)
    {
        try
        {
            String url = SessionHandler.getInstance().createDeepLink(FIND_FRIENDS_URL);
            ((MIDlet)BaseMidlet.instance).platformRequest(url);
        }
        catch(ApiException ae) { }
        catch(ConnectionNotFoundException e) { }
    }
}
