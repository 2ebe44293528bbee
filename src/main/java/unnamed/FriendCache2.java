/*
 * Keeps a friend cache filled from a remote REST API, using one background thread and a single
 * shared instance. create builds the instance once and getInstance hands it out. start launches
 * run, which refreshes the cache whenever an update is requested and the stored data is missing or
 * stale. updateFriends pulls friends page by page and then fetches their contact details in
 * batches. Every HTTP call goes through callMethod, which signs the request. Before each request
 * and each parse, the code waits on the shared RequestThrottle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * FriendCache is a class that runs a separate thread for updating the friends
 * cache. Once the update period has passed, it downloads the data.
 */
public final class FriendCache2 implements ThrowingAction, Runnable, UpdateService {

	private boolean running = false;
	private SessionHandler session = null;
	private FriendCache friendStore = null;
	private boolean updateRequested = false;
	private Thread thread = null;
	/**
	 * Default of 86,400,000 ms; the constructor can override it from an application property.
	 */
	private long updateIntervalMs = 1000L * 60L * 60L * 24L; // once a day
	/**
	 * Zero means no update has succeeded yet. run treats that as stale and updates again.
	 */
	private long lastUpdateTime = 0;
	private ItemListener listener = null;
	private RequestThrottle timer = null;

	private static FriendCache2 instance = null;
	/**
	 * create must be called first; until then this throws.
	 */
	public static FriendCache2 getInstance() {
		if (instance == null) {
			throw new RuntimeException("Friend Cache not created!");
		}
		return instance;
	}
	/**
	 * Only the first call builds the instance. Later calls are ignored, along with their listener
	 * and throttle.
	 */
	public static void create(ItemListener listener, RequestThrottle timer) {
		if (instance == null) {
			instance = new FriendCache2(listener, timer);
		}
	}
	private FriendCache2(ItemListener listener, RequestThrottle timer) {
		this.listener = listener;
		this.timer = timer;
		this.session = SessionHandler.getInstance();
		this.friendStore = session.getCache();
		try {
			final String updateInterval = MidletHolder.midlet.getAppProperty("Facebook-Friend-Cache-Update-Interval");
			if (updateInterval != null && updateInterval.length() > 0) {
				// The property is in seconds, so "3600" gives 3,600,000 ms.
				this.updateIntervalMs = Long.parseLong(updateInterval) * 1000L;
			}
		} catch(NumberFormatException nfe) {
			// A value that does not parse falls back to the one-day default.
			updateIntervalMs = 1000 * 60 * 60 * 24; // set default value
		}
		// The listener is notified as soon as the instance is built. run notifies it again on each
		// requested cycle.
		this.listener.onEvent(this);
	}

