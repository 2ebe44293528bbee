/*
 * Keeps one process-wide session: init creates the single instance and restores saved credentials
 * from Settings, and getInstance hands it out. Login and connect move an integer state through the
 * values named by stateName. They queue a LoginRequest or SingleContactLoader on the shared
 * TaskQueue, and onComplete and onError react to the results by storing credentials, loading the
 * user profile and advancing to connected. State listeners are told of each change and are dropped
 * when they return false, while session listeners are refreshed when the current user changes.
 * Separate lock objects guard the state and credentials, each listener list, and Settings access.
 */
package unnamed;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Api implements TaskListener {

    /**
     * Set once by init; getInstance throws until then.
     */
    private static Api instance = null;
    /**
     * Server clock in seconds from the last completed response. syncTimestamp is the local second
     * at which it was recorded, so the current server time is estimated as serverTime plus the
     * seconds elapsed since then.
     */
    private long serverTime;
    private long syncTimestamp;
    /**
     * Session state code, using the values named by stateName; most accessors read it under
     * stateLock.
     */
    private int state;
    /**
     * Saved through Settings as the retry count and filled from the login response's expires
     * value.
     */
    private int flags;
    private String userName;
    private String password;
    private boolean rememberMe;
    private String secret;
    private String sessionKey;
    private String userId;
    /**
     * Set by logout while a request is in flight; onComplete then finishes the logout instead of
     * handling the result.
     */
    private boolean disconnectPending;
    private Vector stateListeners;
    private Vector sessionListeners;
    private Vector eventListeners;
    private User sessionInfo;
    private boolean profileLoaded;
    /**
     * The login or profile request currently driving the session. logout cancels it, and onError
     * and several onComplete branches clear it.
     */
    private Response pendingRequest;
    /**
     * stateLock guards state and credentials, listenerLock the state listeners, userLock the
     * session listeners and user, storeLock Settings access, and eventLock the event listeners.
     */
    private Object stateLock;
    private Object listenerLock;
    private Object userLock;
    private Object storeLock;
    private Object eventLock;
    private TaskQueue requestQueue;
    private RecordCache2 cache;
    /**
     * Makes the one-time listener pass in updateSessionInfo run only for the first non-null user.
     */
    private boolean stateListenersNotified;

    public static Api getInstance() {
        if (instance == null) {
            throw new RuntimeException("Session Handler not created!");
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls, together with their handler and
     * context, are ignored.
     */
    public static void init(ResultHandler resultHandler, SessionContext sessionContext) {
        if (instance == null) {
            instance = new Api(resultHandler, sessionContext);
        }
    }

    private Api(ResultHandler resultHandler, SessionContext sessionContext) {
        serverTime = -1L;
        syncTimestamp = -1L;
        state = 0;
        flags = 0;
        userName = "";
        password = "";
        rememberMe = false;
        secret = "";
        sessionKey = "";
        userId = "";
        disconnectPending = false;
        stateListeners = new Vector();
        sessionListeners = new Vector();
        eventListeners = new Vector();
        profileLoaded = false;
        pendingRequest = null;
        stateLock = new Object();
        listenerLock = new Object();
        userLock = new Object();
        storeLock = new Object();
        eventLock = new Object();
        requestQueue = null;
        cache = null;
        stateListenersNotified = false;
        requestQueue = new TaskQueue(resultHandler);
        synchronized (stateLock) {
            userId = "";
            secret = "";
            sessionKey = "";
            flags = 0;
        }
        GameEngine.getInstance();
        String avatarUrl;
        // Restores the saved session, which hasCredentials and connect depend on.
        synchronized (storeLock) {
            userId = Settings.getInstance().getUserId();
            sessionKey = Settings.getInstance().getSessionKey();
            secret = Settings.getInstance().getSecret();
            flags = Settings.getInstance().getRetryCount();
            avatarUrl = Settings.getInstance().getAvatarUrl();
        }
        // persistSession stores SubscriberNumber.number as this marker whenever a secret is saved,
        // so any mismatch with the current number wipes the restored credentials.
        if (!avatarUrl.equals(SubscriberNumber.number)) {
            clearSession();
        }
    }

    public void enqueue(Response response) {
        requestQueue.enqueue(response);
    }

    public boolean cancel(Response response) {
        return requestQueue.cancel(response);
    }

    /**
     * Duplicates are skipped; the queue's listener vector is edited directly, without a lock.
     */
    public void addRequestListener(ScreenCallback screenCallback) {
        if (!requestQueue.listeners.contains(screenCallback)) {
            requestQueue.listeners.addElement(screenCallback);
        }
    }

    public void removeRequestListener(ScreenCallback screenCallback) {
        requestQueue.listeners.removeElement(screenCallback);
    }

    /**
     * True only when all three saved values are non-empty, which connect needs in order to resume
     * without logging in.
     */
    public boolean hasCredentials() {
        return secret.length() > 0 && sessionKey.length() > 0 && userId.length() > 0;
    }

    /**
     * Removing first keeps each listener in the list once and moves a re-added one to the end.
     */
    public void addStateListener(HitTester hitTester) {
        synchronized (listenerLock) {
            removeStateListener(hitTester);
            stateListeners.addElement(hitTester);
        }
    }

    public void removeStateListener(HitTester hitTester) {
        synchronized (listenerLock) {
            stateListeners.removeElement(hitTester);
        }
    }

    public void addSessionListener(Refreshable2 refreshable) {
        synchronized (userLock) {
            removeSessionListener(refreshable);
            sessionListeners.addElement(refreshable);
        }
    }

    public void removeSessionListener(Refreshable2 refreshable) {
        synchronized (userLock) {
            sessionListeners.removeElement(refreshable);
        }
    }

    /**
     * Ignores null. For the first non-null user, each state listener is asked contains(7, 7),
     * where 7 is the succeeded state, and is dropped if it returns false. The user then replaces
     * sessionInfo only when none is set or isSameAs reports a difference, and each session
     * listener is refreshed.
     */
    public void updateSessionInfo(User user) {
        if (!stateListenersNotified) {
            synchronized (listenerLock) {
                if (user != null) {
                    stateListenersNotified = true;
                    int i = 0;
                    while (i < stateListeners.size()) {
                        if (!((HitTester) stateListeners.elementAt(i)).contains(7, 7)) {
                            stateListeners.removeElementAt(i);
                            // Stepping back one index keeps the element that shifted down from
                            // being skipped.
                            --i;
                        }
                        ++i;
                    }
                }
            }
        }
        synchronized (userLock) {
            if (user != null && (sessionInfo == null || !user.isSameAs(sessionInfo))) {
                sessionInfo = user;
                for (int j = 0; j < sessionListeners.size(); ++j) {
                    ((Refreshable2) sessionListeners.elementAt(j)).refresh();
                }
            }
        }
    }

    /**
     * Re-adding moves the listener to the end instead of duplicating it.
     */
    public void addEventListener(IdValueListener listener) {
        synchronized (eventLock) {
            eventListeners.removeElement(listener);
            eventListeners.addElement(listener);
        }
    }

    /**
     * Each listener receives the id and value in registration order while eventLock is held.
     */
    public void fireEvent(int eventId, long value) {
        synchronized (eventLock) {
            for (int i = 0; i < eventListeners.size(); ++i) {
                ((IdValueListener) eventListeners.elementAt(i)).onIdValue(eventId, value);
            }
        }
    }

    public boolean isConnected() {
        synchronized (stateLock) {
            return state == 4;
        }
    }

    private void setState(int state) {
        // Setting the current state again returns here, so listeners never see a repeated
        // transition. This check runs before stateLock is taken.
        if (this.state == state) {
            return;
        }
        int oldState;
        synchronized (stateLock) {
            // Dropping to state 0 wipes the credentials, user and flags both in memory and in
            // Settings, through persistSession.
            if (state == 0) {
                flags = 0;
                password = "";
                secret = "";
                sessionKey = "";
                rememberMe = false;
                userId = "";
                sessionInfo = null;
                profileLoaded = false;
                userName = "";
                disconnectPending = false;
                persistSession();
            }
            oldState = this.state;
            this.state = state;
        }
        synchronized (listenerLock) {
            for (int i = 0; i < stateListeners.size(); ++i) {
                // Each listener gets the new and old states. A listener that returns false is
                // removed, so it stays registered only while it keeps returning true.
                if (!((HitTester) stateListeners.elementAt(i)).contains(this.state, oldState)) {
                    stateListeners.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Allowed only from not connected (0) or error (6). Moves to authenticating (1), wipes the
     * saved credentials, then queues a LoginRequest whose success in onComplete continues to the
     * profile load.
     */
    public void login(String userName, String password, boolean rememberMe) throws RequestException {
        if (state != 0 && state != 6) {
            throw new RequestException(new StringBuffer().append("Required state for action was ").append("FB_SESSION_NOT_CONNECTED").append(" but it was ").append(stateName(state)).toString());
        }
        setState(1);
        clearSession();
        synchronized (stateLock) {
            this.userName = userName;
            this.password = password;
            this.rememberMe = rememberMe;
            pendingRequest = new LoginRequest(this.userName, this.password, this);
        }
        requestQueue.enqueue(pendingRequest);
    }

    /**
     * Returns false without changing state when the saved credentials are incomplete. From state 0
     * it jumps straight to connected (4) with a provisional user built from the saved uid and the
     * saved name, then queues a SingleContactLoader to fetch the real profile. Any other state
     * throws.
     */
    public boolean connect() throws RequestException {
        if (!hasCredentials()) {
            return false;
        }
        if (state == 0) {
            Hashtable hashtable = new Hashtable();
            hashtable.put("uid", userId);
            hashtable.put("name", loadStoredSecret());
            sessionInfo = new User(hashtable, null);
            setState(4);
            synchronized (stateLock) {
                pendingRequest = new SingleContactLoader(this);
            }
            requestQueue.enqueue(pendingRequest);
            return true;
        }
        throw new RequestException(new StringBuffer().append("Required state for action was ").append("FB_SESSION_NOT_CONNECTED").append(" but it was ").append(stateName(state)).toString());
    }

    /**
     * With a request in flight, the state is left as it is and onComplete does the reset once it
     * sees disconnectPending; otherwise the session resets to 0 at once.
     */
    public void logout() {
        synchronized (stateLock) {
            if (pendingRequest != null) {
                disconnectPending = true;
                requestQueue.cancel(pendingRequest);
            } else {
                setState(0);
            }
        }
    }

    // MD5 over the sorted "key=value" pairs followed by the secret
    public synchronized String generateSignature(Hashtable params, String secret) {
        String retval = new String("");
        // An empty table gives an empty signature rather than a hash of the secret alone.
        if (params.size() == 0) {
            return retval;
        }
        StringList sortedStrings = new StringList();
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = (String) params.get(key);
            sortedStrings.add(new StringBuffer().append(key).append("=").append(value).toString());
        }
        // Sorting makes the result independent of Hashtable order: {b=2, a=1} with secret s hashes
        // the string a=1b=2s.
        sortedStrings.sort();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < sortedStrings.items.size(); ++i) {
            stringBuffer.append(sortedStrings.get(i));
        }
        stringBuffer.append(secret);
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e2) {
            return retval;
        }
        // getBytes uses the platform default charset.
        byte[] input = stringBuffer.toString().getBytes();
        messageDigest.update(input, 0, input.length);
        // The output buffer is sized to the input text length. digest returns the number of bytes
        // written, which is 16 for MD5, and an exception leaves hexResult at 0, so the empty
        // string is returned.
        byte[] hexstring = new byte[stringBuffer.length()];
        int hexResult = 0;
        try {
            hexResult = messageDigest.digest(hexstring, 0, hexstring.length);
        } catch (DigestException ex) {
        }
        if (hexResult > 0) {
            retval = TextCodec.toHex(hexstring, 0, hexResult);
        }
        return retval;
    }

    /**
     * Needs at least authenticated (3), because getUserId throws otherwise. Signs api_key, t, uid
     * and url before sig is added, then joins them into the auth URL with only the redirect
     * URL-encoded.
     */
    public synchronized String buildLoginUrl(String redirect) throws RequestException {
        new String("");
        Hashtable params = new Hashtable();
        params.put("api_key", "YOUR_API_KEY");
        String retval;
        long time;
        // With serverTime 1000 recorded at local second 500 and now 530, t is 1030. Before any
        // response both fields are -1, so t equals the current local second.
        time = System.currentTimeMillis() / 1000L - syncTimestamp;
        params.put("t", String.valueOf(serverTime + time));
        params.put("uid", getUserId());
        params.put("url", redirect);
        params.put("sig", generateSignature(params, "YOUR_API_SECRET"));
        retval = new StringBuffer().append("http://m.facebook.com/auth.php?api_key=").append(params.get("api_key").toString()).append("&t=").append(params.get("t").toString()).append("&uid=").append(params.get("uid").toString()).append("&url=").append(TextCodec.urlEncode(params.get("url").toString())).append("&sig=").append(params.get("sig").toString()).toString();
        return retval;
    }

    /**
     * Clears the credentials in memory and in Settings but leaves state, user name and listeners
     * untouched.
     */
    private void clearSession() {
        userId = "";
        secret = "";
        sessionKey = "";
        flags = 0;
        persistSession();
    }

    /**
     * The marker written here is SubscriberNumber.number when a secret is saved and empty
     * otherwise; the constructor checks it on the next start.
     */
    public void persistSession() {
        GameEngine.getInstance();
        synchronized (storeLock) {
            Settings.getInstance().setUserId(userId);
            Settings.getInstance().setSessionKey(sessionKey);
            Settings.getInstance().setSecret(secret);
            Settings.getInstance().setRetryCount(flags);
            String empty = "";
            if (secret.length() > 0) {
                empty = SubscriberNumber.number;
            }
            Settings.getInstance().setAvatarUrl(empty);
        }
    }

    /**
     * Reads the name saved by a profile load from the email setting; an exception or null gives an
     * empty string.
     */
    private String loadStoredSecret() {
        String username = null;
        synchronized (storeLock) {
            try {
                username = Settings.getInstance().getEmail();
            } catch (Exception ex) {
            }
        }
        if (username == null) {
            username = "";
        }
        return username;
    }

    /**
     * Before connected, a failure sends the session back to 0 and wipes the credentials; once
     * connected, the session is kept.
     */
    public void onError(Response failedResponse) {
        synchronized (stateLock) {
            pendingRequest = null;
        }
        if (!isConnected()) {
            setState(0);
        }
    }

    public void onComplete(Response response) {
        synchronized (stateLock) {
            // Every completion refreshes the server clock that buildLoginUrl uses.
            serverTime = response.getElapsed();
            syncTimestamp = System.currentTimeMillis() / 1000L;
            if (!disconnectPending) {
                // This code drops the pending request and resets the session only if it is not yet
                // connected.
                if (RecordEntry.isErrorCode2004(response.getCount())) {
                    pendingRequest = null;
                    if (state < 4) {
                        setState(0);
                    }
                } else if (response.getCount() == 0 && response instanceof LoginRequest) {
                    LoginRequest req = (LoginRequest) response;
                    userId = req.userId;
                    sessionKey = req.sessionKey;
                    secret = req.secret;
                    flags = req.expires;
                    if (rememberMe) {
                        persistSession();
                    }
                    pendingRequest = new SingleContactLoader(this);
                    setState(3);
                    requestQueue.enqueue(pendingRequest);
                } else if (response.getCount() == 0 && response instanceof SingleContactLoader) {
                    SingleContactLoader req2 = (SingleContactLoader) response;
                    GameEngine.getInstance();
                    // The profile is applied once per session, since only a reset to 0 clears
                    // profileLoaded. The direct assignment after updateSessionInfo installs the
                    // loaded user even when isSameAs judged it equal to the provisional one from
                    // connect.
                    if (!profileLoaded) {
                        updateSessionInfo(req2.contact);
                        sessionInfo = req2.contact;
                        profileLoaded = true;
                        String username = sessionInfo.getName(true);
                        synchronized (storeLock) {
                            try {
                                // Saving the display name lets connect build its provisional user
                                // on a later start.
                                Settings.getInstance().setEmail(username);
                            } catch (Exception ex) {
                            }
                        }
                        // After connect the state is already 4, so setState returns at once.
                        setState(4);
                    }
                } else if (response instanceof PublishRequest) {
                    if (response.getCount() == 0) {
                        try {
                            Settings.getInstance().enableVibrate();
                        } catch (Exception ex2) {
                        }
                    }
                } else if (response.getCount() == 0 && response instanceof UserStatusLoader) {
                    // Looks up the current user's status by uid. If it differs from the stored
                    // one, the status is merged in and the session listeners are refreshed;
                    // pendingRequest is kept.
                    UserStatusLoader req3 = (UserStatusLoader) response;
                    Hashtable statusIndex = req3.getResults();
                    StatusUpdate item = (StatusUpdate) statusIndex.get(sessionInfo.getUid());
                    if (item != null && (sessionInfo.source == null || !sessionInfo.source.isSameAs(item))) {
                        sessionInfo = ResponseBuilder.getInstance().mergeWithUid(sessionInfo, item);
                        for (int j = 0; j < sessionListeners.size(); ++j) {
                            ((Refreshable2) sessionListeners.elementAt(j)).refresh();
                        }
                    }
                } else {
                    // Any other result, including a failed login or profile load, drops the
                    // pending request and moves a session that is not yet connected to the error
                    // state 6.
                    pendingRequest = null;
                    if (state < 4) {
                        setState(6);
                    }
                }
            } else {
                // A logout came while this request was pending, so the session now resets to 0.
                pendingRequest = null;
                setState(0);
            }
        }
    }

    /**
     * Needs at least authenticated (3); otherwise throws with the current state's name.
     */
    public String getUserId() throws RequestException {
        synchronized (stateLock) {
            if (state >= 3) {
                return userId;
            }
            throw new RequestException(new StringBuffer().append("Required state for action was atleast ").append("FB_SESSION_AUTHENTICATED").append(" but it was ").append(stateName(state)).toString());
        }
    }

    /**
     * Needs at least connected (4).
     */
    public User getCurrentUser() throws RequestException {
        synchronized (stateLock) {
            if (state >= 4) {
                return sessionInfo;
            }
            throw new RequestException(new StringBuffer().append("Required state for action was atleast ").append("FB_SESSION_CONNECTED").append(" but it was ").append(stateName(state)).toString());
        }
    }

    public synchronized String getSessionSecret() throws RequestException {
        synchronized (stateLock) {
            if (state >= 3) {
                return secret;
            }
            throw new RequestException(new StringBuffer().append("Required state for action was atleast ").append("FB_SESSION_AUTHENTICATED").append(" but it was ").append(stateName(state)).toString());
        }
    }

    public synchronized String getSessionKey() throws RequestException {
        synchronized (stateLock) {
            if (state >= 3) {
                return sessionKey;
            }
            throw new RequestException(new StringBuffer().append("Required state for action was atleast ").append("FB_SESSION_AUTHENTICATED").append(" but it was ").append(stateName(state)).toString());
        }
    }

    /**
     * Code 2 and any unknown value fall through to the default text.
     */
    private static String stateName(int state) {
        switch (state) {
            case 0: {
                return "FB_SESSION_NOT_CONNECTED";
            }
            case 6: {
                return "FB_SESSION_ERROR_NOT_CONNECTED";
            }
            case 7: {
                return "FB_SESSION_SUCCEDED";
            }
            case 5: {
                return "FB_SESSION_DISCONNECTING";
            }
            case 3: {
                return "FB_SESSION_AUTHENTICATED";
            }
            case 4: {
                return "FB_SESSION_CONNECTED";
            }
            case 1: {
                return "FB_SESSION_AUTHENTICATING";
            }
            default: {
                return "State value not recognized";
            }
        }
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Also stamps the local second, so later estimates count from now.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        syncTimestamp = System.currentTimeMillis() / 1000L;
    }

    public RecordCache2 getCache() {
        // Created lazily on first use, without locking.
        if (cache == null) {
            cache = new RecordCache2();
        }
        return cache;
    }

    public boolean isBusy() {
        // False before the queue exists or while its active flag is clear.
        return requestQueue != null && requestQueue.active;
    }
}
