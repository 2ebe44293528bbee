package unnamed;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Single session state machine. State changes go through setState, and one request at a time is
 * tracked in currentRequest. Credentials are guarded by stateLock and record store access by
 * storeLock.
 */
public final class SessionHandler implements CallbackListener {
	/**
	 * Time offset from system returned as a long
	 */
	private long serverTime = -1;
	/**
	 * When serverTime was last updated in system time
	 */
	private long lastUpdate = -1;
	/** 
	 * The current state of CONNECTION et al
	 */
	private int state = 0;
	/**
	 * Timestamp at which secret and sessionKey expire
	 */
	private int expiry = 0;
	/**
	 * The email of an user currently being logged in.
	 */
	private String loginEmail = "";
	/**
	 * The assumed password of an user currently being logged in.
	 */
	private String loginPassword = "";
	/**
	 * If the logged in user shall be remembered.
	 */
	private boolean rememberLogin = false;
	private String sessionKey = "";
	/**
	 * A secret used in an app request.
	 */
	private String secret = "";
	/**
	 * A uid used in an app request and deeplink.
	 */
	private String uid = "";
	private boolean closing = false;
	private Vector stateListeners = new Vector();
	private Vector userListeners = new Vector();
	private Vector eventListeners = new Vector();
	private FriendItem currentUser;
	private boolean userFetched = false;
	private TimedController currentRequest = null;
	private Object stateLock = new Object();
	private Object stateListenersLock = new Object();
	private Object userListenersLock = new Object();
	private Object storeLock = new Object();
	private Object eventLock = new Object();
	private RequestQueue requestManager = null;
	private FriendCache cache = null;
	private boolean listenersNotified = false;
	private static SessionHandler instance = null;

	public static SessionHandler getInstance() {
		if (instance == null) {
			throw new RuntimeException("Session Handler not created!");
		}
		return instance;
	}

	/**
	 * Only the first call creates the handler, and later calls are ignored, arguments included.
	 * getInstance throws until this has run.
	 */
	public static void init(ItemListener itemListener, Callback loadingScreen) {
		if (instance == null) {
			instance = new SessionHandler(itemListener, loadingScreen);
		}
	}

	private SessionHandler(ItemListener itemListener, Callback loadingScreen) {
		requestManager = new RequestQueue(itemListener);

		// Clear the credentials
		synchronized (stateLock) {
			uid = "";
			sessionKey = "";
			secret = "";
			expiry = 0;
		}

		// Load the stored credentials
		String loggedInUid = "";
		synchronized (storeLock) {
			// The store slots are used crosswise. uid sits in the session-key slot, sessionKey in
			// the username slot, secret in the locale slot and expiry in the refresh count.
			// saveSession writes the same mapping, so both must change together.
			try {
				// Open record store
				SessionStore store;
				(store = new SessionStore()).initialize();

				try {
					// Get the info
					uid = store.getSessionKey();
					sessionKey = store.getUsername();
					secret = store.getLocale();
					expiry = store.getRefreshCount();
					// And the marker written along with a stored session
					loggedInUid = store.getUserId();
				}
				finally {
					// Close the store
					store.closeStore();
				}
			}
			catch (RecordStoreFullException e) {
				Logger2.error("Record store is full! " + e.toString());
			}
			catch (RecordStoreNotFoundException e) {
				Logger2.error("Record store could not be found! " + e.toString());
			}
			catch (RecordStoreException e) {
				Logger2.error("Record store generated an exception! " + e.toString());
			}
		}

		// Reset the session if the stored marker does not match
		if (!loggedInUid.equals(Constants.STORE_MARKER)) {
			// A store without the marker is wiped and saved empty. saveSession writes the marker
			// only beside a non-empty sessionKey.
			clearSession();
		}
	}

	public final void submitRequest(TimedController request) {
		this.requestManager.enqueue(request);
	}

