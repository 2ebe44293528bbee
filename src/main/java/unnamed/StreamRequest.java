package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class StreamRequest extends LoadingTask implements StatusListener2 {

	private Vector posts = new Vector();

	private Hashtable profiles = new Hashtable();

	private Hashtable albums = new Hashtable();

	protected int limit; // maximum number of posts to retrieve

	private int depth; // current element depth

	private ApiResponse pendingPost; // post to add when end-tag is received

	private ApiResponse currentNode; // current item to add children to

	private boolean fastMode; // selects the request priority

	private boolean legacyApi; // whether the listener receives the profile and album tables

	public StreamRequest(TaskListener aListener, boolean fast) {
		depth = 0;
		pendingPost = null;
		currentNode = null;
		legacyApi = false;
		listener = aListener;

		if (listener instanceof ResponseListener) {
			legacyApi = true;
		}

		limit = Math.min(50, 15);
		fastMode = fast;
	}

	/**
	 * Retrieves the current user's home page stream.
	 */

	public void start() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.stream.get");
		params.put("limit", "" + limit);
		execute(params);
	}

	/**
	 * Sets the part of the response-cache key that tells this stream apart
	 * (the wall's uid), so each stream's answer is cached on its own.
	 */
	public final void setKeySuffix(String suffix) {
		keySuffix = suffix;
	}

	/**
	 * Drops this stream's cached answer, so the next load asks the server.
	 */
	public final void invalidateCache() {
		CacheManager.getInstance().remove(getClass().getName() + keySuffix);
	}

	/**
	 * Fetches data from the API based on the parameters supplied, and parses it
	 * into a news feed.
	 */

	public final void execute(Hashtable params) {
		notifyLoading();

		ApiResponse resp = new ApiResponse();

		int priority = (fastMode ? 4 : 5);
		progress = callApi(params, resp, priority, !legacyApi);

		if (legacyApi) {
			// Parse the profile and album blocks separately before
			// parsing the whole body.
			if (progress == 0 && rawBody != null) {
				int idx;
				String str = new String(rawBody);

				String userBlock = "<profiles list=\"true\"";
				String userEndTag = "</profiles>";

				idx = str.indexOf(userBlock);
				int end = str.indexOf(userEndTag, idx);
				if (idx != -1 && end != -1) {
					end += userEndTag.length();
					String tmpStr = str.substring(idx, end);
					ByteArrayInputStream stream = new ByteArrayInputStream(tmpStr.getBytes());
					try {
						// This fragment is parsed with a limit of 100.
						XmlParser parser = new XmlParser();
						ApiResponse node = parser.parseLimited(stream, 100, this);
						parseProfiles(node);
					} catch (Exception e) {
					}
				}

				String albumBlock = "<albums list=\"true\"";
				String albumEndTag = "</albums>";

				idx = str.indexOf(albumBlock);
				end = str.indexOf(albumEndTag, idx);
				if (idx != -1 && end != -1) {
					end += albumEndTag.length();
					String tmpStr = str.substring(idx, end);
					ByteArrayInputStream stream = new ByteArrayInputStream(tmpStr.getBytes());
					try {
						// This fragment is parsed with a limit of 100.
						XmlParser parser = new XmlParser();
						ApiResponse node = parser.parseLimited(stream, 100, this);
						parseAlbums(node);
					} catch (Exception e) {
					}
				}

				if (cancelled) {
					progress = 2004;
					if (listener != null) {
						listener.onComplete(this);
					}
					return;
				}

				// Hand the profile and album information to the listener.
				if (listener instanceof ResponseListener) {
					((ResponseListener) listener).onResponse(this, profiles, albums);
				}

				// Parse the whole body; posts are collected by the handler methods.
				try {
					XmlParser parser = new XmlParser();
					parser.parse(new ByteArrayInputStream(rawBody), this);
				} catch (Exception e) {
					if (progress == 2004) {
						// The handler has already notified the listener.
						return;
					}
				}
			}
		} else if (progress == 0 && resp.getName().equalsIgnoreCase("stream_get_response")) {

			// Parse the news feed
			ApiResponse postList = resp.getChild("posts");
			ApiResponse profileList = resp.getChild("profiles");
			ApiResponse albumList = resp.getChild("albums");

			Post p;
			if (postList != null) {
				for (int i = 0; i < postList.getChildCount(); ++i) {
					p = buildPost(postList.getChildAt(i));
					if (p != null) {
						posts.addElement(p);
					}
				}
			}
			parseProfiles(profileList);
			parseAlbums(albumList);
		}

		// Notify the listener that this task is complete
		if (listener != null) {
			listener.onComplete(this);
		}
	}

	/**
	 * Builds a post structure from an ApiResponse node.
	 * 
	 * @param node
	 *            an ApiResponse with parsed XML data
	 * @return a Post struct, with all available properties defined, or null if
	 *         parsing failed
	 */

	private static Post buildPost(ApiResponse node) {
		if (node == null) {
			return null;
		}
		ResponseBuilder builder = ResponseBuilder.getInstance();

		Post post;
		try {
			post = (Post) builder.buildResponse(2, node);
		} catch (Exception e) {
			return null;
		}
		if (post != null) {
			ApiResponse comments = node.getChild("comments");
			if (comments != null) {
				Vector commentList = new Vector();
				ApiResponse tmp;
				ApiResponse canPost = comments.getChild("can_post");
				ApiResponse count = comments.getChild("count");
				ApiResponse list = comments.getChild("comment_list");
				if (list != null) {
					for (int i = 0; i < list.getChildCount(); ++i) {
						tmp = list.getChildAt(i);
						CommentItem2 cmt;
						cmt = (CommentItem2) builder.buildResponse(18, tmp);
						if (cmt != null) {
							commentList.insertElementAt(cmt, 0);
						}
					}
				}
				// Without a "count" value, the number of comments
				// in the returned list is used.
				int total;
				if (count != null && count.getValue().length() > 0) {
					total = Integer.parseInt(count.getValue());
				} else {
					total = commentList.size();
				}
				// Check whether new comments may be posted
				if (canPost != null && canPost.getValue().length() > 0 && !canPost.getValue().equalsIgnoreCase("0")) {
					post.setReplies(commentList, total, true);
				} else {
					post.setReplies(commentList, total, false);
				}
			} // end <comments>

			ApiResponse likes = node.getChild("likes");
			if (likes != null) {
				Vector likerList = new Vector();
				Hashtable likerTable = new Hashtable();
				ApiResponse tmp;
				ApiResponse canLike = likes.getChild("can_like");
				ApiResponse count = likes.getChild("count");
				if (count != null && count.getValue().length() > 0 && !count.getValue().equalsIgnoreCase("0")) {
					ApiResponse user = likes.getChild("user_likes");
					if (user != null && user.getValue().length() > 0 && !user.getValue().equalsIgnoreCase("0")) {
						UidResult likerDetails = (UidResult) builder.buildResponse(21, null);
						if (likerDetails != null) {
							try {
								likerTable.put(Api.getInstance().getUserId(), likerDetails);
							} catch (RequestException e) {
							}
							likerList.addElement(likerDetails);
						}
					}
					ApiResponse likers = likes.getChild("friends");
					if (likers != null && likers.getChildCount() > 0) {
						for (int i = 0; i < likers.getChildCount(); ++i) {
							tmp = likers.getChildAt(i);
							UidResult likerDetails;
							likerDetails = (UidResult) builder.buildResponse(21, tmp);
							if (likerDetails != null) {
								likerTable.put(likerDetails.getUid(), likerDetails);
								likerList.addElement(likerDetails);
							}
						}
					}
					likers = likes.getChild("sample");
					if (likers != null && likers.getChildCount() > 0) {
						for (int i = 0; i < likers.getChildCount(); ++i) {
							tmp = likers.getChildAt(i);
							UidResult likerDetails;
							likerDetails = (UidResult) builder.buildResponse(21, tmp);
							if (likerDetails != null) {
								if (!likerTable.containsKey(likerDetails.getUid())) {
									likerTable.put(likerDetails.getUid(), likerDetails);
									likerList.addElement(likerDetails);
								}
							}
						}
					}
				}
				// Without a "count" value, the number of likes
				// in the returned list is used.
				int total;
				if (count != null && count.getValue().length() > 0) {
					total = Integer.parseInt(count.getValue());
				} else {
					total = likerList.size();
				}
				// Check whether the post may be liked
				if (canLike != null && canLike.getValue().length() > 0 && !canLike.getValue().equalsIgnoreCase("0")) {
					post.setLikes(likerList, total, true);
				} else {
					post.setLikes(likerList, total, false);
				}
			} // end <likes>
		}

		return post;
	}

	/**
	 * Parses a list of user profiles.
	 * 
	 * @param list
	 *            an ApiResponse with parsed XML data
	 */

	private void parseProfiles(ApiResponse list) {
		if (list != null) {

			ApiResponse userData;
			User userDetails;
			ResponseBuilder builder = ResponseBuilder.getInstance();
			RecordCache2 cache = Api.getInstance().getCache();

			for (int i = 0; i < list.getChildCount(); ++i) {
				userData = list.getChildAt(i);
				userDetails = (User) builder.buildResponse(19, userData);
				if (userDetails != null) {
					profiles.put(userDetails.getUid(), userDetails);

					// Also store the profile in the record cache, if there is one.
					if (cache != null) {
						cache.putRecord(userDetails, false, false);
					}
				}
			}
		}
	}

	/**
	 * Parses a list of albums.
	 * 
	 * @param list
	 *            an ApiResponse with parsed XML data
	 */

	private void parseAlbums(ApiResponse list) {
		if (list != null) {

			ApiResponse albumData;
			Album albumDetails;
			ResponseBuilder builder = ResponseBuilder.getInstance();

			for (int i = 0; i < list.getChildCount(); ++i) {
				albumData = list.getChildAt(i);
				albumDetails = (Album) builder.buildResponse(20, albumData);
				if (albumDetails != null) {
					albums.put(albumDetails.getAlbumId(), albumDetails);
				}
			}
		}
	}

	/**
	 * Resets the element depth.
	 */

	public final void onConnected() {
		depth = 0;
	}

	/**
	 * Handler method that is called when an element end tag is parsed.
	 * 
	 * @param str
	 *            name of the element
	 */

	public final void onText(String str) {

		if (cancelled) {
			progress = 2004;
			if (listener != null) {
				listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}

		// Step back to the parent node
		--depth;
		if (currentNode != null) {
			currentNode = currentNode.parent;
		}

		// If we are at the correct tree depth, add the post
		// to the news feed.
		if (depth == 2) {
			if (str != null && str.equalsIgnoreCase("stream_post")) {
				if (pendingPost != null) {
					try {
						notifyEvent(buildPost(pendingPost));
					} catch (Exception e) {
					}
					pendingPost = null;
					currentNode = null;
				}
			}
		}
	}

	/**
	 * Resets the element depth.
	 */

	public final void onClose() {
		depth = 0;
	}

	/**
	 * Handler method that is called when an element start tag is parsed. Posts
	 * and their child elements are stored together with their attributes.
	 * 
	 * @param str
	 *            name of the element
	 * @param attr
	 *            a hashtable containing any available attributes
	 */

	public final void onResponse(String str, Hashtable attr) {

		if (cancelled) {
			progress = 2004;
			if (listener != null) {
				listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}

		++depth;

		// At depth 3 only posts are recorded; deeper elements are
		// added to the current post.
		if (depth == 3) {
			if (str.equalsIgnoreCase("stream_post")) {
				pendingPost = new ApiResponse(str, null);
				pendingPost.attributes = attr;
				currentNode = pendingPost;
			}
		} else if (depth > 3) {
			if (currentNode != null) {
				ApiResponse child = new ApiResponse(str, currentNode);
				child.attributes = attr;
				currentNode.addChild(child);
				currentNode = child;
			}
		}
	}

	/**
	 * Handler method that is called when text within an element is parsed.
	 * 
	 * @param str
	 *            the string contents
	 */

	public final void onError(String str) {

		if (cancelled) {
			progress = 2004;
			if (listener != null) {
				listener.onComplete(this);
			}
			throw rethrow(new Exception("Parsing cancelled."));
		}
		if (currentNode != null) {
			currentNode.value = str;
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
