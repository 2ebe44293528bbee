package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads photo albums for a user. Runs two FQL queries: the first
 * (only when no album ID is given) fetches photos the subject is
 * tagged in, the second fetches the user's own albums, optionally
 * restricted to one album ID. Results are collected as
 * {@link Album} records.
 *
 * <p>When the listener is an {@code ActionHandler}, the raw response
 * body of the album query is streamed through an {@code XmlParser}
 * and each album is handed on as soon as it is complete; parsing can
 * be cancelled midway. Otherwise the albums are read from the parsed
 * response and added to {@code albums}.</p>
 */
public final class AlbumLoader extends LoadingTask implements StatusListener2 {

	/** Accumulated Album records, photo-tag album first if found. */
	public Vector albums;

	/** User ID whose photos and albums are being loaded. */
	private String userId;

	/** True when the listener is an ActionHandler (streaming path). */
	private boolean sessionBased;

	/** Selects the mode passed with the photo-tag query. */
	private boolean cachedFirst;

	/** Non-null when loading a specific album by AID. */
	private String albumId;

	// --- Transient parsing state for the streaming path ---

	/** XML element nesting depth during streaming parse. */
	private int depth;

	/** Root album element being accumulated during streaming parse. */
	private ApiResponse currentAlbum;

	/** Parent node for the next incoming element during streaming parse. */
	private ApiResponse currentNode;

	/**
	 * Creates an AlbumLoader. Sets sessionBased to true if the listener
	 * implements ActionHandler, enabling the streaming XmlParser path.
	 *
	 * @param listener    callback to invoke on completion
	 * @param userId      the uid to load albums for
	 * @param cachedFirst selects the mode of the photo-tag query
	 */
	public AlbumLoader(TaskListener listener, String userId, boolean cachedFirst) {
		this.albums = new Vector();
		this.userId = null;
		this.sessionBased = false;
		this.cachedFirst = false;
		this.depth = 0;
		this.currentAlbum = null;
		this.currentNode = null;
		super.listener = listener;
		this.userId = userId;
		this.cachedFirst = cachedFirst;
		if (this.listener instanceof ActionHandler) {
			this.sessionBased = true;
		}
	}

	/**
	 * Creates an AlbumLoader that loads a specific album by AID.
	 *
	 * @param listener callback to invoke on completion
	 * @param userId   the uid to load albums for
	 * @param aid      the album ID to load
	 */
	public AlbumLoader(TaskListener listener, String userId, String aid) {
		this(listener, userId, false);
		this.albumId = aid;
	}

	/**
	 * Sets the part of the response-cache key that tells this load apart
	 * (the uid whose photos are shown).
	 */
	public final void setKeySuffix(String suffix) {
		keySuffix = suffix;
	}

	/**
	 * Loads photos and albums and notifies the listener when done.
	 * If parsing is cancelled on the streaming path, progress is set
	 * to 2004 and the listener is notified.
	 */
	public final void start() {

		this.notifyLoading();

		int albumCacheMode;
		String fqlPhotosAlbum, fqlQuery;
		Hashtable formData = new Hashtable();

		fqlPhotosAlbum = "SELECT pid,created FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=" + quote(userId) + ") ORDER BY created DESC";

		formData.put("method", "facebook.fql.query");
		formData.put("query", fqlPhotosAlbum);

		ApiResponse response = new ApiResponse();

		Album messageAlbum;
		if (this.albumId == null) {
			albumCacheMode = this.cachedFirst ? 0 : 1;
			super.progress = this.callApi(formData, response, albumCacheMode);

			if (super.progress == 0 && response.getName().equalsIgnoreCase("fql_query_response") && response.getChildCount() > 0) {
				messageAlbum = (Album) ResponseBuilder.getInstance().buildResponse(5, response);
				if (messageAlbum != null) {
					messageAlbum.setSubjectId(this.userId);
					if (this.sessionBased) {
						this.notifyEvent(messageAlbum);
					} else {
						this.albums.addElement(messageAlbum);
					}
				}
			}
		}

		fqlQuery = "SELECT aid,cover_pid,name,modified,size FROM album WHERE owner=" + quote(this.userId);

		if (this.albumId != null) {
			fqlQuery = fqlQuery + " AND aid=" + quote(this.albumId);
		}

		fqlQuery = fqlQuery + " ORDER BY modified DESC";

		formData.clear();
		formData.put("method", "facebook.fql.query");
		formData.put("query", fqlQuery);

		super.progress = this.callApi(formData, response, 3, !this.sessionBased);

		if (this.sessionBased) {
			// Stream the raw response body through the XML parser
			if (super.progress == 0 && super.rawBody != null) {
				try {
					new XmlParser().parse(new ByteArrayInputStream(this.rawBody), this);
				} catch (Exception e) {
				}
				if (this.cancelled) {
					// The parser callbacks already notified the listener if they saw the cancel
					if (super.progress != 2004) {
						super.progress = 2004;
						if (this.listener != null) {
							this.listener.onComplete(this);
						}
					}
					return;
				}
			}
		} else if (super.progress == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
			// Read the albums from the already parsed response
			int i = 0;
			while (i < response.getChildCount()) {
				messageAlbum = parseAlbum(response.getChildAt(i));
				if (messageAlbum != null) {
					this.albums.addElement(messageAlbum);
				}
				++i;
			}
		}

		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}

	/**
	 * Converts an ApiResponse node into an Album through the
	 * ResponseBuilder singleton.
	 *
	 * @param node the ApiResponse node to convert
	 * @return the built Album, or null if the node is null or not an album element
	 */
	private static String quote(String value) {
		StringBuffer sb = new StringBuffer("'");
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\'' || c == '\\') {
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}

	private static Album parseAlbum(ApiResponse node) {
		if (node == null || !node.getName().equalsIgnoreCase("album")) {
			return null;
		}
		return (Album) ResponseBuilder.getInstance().buildResponse(6, node);
	}

	// --- Streaming XML parser callbacks ---

	public final void onConnected() {
		this.depth = 0;
	}

	public final void onText(String text) {
		if (this.cancelled) {
			super.progress = 2004;
			if (this.listener != null) {
				this.listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}
		--this.depth;
		if (this.currentNode != null) {
			this.currentNode = this.currentNode.parent;
		}
		if (this.depth == 1 && text != null && text.equalsIgnoreCase("album") && this.currentAlbum != null) {
			try {
				this.notifyEvent(parseAlbum(this.currentAlbum));
			} catch (Exception ex) {
			}
			this.currentAlbum = null;
			this.currentNode = null;
		}
	}

	public final void onClose() {
		this.depth = 0;
	}

	public final void onResponse(String name, Hashtable attrs) {
		if (this.cancelled) {
			super.progress = 2004;
			if (this.listener != null) {
				this.listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}
		++this.depth;
		if (this.depth == 2 && name.equalsIgnoreCase("album")) {
			this.currentAlbum = new ApiResponse(name, null);
			this.currentAlbum.attributes = attrs;
			this.currentNode = this.currentAlbum;
		} else if (this.depth > 2 && this.currentNode != null) {
			ApiResponse child = new ApiResponse(name, this.currentNode);
			child.attributes = attrs;
			this.currentNode.addChild(child);
			this.currentNode = child;
		}
	}

	public final void onError(String text) {
		if (this.cancelled) {
			super.progress = 2004;
			if (this.listener != null) {
				this.listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}
		if (this.currentNode != null) {
			this.currentNode.value = text;
		}
	}

	// Throws a checked exception from callbacks whose interface declares none.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