	public final boolean isRequestQueued(TimedController request) {
		// Removes the request from the queue and returns what removeRequest reports.
		return this.requestManager.removeRequest(request);
	}

	public final void addRequestListener(StateListener2 listener) {
		// Duplicates are ignored, and an existing listener keeps its place.
		if (!this.requestManager.requestListeners.contains(listener)) {
			this.requestManager.requestListeners.addElement(listener);
		}
	}

	public final void removeRequestListener(StateListener2 listener) {
		this.requestManager.requestListeners.removeElement(listener);
	}

	/**
	 * Is there has credential stored in the record store. This can be used
	 * to perform a login again when starting an app that already has a
	 * session.
	 * 
	 * @return If the user has session data stored.
	 */
	public final boolean hasCredentials() {
		return uid.length() > 0 && sessionKey.length() > 0 && secret.length() > 0;
	}

	public final void addStateListener(PointFilter listener) {
		synchronized (stateListenersLock) {
			// Removing first prevents duplicates. A listener added again moves to the end of the
			// notification order.
			removeStateListener(listener);
			stateListeners.addElement(listener);
		}
	}

	public final void removeStateListener(PointFilter listener) {
		synchronized (stateListenersLock) {
			stateListeners.removeElement(listener);
		}
	}


	public final void addUserListener(final Refreshable2 listener) {
		synchronized (userListenersLock) {
			// Same rule as addStateListener: no duplicates, and a listener added again goes last.
			removeUserListener(listener);
			userListeners.addElement(listener);
		}
	}

	public final void removeUserListener(final Refreshable2 listener) {
		synchronized (userListenersLock) {
			userListeners.removeElement(listener);
		}
	}

	public final void setCurrentUser(FriendItem u) {
		// Notify the state listeners once
		if (!listenersNotified) synchronized (stateListenersLock) {
			// State listeners are asked only once, on the first non-null user, with
			// FB_SESSION_SUCCEDED as both new and old state. A listener that declines is dropped.
			if (u != null) {
				listenersNotified = true;
				// Filter through the state listeners
				for (int i = 0; i < stateListeners.size(); ++i) {
					if (!((PointFilter) stateListeners.elementAt(i))
						.accepts(SessionHandler.FB_SESSION_SUCCEDED,
							SessionHandler.FB_SESSION_SUCCEDED)) {
						stateListeners.removeElementAt(i);
						--i;
					}
				}
			}
		}
		// Call user listeners
		synchronized (userListenersLock) {
			if (u != null) {
				// Listeners refresh only when the user differs from the current one by sameAs. A
				// null user changes nothing.
				if (currentUser == null || !u.sameAs(currentUser)) {
					currentUser = u;
					for (int i = 0; i < userListeners.size(); i++) {
						((Refreshable2) userListeners.elementAt(i)).refresh();
					}
				}
			}
		}
	}

	public final void addEventListener(final TimestampListener l) {
		synchronized (eventLock) {
			eventListeners.removeElement(l);
			eventListeners.addElement(l);
		}
	}

	public final void dispatchEvent(int type, long timestamp) {
		synchronized (eventLock) {
			for (int i = 0; i < eventListeners.size(); i++) {
				((TimestampListener) eventListeners.elementAt(i)).onTimestamp(
					type, timestamp);
			}
		}
	}

	/*
	 * Authentication Code
	 */
	/** Login has not yet been called
	 */
	public static final int FB_SESSION_NOT_CONNECTED = 0;
	/** Login has been called, authentication in progress
	 */
	public static final int FB_SESSION_AUTHENTICATING = 1;
	/**
	 * Login was successful, request for fetching users name has not
	 * yet been initialized
	 **/
	public static final int FB_SESSION_AUTHENTICATED = 3;
	/** Getting the user information was successful
	 */
	public static final int FB_SESSION_CONNECTED = 4;
	/** The current session (if any) is currently being disconnected
	 */
	public static final int FB_SESSION_DISCONNECTING = 5;
	/** Overall fail, user state unchanged
	 */
	public static final int FB_SESSION_ERROR_NOT_CONNECTED = 6;
	/** Overall success, user state unchanged
	 */
	public static final int FB_SESSION_SUCCEDED = 7;