	public final void run() {
		// Declared outside the loop, so it keeps the last outcome through cycles that skip the
		// update. After one success, the 15-minute wait continues.
		boolean stillUpdating = false;
		while (running) {
			if (updateRequested) {
				listener.onEvent(this);
				// An update runs when there is no store, when no update has succeeded, or when the
				// store's last sync plus the interval is earlier than now. With a one-day interval
				// and a sync 25 hours ago, it updates.
				if (friendStore == null || lastUpdateTime == 0 || friendStore.lastSync() + updateIntervalMs < (new Date()).getTime()) {
					Logger2.info("Updating friend cache - start!");
					stillUpdating = false;
					try {
						stillUpdating = updateFriends();
					} catch (Exception e) {
						Logger2.error("Something went wrong when executing API request. " + e.toString());
					} catch (Throwable e) {
						Logger2.error("Something went wrong when executing API request. " + e.toString());
					}
					synchronized (this) {
						if (stillUpdating) {
							Logger2.info("Updating friend cache - end (SUCCESS)!");
							lastUpdateTime = (new Date()).getTime();
						} else {
							Logger2.info("Updating friend cache - end (FAILURE)!");
							// Resetting to zero makes the next requested cycle retry after the
							// 10-second wait.
							lastUpdateTime = 0;
						}
					}
				}
			} else {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					Logger2.info("Friend cache Thread interrupted!");
				}
			}
			// After a success the thread waits 15 minutes. Otherwise it polls every 10 seconds.
			if (stillUpdating) {
				try {
					Thread.sleep(15 * 60 * 1000); // sleep for 15 minutes
				} catch (InterruptedException e) {
					Logger2.info("Friend cache Thread interrupted!");
				}
			} else {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					Logger2.info("Friend cache Thread interrupted!");
				}
			}
		}
	}
	public final void setUpdateRequested(boolean flag) {
		synchronized (this) {
			updateRequested = flag;
		}
	}
	public final void start() {
		// The running flag stops a second call from starting another thread.
		if (!running) {
			Logger2.info("Starting friend cache updater!");
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	private boolean updateFriends() {
		// First, get our own UID
		String currentUserUid;
		try {
			currentUserUid = session.getUid();
			// Without our own uid the friend query cannot be built, so the update fails.
			if (currentUserUid.length() == 0) {
				return false;
			}
		} catch (ApiException c) {
			return false;
		}

		// Get the friend list!
		int friendsFound = 0;
		final int friendsGiven = 300;
		boolean lastCall = false;
		Hashtable friends = new Hashtable();
		Hashtable params = new Hashtable();
		XmlParser parser = new XmlParser();
		// Each page asks for 300 friends at an offset that grows by 300. For 650 friends the pages
		// return 300, 300 and 50 rows, and the third ends the loop. With exactly 300 friends, a
		// second page comes back empty and ends it.
		while (!lastCall) {
			waitForThrottle();
			String query;
			params.clear();
			params.put("method", "facebook.fql.query");
			query = "SELECT last_name,pic_square,status,profile_update_time,name,uid " +
					"FROM user " +
					"WHERE uid IN (SELECT uid1 FROM friend WHERE uid2 IN (" + currentUserUid + ")) " +
					"ORDER BY name " +
					"LIMIT " + friendsGiven +
					" OFFSET " + friendsFound;
			params.put("query", query);
			XmlNode result;
			// If any page fails, the whole update fails. Contact entries already written to
			// friendStore stay there.
			if ((result = callMethod(params, parser)) == null) {
				return false;
			}
			if (!result.getName().equalsIgnoreCase("fql_query_response")) {
				return false;
			}

			//fewer friends than requested means this was the last page
			if (result.getChildCount() < friendsGiven) {
				lastCall = true;
			}

			for (int i = 0; i < result.getChildCount(); ++i) {
				XmlNode child = result.getChildAt(i);
				FriendItem item;
				if ((item = (FriendItem)ItemDataFactory.getInstance().createItem2(1, child)) != null) {
					// Keyed by uid, so a uid repeated within the page keeps only its last item.
					friends.put(item.getUid(), item);
				}
			}

			// Then, loop through the friends to get their contact info
			final int friendsRequested = 100;
			Enumeration e = friends.elements();
			while (e.hasMoreElements()) {
				waitForThrottle();

				StringBuffer uids = new StringBuffer();
				int togo = friendsRequested;
				// Takes at most 100 uids per request, with commas only between them. For 250
				// friends the batches hold 100, 100 and 50.
				while (e.hasMoreElements() && togo > 0) {
					FriendItem eeki = (FriendItem)e.nextElement();
					uids.append(eeki.getUid());
					--togo;
					if (e.hasMoreElements() && togo > 0) {
						uids.append(",");
					}
				}

				if (uids.length() > 0) {
					params.clear();
					params.put("method", "facebook.users.getContactInfo");
					params.put("uids", uids.toString());
					params.put("friends", "0");

					XmlNode result2;
					// A failed contact batch is skipped silently and does not fail the update.
					if ((result2 = callMethod(params, parser)) != null
							&& result2.getName().equalsIgnoreCase("users_getContactInfo_response")) {
						for (int j = 0; j < result2.getChildCount(); ++j) {
							XmlNode child = result2.getChildAt(j);
							FriendItem item;
							if ((item = (FriendItem)ItemDataFactory.getInstance().createItem2(1, child)) != null) {
								final Object intermediary = friends.get(item.getUid());
								// Merges the page item stored under the same uid with the
								// contact-info item before storing the result.
								item = (FriendItem)ItemDataFactory.getInstance().mergeWithUid((FriendItem)intermediary, item);
								friendStore.addItem(item, true);
							}
						}
					}
				}
			}
			// Cleared so the next page's contact batches cover only that page's friends.
			friends.clear();
			friendsFound += friendsGiven;
		}

		// Update the last update time
		friendStore.update((new Date()).getTime());
		return true;
	}

	/**
	 * Sleeps for as long as the throttle asks to wait.
	 */
	private void waitForThrottle() {
		long t;
		// Sleeps until the throttle reports no delay. An interruption just starts the next check.
		while ((t = timer.nextDelay()) != 0) {
			try {
				Thread.sleep(t);
			} catch (InterruptedException ie) {}
		}
	}

	/**
	 * Calls a method of the Facebook REST API and parses the XML response.
	 * @param params the method parameters
	 * @param parser the parser for the response
	 * @return the parsed response, or null on failure or an API error
	 */
	private XmlNode callMethod(Hashtable params, XmlParser parser) {
		Logger2.info("Friends cache makes an HTTP request");
		HttpConnection conn = null;
		XmlNode xml = null;
		byte[] data = null;
		HttpMultipartRequest req;

		try {
			final String sessionKey = session.getSessionKey();
			// The signature below is computed with this secret, or with the fixed application
			// secret if the session secret is empty.
			String secret = session.getSecret();
			if (secret.length() == 0) {
				secret = "YOUR_APP_SECRET";
			}
			params.put("session_key", sessionKey);
			params.put("api_key", "YOUR_API_KEY");
			params.put("v", "1.0");
			// The current time in milliseconds gives each call a different call_id.
			params.put("call_id", (new Long(System.currentTimeMillis())).toString());
			// sig is added last because it is computed over all the other parameters, which also
			// mutates the caller's table.
			final String sig = session.computeSignature(params, secret);
			params.put("sig", sig);
		} catch (ApiException c) {
			return null;
		}

		try {
			final String urlString = "http://api.facebook.com/restserver.php";
			conn = (HttpConnection)Connector.open(urlString, Connector.READ_WRITE, true);
			req = new HttpMultipartRequest(conn);
			if (req.preparePostData(params, true)) {
				data = req.send2();
			} else {
				Logger2.error("FbFriendsCacheUpdater.callMethod(): Could not prepare multipart post.");
			}
		} catch (Exception ioe) {
			Logger2.error("FbFriendsCacheUpdater.callMethod(): " + ioe.toString());
			return null;
		} finally {
			try {
				// Closing in finally releases the connection on every path. Parsing uses only the
				// bytes already read into data.
				if (conn != null) { conn.close(); }
			} catch (IOException ioe) {
				Logger2.error("FbFriendsCacheUpdater.callMethod(): Could not close stream: " + ioe.toString());
			}
		}
		if (data == null) {
			return null;
		}

		ByteArrayInputStream is = new ByteArrayInputStream(data);
		try {
			waitForThrottle();
			//PARSE!
			final long time1 = System.currentTimeMillis();
			// Passes this object as the action; its execute just waits on the throttle.
			xml = parser.parseWithLimit(is, -1, null, 25, this);
			final long time2 = System.currentTimeMillis();
			Logger2.info("XML PARSING DONE (" + (time2 - time1) + " ms)");
			if (xml == null) {
				Logger2.error("FbFriendsCacheUpdater.CallMethod(): Error when trying to parse XML response from server");
				return null;
			}

			// A response that contains an error_code anywhere is treated as a failure.
			if (xml.findDescendant("error_code") != null) {
				return null;
			} else {
				return xml;
			}
		} catch (Exception e) {
			Logger2.error("FbFriendsCacheUpdater.CallMethod(): Error when trying to parse XML response from server: " + e.toString() + "\n-----------------------" + new String(data) + "\n-----------------------");
			return null;
		}
	}
	public final void execute() {
		waitForThrottle();
	}
}
