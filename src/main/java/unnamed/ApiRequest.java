/*
 * Sends signed REST calls over HTTP and turns the XML replies into ApiResponse trees, with helpers
 * for a user-profile query and a batched comment fetch. callApi is the core: buildUrl adds the
 * session key, api key, version, call id and signature to the parameters, HttpMultipartRequest
 * posts them, the Date header is kept as server time, and the body is parsed and checked for an
 * error_code. The cancelled and response fields are shared so that reset can stop a request in
 * progress, and progress keeps the last batch result code for getCount.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

abstract class ApiRequest implements IoAction, Response
{
	/**
	 * Last result code from fetchStreamDetails; it starts as 1, a non-zero code, so it does not
	 * read as success before any call.
	 */
	protected int progress = 1;
	protected TaskListener listener = null;
	/**
	 * Server time in seconds from the last callApi's Date header, or the phone clock when that
	 * header can't be read; -1 until a reply arrives.
	 */
	protected long cacheTime = -1;
	protected boolean cancelled = false;
	protected HttpMultipartRequest response = null;
	/**
	 * Unparsed reply body, filled only when callApi runs with parseXml false.
	 */
	protected byte[] rawBody = null;
	/**
	 * Appended to the class name to form the response-cache key, so one subclass can keep separate
	 * cached answers.
	 */
	protected String keySuffix = "";

	public final void reset() {
		// Also sets the flag on the multipart request currently held; callApi checks cancelled
		// before connecting, before sending and after a failed read, and returns 2004.
		cancelled = true;
		if (response != null) {
			response.cancelled = true;
		}
	}

	public final void stop() {
		if (listener != null) {
			listener.onError(this);
		}
	}

	public final int getCount() {
		return progress;
	}

	public final long getElapsed() {
		return cacheTime;
	}

	/**
	 * Fills profiles with User objects keyed by uid from one FQL query over the non-empty uids,
	 * and also stores each user in the record cache; returns callApi's code, or 2000 when no uid
	 * is usable.
	 */
	protected final int fetchUsers(StringList uids, Hashtable profiles) {
		String prefix = "SELECT uid,name,pic_square,status FROM user WHERE uid IN (";
		StringBuffer query = new StringBuffer(prefix);
		// Empty uids are skipped and commas go only between ids, e.g. ["5", "", "7"] gives "...
		// uid IN (5,7)".
		for (int i = 0; i < uids.items.size(); i++) {
			if (uids.get(i).length() > 0) {
				if (query.length() > prefix.length()) {
					query.append(",");
				}
				query.append(uids.get(i));
			}
		}
		query.append(")");
		// When every uid is empty, the query is just the prefix plus ")", so nothing is sent and
		// 2000 is returned.
		if (query.toString().equals(prefix) || query.toString().equals(new StringBuffer().append(prefix).append(")").toString())) {
			return 2000;
		}
		Hashtable params = new Hashtable();
		params.put("method", "facebook.fql.query");
		params.put("query", query.toString());
		ApiResponse response = new ApiResponse();
		int code;
		// Users are read only when the call succeeded and the root is fql_query_response; a
		// success with another root still returns 0 and leaves profiles untouched.
		if ((code = callApi(params, response, 3)) == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
			RecordCache2 cache = Api.getInstance().getCache();
			for (int i = 0; i < response.getChildCount(); i++) {
				ApiResponse userNode = response.getChildAt(i);
				User user;
				// Nodes the builder can't turn into a User come back null and are skipped.
				if ((user = (User) ResponseBuilder.getInstance().buildResponse(1, userNode)) != null) {
					profiles.put(user.getUid(), user);
					cache.putRecord(user, false, false);
				}
			}
		}
		return code;
	}

	/**
	 * For each status that has both a uid and a status id, asks for its comments inside one
	 * batch.run call, then stores each parsed comment list on its status and records each
	 * commenter in uids, with the uid as both key and value.
	 */
	protected final void fetchStreamDetails(Hashtable statuses, Hashtable uids) {
		String sessionUid = null;
		try {
			sessionUid = Api.getInstance().getUserId();
		}
		catch (RequestException e) {}
		// The user id, session key and secret must all be present; otherwise the method logs and
		// returns without touching progress.
		if (sessionUid == null || sessionUid.length() == 0) {
			Logger2.error("FbAPIRequest::processGetStatusComments(): Could not get logged in user id. Session error. Aborting!");
			return;
		}
		Hashtable params = new Hashtable();
		String sessionKey = null;
		String secret = null;
		try {
			sessionKey = Api.getInstance().getSessionKey();
			secret = Api.getInstance().getSessionSecret();
		}
		catch (RequestException e2) {}
		if (sessionKey == null || sessionKey.length() == 0 || secret == null || secret.length() == 0) {
			Logger2.error("FbAPIRequest::processGetStatusComments(): Could not get Session parameters. Aborting!");
			return;
		}
		// Each sub-call is a fully signed parameter set encoded as one quoted string, and the
		// sub-calls are comma-joined inside "[...]"; sent keeps the statuses in the same order so
		// that replies can be matched by position.
		StringBuffer batch = new StringBuffer("[");
		Vector sent = new Vector();
		Enumeration statusEnum = statuses.elements();
		while (statusEnum.hasMoreElements()) {
			StatusUpdate status;
			if ((status = (StatusUpdate)statusEnum.nextElement()) == null) {
				continue;
			}
			if (status.getUid().length() == 0 || status.getStatusId().length() == 0) {
				continue;
			}
			if (sent.size() > 0) {
				batch.append(",");
			}
			sent.addElement(status);
			params.put("method", "facebook.newsfeed.getComments");
			params.put("story_id", status.getStatusId());
			params.put("uid", status.getUid());
			params.put("session_key", sessionKey);
			params.put("api_key", "YOUR_API_KEY");
			params.put("v", "1.0");
			// Each sub-call gets its own call id and a signature over the parameters present at
			// that moment.
			params.put("call_id", new Long(System.currentTimeMillis()).toString());
			params.put("sig", Api.getInstance().generateSignature(params, secret));
			batch.append(encodeParams(params));
		}
		batch.append("]");
		params.clear();
		params.put("method", "batch.run");
		params.put("method_feed", batch.toString());
		ApiResponse batchResponse = new ApiResponse();
		this.progress = callApi(params, batchResponse, 3);
		if (this.progress != 0 || !batchResponse.getName().equalsIgnoreCase("batch_run_response")) {
			Logger2.error("FbAPIRequest::processGetStatusComments: could not get batch_run_response. skipping.");
			return;
		}
		Enumeration items = sent.elements();
		// Replies are matched to requests by index, so a count mismatch means none can be paired,
		// and progress is forced to the non-zero code 1.
		if (batchResponse.getChildCount() != sent.size()) {
			Logger2.error("FbAPIRequest::processGetStatusComments: The number of responses did not match the number of requests. Aborting!");
			this.progress = 1;
			return;
		}
		for (int i = 0; i < batchResponse.getChildCount(); i++) {
			StatusUpdate status = (StatusUpdate)items.nextElement();
			ApiResponse elt;
			if ((elt = batchResponse.getChildAt(i)) == null || !elt.getName().equalsIgnoreCase("batch_run_response_elt")) {
				Logger2.error("FbAPIRequest::processGetStatusComments: could not get single batch batch_run_response_elt node. skipping.");
			}
			else {
				String xml;
				// Each batch element carries a nested XML document as text, which is re-encoded
				// and parsed on its own here.
				if ((xml = TextCodec.utf8Encode(elt.getValue())) == null || xml.length() == 0) {
					Logger2.error("FbAPIRequest::processGetStatusComments: could not get single batch XML text. skipping!");
				}
				else {
					ApiResponse commentsResponse = null;
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
					try {
						long startTime = System.currentTimeMillis();
						commentsResponse = XmlParser.getInstance().parseLimited(xmlStream, -1, null);
						long endTime = System.currentTimeMillis();
						Logger2.info(new StringBuffer().append("XML PARSING DONE (").append(endTime - startTime).append(" ms)").toString());
					}
					catch (Exception ex) {
						ex.printStackTrace();
						Logger2.error("FbAPIRequest::processGetStatusComments: could not get batch_run_response. skipping.");
					}
					// A bad element is logged and skipped; the next status still lines up because
					// items was already advanced above.
					if (commentsResponse == null || !commentsResponse.getName().equalsIgnoreCase("newsfeed_getComments_response")) {
						Logger2.error("FbAPIRequest::processGetStatusComments: could not parse single batch XML. skipping.");
					}
					else if (commentsResponse.getChildCount() == 0) {
						Logger2.info("FbAPIRequest::processGetStatusComments: No messages found. Skipping thread.");
					}
					else {
						Vector vector = new Vector();
						ApiResponse canPost = commentsResponse.getChild("can_post");
						ApiResponse comments = commentsResponse.getChild("comments");
						commentsResponse.getChild("target");
						if (comments != null) {
							for (int i2 = 0; i2 < comments.getChildCount(); i2++) {
								ApiResponse commentNode = comments.getChildAt(i2);
								CommentItem2 comment;
								if ((comment = (CommentItem2) ResponseBuilder.getInstance().buildResponse(4, commentNode)) != null) {
									vector.addElement(comment);
									String from;
									if (!"".equals(from = comment.getFrom())) {
										uids.put(from, from);
									}
								}
							}
						}
						// can_post counts as true for any non-empty value other than "0"; the
						// comment list is stored either way, and hasComments is set only in the
						// true case.
						if (canPost != null && canPost.getValue().length() > 0 && !canPost.getValue().equalsIgnoreCase("0")) {
							status.friends = vector; status.hasComments = true;
						}
						else {
							status.friends = vector;
						}
					}
				}
			}
		}
	}

	// cacheMode 0 answers from the response cache (CacheManager, key = class name + keySuffix) when
	// it holds the key, 1 always asks the server; both store a parsed answer in the cache. Other
	// modes (3 for most calls) leave the cache alone.
	protected final int callApi(Hashtable params, ApiResponse result, int cacheMode) {
		// Delegates with parseXml true, so the reply is always parsed into result.
		return callApi(params, result, cacheMode, true);
	}

	// Returns 0 on success, the server's error_code, or a local code:
	// 2000 request not sent, 2001 unreadable response, 2002 no response,
	// 2003 session data unavailable, 2004 cancelled.
	protected final int callApi(Hashtable params, ApiResponse result, int cacheMode, boolean parseXml) {
		if (this.cancelled) {
			return 2004;
		}
		// E.g. a subclass X with keySuffix "_42" uses the key "unnamed.X_42".
		String cacheKey = getClass().getName() + keySuffix;
		// A cache hit in mode 0 skips the network entirely, so cacheTime keeps its previous value.
		if (cacheMode == 0 && CacheManager.getInstance().loadTree(cacheKey, result)) {
			return 0;
		}
		String url;
		try {
			// buildUrl also adds the session and signature fields to params, which preparePostData
			// then posts; a session read failure becomes 2003.
			url = buildUrl(params, false);
		}
		catch (RequestException e) {
			return 2003;
		}
		HttpConnection connection = null;
		// Reset here so that a failed request leaves -1 rather than the previous call's time.
		this.cacheTime = -1L;
		byte[] bytes = null;
		try {
			connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
			this.response = new HttpMultipartRequest(connection);
			if (this.response.preparePostData(params, true)) {
				if (this.cancelled) {
					return 2004;
				}
				bytes = this.response.send2();
				try {
					// getHeaderFieldDate gives milliseconds, divided here to seconds; a missing
					// header yields 0, not the phone time, because the default is used instead of
					// an exception.
					this.cacheTime = connection.getHeaderFieldDate("Date", 0L) / 1000L;
				}
				catch (IOException e2) {
					Logger2.error("FbAPI.CallMethod(): Failed to get server timestamp! Using system time from phone\r\n");
					this.cacheTime = System.currentTimeMillis() / 1000L;
				}
			}
			else {
				Logger2.error("FbAPI.callMethod(): Could not prepare multipart post.");
				return 2000;
			}
		}
		catch (IllegalArgumentException e3) {
			Logger2.error(new StringBuffer().append("FbAPI.callMethod(): Invalid parameter when opening connection: ").append(e3.toString()).toString());
		}
		catch (ConnectionNotFoundException e4) {
			Logger2.error(new StringBuffer().append("FbAPI.callMethod(): Target cannot be found or the protocol is not supported: ").append(e4.toString()).toString());
		}
		catch (IOException e5) {
			Logger2.error(new StringBuffer().append("FbAPI.callMethod(): Some kind of I/O operation failed: ").append(e5.toString()).toString());
		}
		catch (SecurityException e6) {
			Logger2.error(new StringBuffer().append("FbAPI.callMethod(): Protocol handler may be prohibited: ").append(e6.toString()).append(", ").append(e6.getMessage()).toString());
		}
		catch (Exception e) {
			Logger2.error(new StringBuffer().append("FbAPI.callMethod(): ").append(e.toString()).toString());
		}
		finally {
			// Closes the connection on every path, including the early 2000 and 2004 returns.
			if (connection != null) {
				try {
					connection.close();
				}
				catch (IOException e7) {
					Logger2.error(new StringBuffer().append("FbAPI.CallMethod(): Could not close stream: ").append(e7.toString()).toString());
				}
			}
		}
		if (bytes == null) {
			if (this.cancelled) {
				return 2004;
			}
			return 2002;
		}
		// In raw mode the body is kept in rawBody and result is left untouched.
		if (!parseXml) {
			this.rawBody = bytes;
			return 0;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		ApiResponse response;
		try {
			long startTime = System.currentTimeMillis();
			// this is handed to the parser; execute, below, throws once cancelled, and the catch
			// maps any exception to 2004 while cancelled is set.
			response = XmlParser.getInstance().parseLimited(stream, 100, this);
			long endTime = System.currentTimeMillis();
			Logger2.info(new StringBuffer().append("XML PARSING DONE (").append(endTime - startTime).append(" ms)").toString());
			if (response == null) {
				Logger2.error("FbAPI.CallMethod(): Error when trying to parse XML response from server");
				return 2001;
			}
			ApiResponse errorNode;
			// error_code is searched for anywhere in the tree and its text becomes the return
			// value; a non-numeric value throws into the catch and gives 2001.
			if ((errorNode = response.findDescendant("error_code")) != null) {
				return Integer.parseInt(errorNode.getValue());
			}
		}
		catch (Exception ex) {
			if (this.cancelled) {
				return 2004;
			}
			Logger2.error(new StringBuffer().append("FbAPI.CallMethod(): Error when trying to parse XML response from server: ").append(ex.toString()).append("\n-----------------------").append(new String(bytes)).append("\n-----------------------").toString());
			return 2001;
		}
		// result is filled only after a parse with no error_code, and the cache is written only
		// for modes 0 and 1.
		result.copyFrom(response);
		if (cacheMode == 0 || cacheMode == 1) {
			CacheManager.getInstance().saveTree(cacheKey, result);
		}
		return 0;
	}

	protected static String buildUrl(Hashtable hashtable) throws RequestException {
		return buildUrl(hashtable, false);
	}

	/**
	 * Changes hashtable: session_key and sig are always added; a "Url" entry overrides the
	 * endpoint and is removed, and in that case api_key, v and call_id are not added. The
	 * signature is computed last so that it covers every other field.
	 */
	protected static String buildUrl(Hashtable hashtable, boolean useVideoServer) throws RequestException {
		String sessionKey = Api.getInstance().getSessionKey();
		String secret;
		if ((secret = Api.getInstance().getSessionSecret()).length() == 0) {
			secret = "YOUR_API_SECRET";
		}
		hashtable.put("session_key", sessionKey);
		String url;
		if ((url = (String)hashtable.get("Url")) != null) {
			hashtable.remove("Url");
		}
		else {
			if (useVideoServer) {
				url = "http://api-video.facebook.com/restserver.php";
			}
			else {
				url = "http://api.facebook.com/restserver.php";
			}
			hashtable.put("api_key", "YOUR_API_KEY");
			hashtable.put("v", "1.0");
			hashtable.put("call_id", new Long(System.currentTimeMillis()).toString());
		}
		hashtable.put("sig", Api.getInstance().generateSignature(hashtable, secret));
		return url;
	}

	/**
	 * Joins key=value pairs with & inside quotes, with values as they stand, in the Hashtable's
	 * enumeration order; e.g. {a=1, b=2} gives "\"a=1&b=2\"" or "\"b=2&a=1\"". count keeps a &
	 * from following the last pair.
	 */
	private static String encodeParams(Hashtable hashtable) {
		StringBuffer encoded = new StringBuffer("\"");
		int count = 0;
		Enumeration keys = hashtable.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			encoded.append(new StringBuffer().append(key).append("=").append(hashtable.get(key)).toString());
			if (count < hashtable.size() - 1) {
				encoded.append("&");
			}
			++count;
		}
		encoded.append("\"");
		return encoded.toString();
	}

	/**
	 * Throws once cancelled and otherwise pauses 10 ms; callApi turns an exception raised while
	 * cancelled into 2004.
	 */
	public final void execute() throws XmlParseException {
		if (this.cancelled) {
			throw new XmlParseException("Request cancelled!");
		}
		try {
			Thread.sleep(10L);
		}
		catch (InterruptedException ex) {}
	}
}