	/**
	 * @return If the session is in the connected state.
	 */
	public final boolean isConnected() {
		synchronized (stateLock) {
			return state == FB_SESSION_CONNECTED;
		}
	}

	private void setState(int newState) {
		// Setting the current state again returns early: nothing is cleared and no listener is
		// asked.
		if (this.state == newState) return;
		int oldState;
		synchronized (stateLock) {
			// Clear some data when disconnected
			if (newState == FB_SESSION_NOT_CONNECTED) {
				// Entering NOT_CONNECTED wipes credentials and login input and writes the empty
				// session to the store, so the stored session is gone too.
				expiry = 0;
				loginPassword = "";
				sessionKey = "";
				secret = "";
				rememberLogin = false;
				uid = "";
				currentUser = null;
				loginEmail = "";
				closing = false;
				saveSession();
			}
			oldState = this.state;
			this.state = newState;
		}
		// Filter through the state listeners
		synchronized (stateListenersLock) {
			// A listener whose accepts returns false is removed. The index steps back so the next
			// listener is not skipped.
			for (int i = 0; i < stateListeners.size(); ++i) {
				if (!((PointFilter) stateListeners.elementAt(i))
					.accepts(this.state, oldState)) {
					stateListeners.removeElementAt(i);
					--i;
				}
			}
		}
	}

	/**
	 * Starts the login of the current session
	 * @param email
	 * @param password
	 * @param remember If the session shall be stored
	 * @throws ApiException when the session is in neither the not-connected nor the error state
	 */
	public final void login(String email, String password,
		boolean remember) throws ApiException {
		if (state != FB_SESSION_NOT_CONNECTED &&
			state != FB_SESSION_ERROR_NOT_CONNECTED) {
			throw new ApiException(
				"Required state for action was FB_SESSION_NOT_CONNECTED " +
				"but it was " + stateName(state)
			);
		}

		// Attempt will be made in the async loop
		setState(FB_SESSION_AUTHENTICATING);
		// The state becomes AUTHENTICATING before the stored session is cleared and saved, so the
		// old stored session is removed as soon as a login starts.
		clearSession();
		synchronized (stateLock) {
			loginEmail = email;
			loginPassword = password;
			rememberLogin = remember;
			currentRequest = new LoginRequest(loginEmail, loginPassword, this);
		}
		this.requestManager.enqueue(currentRequest);
	}

	/**
	 * Restores the stored session and starts checking it.
	 * @return false if there are no stored credentials.
	 * @throws ApiException when the session is not in the not-connected state
	 */
	public final boolean connectSession() throws ApiException {

		// Without all three values nothing changes and false is returned, with no exception.
		if (!hasCredentials()) return false;

		if (this.state == FB_SESSION_NOT_CONNECTED) {
			// Go ahead as logged in even when user not yet fetched
			Hashtable h = new Hashtable();
			// A placeholder user built from the stored uid and saved name lets the app run as
			// connected before the check completes. The name is empty when none was stored.
			h.put("uid", uid);
			h.put("name", loadUsername());
			currentUser = new FriendItem(h, null);
			setState(FB_SESSION_CONNECTED);

			// Now check the session
			synchronized (stateLock) {
				// Attempt will be made in the async loop
				currentRequest = new StoredPageLoadTask(this);
			}
			// If this check later fails or is cancelled, onAttach keeps the state, because it is
			// already CONNECTED.
			this.requestManager.enqueue(currentRequest);
			return true;
		}
		throw new ApiException(
				"Required state for action was FB_SESSION_NOT_CONNECTED " +
				"but it was " + stateName(state));
	}

	/**
	 * Initiates logout of current session
	 */
	public final void close() {
		synchronized (stateLock) {
			// With a request in flight, only closing is set and the request is removed. The switch
			// to NOT_CONNECTED happens when the request reports back.
			if (currentRequest != null) {
				closing = true;
				this.requestManager.removeRequest(currentRequest);
			}
			else {
				setState(FB_SESSION_NOT_CONNECTED);
			}
		}
	}

	/*
	 * Signature Code
	 */

	/**
	 * Returns an signature for an hash of arguments
	 * using the given secret
	 * 
	 * @param args
	 *            Hash of arguments
	 * @return md5 hash signature string
	 */
	public final synchronized String computeSignature(Hashtable args,
		String secret) {
		// Entries are sorted as whole key=value strings, concatenated with no separator and
		// followed by the secret. Example: {b=2, a=1} with secret s hashes a=1b=2s. No arguments
		// yields the empty string without hashing.
		String result = new String("");

		// No arguments?
		if (args.size() == 0) {
			return result;
		}

		// The list will be sorted
		StringList sorted = new StringList();

		// We iterate the hash and push key=value into the array
		String key;
		String value;
		String entry;
		for (Enumeration iter = args.keys(); iter.hasMoreElements();) {
			key = (String) iter.nextElement();
			value = (String) args.get(key);
			entry = new StringBuffer().append(key).append("=")
					.append(value).toString();
			sorted.add(entry);
		}

		// Sort them
		sorted.sort();

		// Cat. them
		StringBuffer concat = new StringBuffer();
		for (int i = 0; i < sorted.items.size(); i++) {
			concat.append((String) sorted.get(i));
		}

		// Cat. the security token
		concat.append(secret);

		// Create the md5 hash signature
		MessageDigest digestCalc;
		try {
			digestCalc = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e) {
			Logger2.error(
					"Could not find the requested message digest method: "
							+ e.toString());
			return result;
		}

		// Update the digest using the specified array of bytes.
		byte[] concatBytes = concat.toString().getBytes();
		digestCalc.update(concatBytes,
				0, concatBytes.length);
		// The output buffer is as long as the concatenation. digest needs room for the 16-byte MD5
		// result; with less room it throws DigestException, wroteBytes stays 0 and the empty
		// string is returned.
		byte[] array = new byte[concat.length()];
		int wroteBytes = 0;
		try {
			wroteBytes = digestCalc.digest(array, 0, array.length);
		}
		catch (DigestException e) {
			Logger2.error("Could not digest message: " + e.toString());
		}
		if (wroteBytes > 0) {
			result = TextCodec.toHex(array, 0, wroteBytes);
		}

		return result;
	}

	/**
	 * Convenience function for creating a deep link, eg for
	 * sending a photo using <photo_src /> to access a image as
	 * if on the current host, yet as the current user.
	 * 
	 * @param baseUrl The url to be prepended to form the url.
	 * @return The url string that can be given to <photo_src />.
	 * @throws ApiException 
	 */
	public final synchronized String createDeepLink(String baseUrl)
		throws ApiException {
		// getUid throws before AUTHENTICATED, so no link is built then. The signature covers the
		// four arguments before sig is added and uses the raw url. Only the url is encoded in the
		// output.
		String result = new String("");
		// 1. Prepare the arguments
		Hashtable args = new Hashtable();

		// 1.1 API key
		args.put("api_key", "YOUR_API_KEY");
		// 1.2 Time of server
		long timeSinceRefresh = System.currentTimeMillis() / 1000 - lastUpdate;
		// The stored server time is advanced by the seconds elapsed since it was set. Example:
		// serverTime 1000 stored at local second 500, now 530, gives t = 1030.
		args.put("t", String.valueOf(serverTime + timeSinceRefresh));
		// 1.3 The uid of the current user
		args.put("uid", getUid());
		// 1.4 The url for the image on a real host
		args.put("url", baseUrl);

		// 2. Signature
		args.put("sig", computeSignature(args, "YOUR_API_SECRET"));

		// 3. Return the url string
		result = new StringBuffer()
			// 3.1 Server Url
			.append("http://m.facebook.com/auth.php")
			// 3.2 Arguments
			// 3.2.1 API key
			.append("?").append("api_key").append("=")
			.append((String) args.get("api_key").toString())
			// 3.2.2 Time of server
			.append("&").append("t").append("=")
			.append((String) args.get("t").toString())
			// 3.2.3 The uid of the current user
			.append("&").append("uid").append("=")
			.append((String) args.get("uid").toString())
			// 3.2.4 The url for the image on a real host
			.append("&").append("url").append("=")
			.append(TextCodec.urlEncode((String) args.get("url").toString()))
			// 3.2.5 Signature
			.append("&").append("sig").append("=")
			.append((String) args.get("sig").toString())
			.toString();

		Logger2.info(
			"FbSessionHandler.createDeepLink(): " +
			"Created deeplink - " + result);

		return result;
	}

	/*
	 * Session Code
	 */
	private void clearSession() {
		// Also writes the cleared values to the store, which writes an empty marker as well.
		uid = "";
		sessionKey = "";
		secret = "";
		expiry = 0;
		saveSession();
	}

	public final void saveSession() {
		synchronized (storeLock) {
			try {
				// Open record store
				SessionStore store;
				(store = new SessionStore()).initialize();

				try {
					// Store
					store.setSessionKey(uid);
					store.setUsername(sessionKey);
					store.setLocale(secret);
					store.setRefreshCount(expiry);
					// The marker goes only with a non-empty sessionKey, and the constructor wipes any
					// stored session lacking it.
					store.setUserId(sessionKey.length() > 0 ? Constants.STORE_MARKER : "");
				}
				finally {
					// Free RMS
					store.closeStore();
				}
			}
			catch (RecordStoreFullException e) {
				Logger2.error("Record store is full! " + e.toString());
			}
			catch (RecordStoreNotFoundException e) {
				Logger2
						.error("Record store could not be found! "
								+ e.toString());
			}
			catch (RecordStoreException e) {
				Logger2.error("Record store generated an exception! "
						+ e.toString());
			}
		}
	}

	private String loadUsername() {
		String value = null;
		synchronized (storeLock) {
			try {
				SessionStore store;
				(store = new SessionStore()).initialize();
				try {
					// The display name lives in the next-update slot, which onAttach writes after the
					// user is fetched. A missing value or any failure yields an empty string.
					value = store.getNextUpdate();
				}
				finally {
					store.closeStore();
				}
			} catch (Exception e) {
				Logger2.error("Could not get username from record store: " +
					e.toString() + ", " + e.getMessage());
			}
		}
		return value == null ? "" : value;
	}

	/*
	 * Resolvers
	 */
	public final void onDetach(TimedController request) {
		Logger2.error("requestCancelled(): A request from the session handler was cancelled!");
		synchronized (stateLock) {
			currentRequest = null;
		}
		// A cancelled request disconnects only a session that is not yet connected.
		if (!isConnected()) {
			setState(FB_SESSION_NOT_CONNECTED);
		}
	}
	public final void onAttach(TimedController request) {
		synchronized (stateLock) {
			if (currentRequest == request) {
				currentRequest = null;
			}
			// Store the time
			serverTime = request.getTime();
			// Every completed request refreshes the time base used by createDeepLink, including
			// failed and cancelled ones.
			lastUpdate = System.currentTimeMillis() / 1000;
			if (!closing) {
				// Cancelled?
				if (MidpFont.isSpecialCode(request.getPriority())) {
					Logger2.info("requestCompleted(): _closing == false; Session has been cancelled. Setting state to FB_SESSION_NOT_CONNECTED.");
					currentRequest = null;
					// A session already connected stays connected; only earlier states fall back.
					if (state < FB_SESSION_CONNECTED) {
						setState(FB_SESSION_NOT_CONNECTED);
					}
				}
				// If success, move to next state
				else if (request.getPriority() == 0 &&
						request instanceof LoginRequest) {
					LoginRequest loginRequest = (LoginRequest) request;
					uid = loginRequest.userId;
					sessionKey = loginRequest.sessionKey;
					secret = loginRequest.secret;
					expiry = loginRequest.expires;
					Logger2
							.info("User has been successfully authenticated. UID: "
									+ uid
									+ "; Expires: "
									+ expiry);
					// Without remember, the credentials live only in memory, and the store keeps
					// the values cleared at login.
					if (rememberLogin) {
						saveSession();
					}

					// Start fetching user profile
					currentRequest = new StoredPageLoadTask(this);
					// The state changes before the profile request is enqueued, so the
					// AUTHENTICATED getters already pass when it runs.
					setState(FB_SESSION_AUTHENTICATED);
					this.requestManager.enqueue(currentRequest);
				}
				// If we got the user data success, proceed to initial page
				// load
				else if (request.getPriority() == 0 &&
						request instanceof StoredPageLoadTask) {
					StoredPageLoadTask loadTasks = (StoredPageLoadTask) request;
					GameLoop.getInstance();
					// userFetched is never reset here. Only the first successful profile load
					// stores the user, saves the name, sets CONNECTED and may publish the story;
					// later loads only log.
					if (!userFetched) {
						// Store the user
						currentUser = loadTasks.root;
						userFetched = true;

						// Store username
						String value = currentUser.getDisplayName(true);
						synchronized (storeLock) {
							try {
								// Open record store
								SessionStore store;
								(store = new SessionStore()).initialize();

								try {
									// Store username
									store.setNextUpdateValue(value);
								}
								finally {
									// Free RMS
									store.closeStore();
								}
							}
							catch (Exception e) {
								Logger2.error(
									"Could not store username in record store: " +
									e.toString() + ", " + e.getMessage()
								);
							}
						}

						// Send notification about state change and load items
						setState(FB_SESSION_CONNECTED);

						// Publish first time story if not yet done
						if (SessionStore.shallPublishFirstUsageStory2()) {
							Logger2.info("Publish first time usage story.");
							String pa = new StringBuffer()
								.append(
									"{\"phonemodel\":\"")
									.append(AppInfo.modelName)
								.append(
									"\"}"
								).toString();
							currentRequest = new PublishStoryTask(
								this, 64742132066L, pa);
							this.requestManager.enqueue(currentRequest);
						}
					}
					Logger2
							.info("Logged in user information was successfully retrieved. User name: "
									+ currentUser.getDisplayName(false)
									+ "; Picture: "
									+ currentUser.getPicSquare());
				}
				// If a familiar request was performed, then notify
				else if (request instanceof PublishStoryTask) {
					// The published flag is set only after a successful publish.
					if (request.getPriority() == 0) {
						Logger2.info("Story was published.");
						// Make sure we don't publish the first story again
						SessionStore.setFirstUsageStoryPublished2(true);
					}
				}
				// Loaded the status of the current user?
				else if (request.getPriority() == 0 && 
					request instanceof UserStatusLoader) {
					UserStatusLoader l = (UserStatusLoader)request;
					// Look up the status of the current user
					StatusItemData statusData = (StatusItemData)
						l.getStatusMap().get(currentUser.getUid());
					// A user missing from the status map keeps its current data. Listeners refresh
					// only when the status differs.
					if (statusData != null) {
						FriendItem friend = currentUser;
						// Only replace if the status changed
						if (friend.profile == null || !friend.profile.isSameAs(statusData)) {
							currentUser = ItemDataFactory.getInstance().mergeWithUid(
								friend, statusData);
							// Call user listeners
							for (int i = 0; i < userListeners.size(); i++) {
								((Refreshable2) userListeners.elementAt(i)).refresh();
							}
						}
					}
					else {
						Logger2.error("Could not get status of user");
					}
				}
				// Anything else is a failure
				else {
					Logger2.error("A request from the session handler did not go as planned!");
					currentRequest = null;
					// Failures before connection move to the error state. A connected session
					// keeps its state and only drops the request.
					if (state < FB_SESSION_CONNECTED) {
						setState(FB_SESSION_ERROR_NOT_CONNECTED);
					}
				}
			}
			else {
				// Cancelling is done
				Logger2.info("requestCompleted(): _closing == true; Session has been cancelled. Setting state to FB_SESSION_NOT_CONNECTED.");
				// A pending close wins over any outcome. Entering NOT_CONNECTED also resets
				// closing.
				currentRequest = null;
				setState(FB_SESSION_NOT_CONNECTED);
			}
		}
	}

	// Property code
	/**
	 * Always check this before attempting to use API calls
	 * @return The uid of the current user
	 * @exception ApiException when the session has not been established
	 */
	public final String getUid() throws ApiException {
		synchronized (stateLock) {
			// uid, session key and secret are available from AUTHENTICATED on; the user object
			// only from CONNECTED.
			if (state < FB_SESSION_AUTHENTICATED) {
				throw new ApiException(
						"Required state for action was "
								+ "atleast FB_SESSION_AUTHENTICATED but it was "
								+ stateName(state));
			}
			return uid;
		}
	}

	/**
	 * Always check this before attempting to use API calls
	 * @return The current facebook user
	 * @exception ApiException when the session has not been established
	 */
	public final FriendItem getUser() throws ApiException {
		synchronized (stateLock) {
			if (state < FB_SESSION_CONNECTED) {
				throw new ApiException(
						"Required state for action was "
								+ "atleast FB_SESSION_CONNECTED but it was "
								+ stateName(state));
			}
			return currentUser;
		}
	}

	/**
	 * @return The current session key
	 * @exception ApiException when the session has not been established
	 */
	public final synchronized String getSessionKey() throws ApiException {
		synchronized (stateLock) {
			if (state < FB_SESSION_AUTHENTICATED) {
				throw new ApiException(
						"Required state for action was "
								+ "atleast FB_SESSION_AUTHENTICATED but it was "
								+ stateName(state));
			}
			return sessionKey;
		}
	}

	/**
	 * @return A secret used in an app request.
	 * @exception ApiException when the session has not been established
	 */
	public final synchronized String getSecret() throws ApiException {
		synchronized (stateLock) {
			if (state < FB_SESSION_AUTHENTICATED) {
				throw new ApiException(
						"Required state for action was "
								+ "atleast FB_SESSION_AUTHENTICATED but it was "
								+ stateName(state));
			}
			return secret;
		}
	}

	/**
	 * Returns the name of the given state for debugging purposes
	 */
	private static String stateName(int stateNo) {
		// Values mirror the FB_SESSION_* constants. 2 has no state and falls to the default.
		switch (stateNo) {
		case 0: return "FB_SESSION_NOT_CONNECTED";
		case 1: return "FB_SESSION_AUTHENTICATING";
		case 3: return "FB_SESSION_AUTHENTICATED";
		case 4: return "FB_SESSION_CONNECTED";
		case 5: return "FB_SESSION_DISCONNECTING";
		case 6: return "FB_SESSION_ERROR_NOT_CONNECTED";
		case 7: return "FB_SESSION_SUCCEDED";
		default: return "State value not recognized";
		}
	}


	public final long getServerTime() {
		return serverTime;
	}
	public final void setServerTime(long time) {
		// lastUpdate is stamped together with the time so the elapsed-time offset in
		// createDeepLink starts from now.
		serverTime = time;
		lastUpdate = System.currentTimeMillis() / 1000;
	}

	public final FriendCache getCache() {
		if (cache == null) {
			cache = new FriendCache();
		}
		return cache;
	}

	public final boolean isBusy() {
		// False before the queue exists; otherwise reports whether the queue is running.
		return this.requestManager != null && this.requestManager.running;
	}
}
