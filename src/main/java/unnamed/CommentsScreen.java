/*
 * Shows a status post with its comments and an input area. On the user's own profile the input
 * either sets a new status or adds a comment; on a friend's profile it adds a comment and a key
 * toggles a like. Data arrives through queued requests whose onComplete callbacks start the next
 * request or rebuild the list: friend loader, comments request, rebuild; or status update, contact
 * loader, rebuild. setVisible4 loads data the first time the screen is shown and rebuilds when a
 * completion has flagged it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CommentsScreen extends BaseScreen implements TaskListener {
	private ScrollableListView activeLoader;
	private int maxLength = 1024;
	private InputArea inputPanel;
	private String targetUid;
	/**
	 * Post being shown. While it is null, rebuildLists builds only the empty list, without the
	 * input area.
	 */
	private StatusUpdate dataSource;
	/**
	 * Status id of dataSource. Switching from mode 0 to mode 1, and the left softkey label in mode
	 * 0, need it to be non-null and not "0".
	 */
	private String lastValue;
	private boolean isFriendProfile;
	/**
	 * 0 means the input sets the user's status, 1 means it adds a comment; only an own profile can
	 * switch between them.
	 */
	private int modeIndex;
	/**
	 * True when the current user, or an entry with an empty uid, is in dataSource.comments;
	 * decides like versus unlike on the toggle key.
	 */
	private boolean hasFriendEntry;
	private boolean hasComments = false;
	private String currentUid;
	private String sessionKey;
	private AccountSession commentLoader;
	/**
	 * Last request this screen queued. onComplete and onError clear it only when the finished
	 * request is this same object, and no text is submitted while it is set.
	 */
	private Response pendingTask;
	/**
	 * Set by completions that replace the data; while it is set, setVisible4 rebuilds the list.
	 */
	private boolean needsRebuild;
	/**
	 * Blocks a second like or unlike while one is running; cleared on completion or error.
	 */
	private boolean commentPosted = false;
	private boolean needsRefresh = false;

	public CommentsScreen(String uid) {
		super(true);
		setEnabled(false);
		targetUid = uid;
		isFriendProfile = true;
		// Starts in comment mode for a friend. If the uid matches the logged-in user it switches
		// to own-status mode. If getUserId throws, currentUid stays null and friend mode is kept.
		modeIndex = 1;
		setOrder(0);
		try {
			currentUid = Api.getInstance().getUserId();
			if (currentUid.equals(targetUid)) {
				modeIndex = 0;
				isFriendProfile = false;
			}
		} catch (RequestException e) {
			e.printStackTrace();
		}
		attach(Localizer.getString(23));
		// If visible3 is true, there is no list yet, so setVisible4 calls onTick to start loading.
		setVisible4(visible3);
	}

	/**
	 * Queues a CommentsRequest for the given status id. Its completion merges authors into the
	 * post and flags a rebuild.
	 */
	private void startTask(String statusId) {
		pendingTask = new CommentsRequest(this, statusId);
		Api.getInstance().enqueue(pendingTask);
	}

	/**
	 * Disposes any old list and recreates the list and input area from dataSource, so callers must
	 * set dataSource first.
	 */
	private void rebuildLists() {
		// Clear old list, if exists
		if (activeLoader != null) {
			activeLoader.dispose();
			removeChild(activeLoader.itemList.rootContainer);
			activeLoader = null;
		}
		lastValue = (dataSource == null) ? null : dataSource.getStatusId();
		hasComments = (dataSource != null) && dataSource.hasComments;
		// Scans the vector for an entry by the current user; an empty uid also counts as a match.
		boolean commentOwner = false;
		if (dataSource != null) {
			Vector comments = dataSource.comments;
			if (comments != null) {
				Enumeration iter = comments.elements();
				while (iter.hasMoreElements()) {
					UidResult c = (UidResult) iter.nextElement();
					String editorUid = c.getUid();
					if (editorUid.equals(currentUid) || editorUid.equals("")) {
						commentOwner = true;
						break;
					}
				}
			}
		}
		hasFriendEntry = commentOwner;
		// The softkeys depend on hasFriendEntry and lastValue, so they are set only after both are
		// updated.
		onBegin();
		inputPanel = new InputArea(LayoutItem.ALIGN_LEFT,
				Localizer.getString(25),
				Localizer.getString(22), maxLength,
				LauncherConfig.bodyFont, LauncherConfig.plainFont, 3);
		inputPanel.setListener(SoftkeysBar.getInstance(), Localizer
				.getString(117));
		inputPanel.focusable = true;
		// The list starts below the title and takes the height left after the input area, softkeys
		// bar and title.
		activeLoader = new ScrollableListView(theme, getClock(), true, getTitleHeight(),
				LayoutItem.ALIGN_RIGHT - inputPanel.getMinHeight()
						- SoftkeysBar.getInstance().getMinHeight() - getTitleHeight());
		addChild(activeLoader.itemList.rootContainer);
		if (dataSource == null) {
			return; // nothing to add to list
		}

		String sourceUid = dataSource.getUid();
		Vector commentList = dataSource.friends;
		Hashtable authorCache = dataSource.extraData;
		sessionKey = dataSource.getPostId();
		long localTime = Api.getInstance().getServerTime();
		// The post itself is always the first row; comment rows follow it.
		commentLoader = new AccountSession(dataSource,
				localTime, visible3, !isFriendProfile);
		activeLoader.addItem(commentLoader);
		if (commentList.size() > 0) {
			// Walks the vector from its last element to its first, so the first element becomes
			// the last row.
			for (int i = commentList.size() - 1; i >= 0; --i) {
				CommentItem2 comment = (CommentItem2) commentList
						.elementAt(i);
				String commentUid = comment.getFrom();
				// Rows by the post's own author use the AccountSession row type; all other rows
				// use OfflineSession.
				if (commentUid.equals(sourceUid)) {
					activeLoader.addItem(new AccountSession(comment,
							localTime, authorCache, visible3,
							!isFriendProfile));
				} else {
					activeLoader.addItem(new OfflineSession(comment,
							visible3, localTime, authorCache,
							!isFriendProfile));
				}
			}
		}
		activeLoader.scrollToEnd();
		// Set the input area view
		inputPanel.setPosition(inputPanel.x, LayoutItem.ALIGN_RIGHT / 2
				- inputPanel.getMinHeight() / 2
				- SoftkeysBar.getInstance().getMinHeight() << 8);
		// The y passed to setPosition above is shifted by 8 as a whole, because << binds looser
		// than subtraction: a difference of 110 becomes 28160.
		inputPanel.container.focusable = true;
		inputPanel.container.setPosition(inputPanel.x,
				inputPanel.y);
		addChild(inputPanel.container);
		addChild(inputPanel);
		inputPanel.setFocused(true);
		activeLoader.setSelectorVisible(false);
	}

	public final void onShow() {
	}

	/**
	 * Offers a key first to the input, then to the list, and only then to the screen's own keys.
	 * The order of the branches decides which part gets the key.
	 */
	public final void setStyle(KeyState aState) {
		// Check if a right key was pressed (switch from input text to
		// comments)
		if (aState.isPressed(4) && inputPanel != null
				&& inputPanel.isChecked()) {
			inputPanel.setFocused(false);
			activeLoader.setSelectorVisible(true);
			activeLoader.scrollToEnd();
		}
		else if (inputPanel != null && inputPanel.isChecked()
				&& inputPanel.handleKey(aState)) {
		// Check if left key was pressed on the last comment (switch from
		// comments to input text)
		} else if (inputPanel != null && aState.isPressed(8)
				&& activeLoader != null
				&& activeLoader.itemList.cursorIndex == activeLoader.getItemCount() - 1) {
			// Reached only when the cursor is on the last row, so moving past the bottom of the
			// list puts focus back in the input.
			inputPanel.setFocused(true);
			activeLoader.setSelectorVisible(false);
		} else if (activeLoader != null && activeLoader.handleKey(aState)) {
		} else if (aState.isPressed(8388608)) {
			// The key is consumed before notifying, so it is not handled again in the same update.
			aState.markConsumed(8388608);
			aState.update();
			notifyListener(true);
			return;
		} else if (aState.isPressed(16)) {
			// Submits only while the input has focus and no request is pending. The text is
			// cleared before the request runs.
			if (inputPanel != null && inputPanel.isChecked() && (pendingTask != null) == false) {
				String inputText = inputPanel.getText();
				inputPanel.setText("");
				switch (modeIndex) {
				// Status mode sends empty text; comment mode below skips it.
				case 0: {
					if (inputText != null) {
						pendingTask = new SetStatusRequest(this, inputText);
						Api.getInstance().enqueue(pendingTask);
					}
					break;
				}
				case 1: {
					if (inputText != null && inputText.equals("") == false) {
						pendingTask = new AddCommentRequest2(this,
								currentUid, sessionKey, inputText);
						Api.getInstance().enqueue(pendingTask);
					}
					break;
				}
				default:
					break;
				}
				return;
			}
		} else if (aState.isPressed(2097152)) {
			// On an own profile this key switches input modes instead of liking. Moving into
			// comment mode needs a real status id.
			if (isFriendProfile == false) {
				switch (modeIndex) {
				case 0: {
					if (lastValue != null && lastValue.equals("0") == false) {
						setMode(1);
					}
					break;
				}
				case 1: {
					setMode(0);
					break;
				}
				default:
					break;
				}
				return;
			}
			// On a friend's profile, the like is toggled only if the post reports hasComments. It
			// unlikes when the user already has an entry.
			if (hasComments && !commentPosted) {
				commentPosted = true;
				if (hasFriendEntry) {
					pendingTask = new RemoveLikeRequest(this,
							currentUid, sessionKey);
					Api.getInstance().enqueue(pendingTask);
				} else {
					pendingTask = new LikeRequest(this, currentUid,
							sessionKey);
					Api.getInstance().enqueue(pendingTask);
				}
			}
		}
	}

	/**
	 * Sets the input's hint and title for the mode, then refreshes the softkeys and scrolls the
	 * list to its end.
	 */
	private void setMode(int newMode) {
		modeIndex = newMode;
		switch (modeIndex) {
		case 0: {
			inputPanel.setInitialText(Localizer
					.getString(111));
			inputPanel.setTitle(Localizer
					.getString(144));
			break;
		}
		case 1: {
			inputPanel.setInitialText(Localizer.getString(25));
			inputPanel.setTitle(Localizer.getString(22));
			break;
		}
		}
		onBegin();
		activeLoader.scrollToEnd();
	}

	public final void startTransitionIn() {
		super.startTransitionIn();
		if (activeLoader != null && activeLoader.itemList.hasSelectable()
				&& activeLoader.itemList.selectedItem != null) {
			activeLoader.itemList.selectedItem.setFocused(true);
		}
	}

	/**
	 * In mode 0 the left label appears only when a status id exists. In mode 1 a friend's profile
	 * shows like or unlike only for posts with hasComments.
	 */
	public final void onBegin() {
		switch (modeIndex) {
		case 0: {
			if (lastValue != null && lastValue.equals("0") == false) {
				SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(117),
						"", Localizer.getString(113));
			} else {
				SoftkeysBar.getInstance().setSoftkeys("", "", Localizer
						.getString(113));
			}
			break;
		}
		case 1: {
			if (isFriendProfile) {
				String rightOption = "";
				if (hasComments) {
					if (hasFriendEntry) {
						rightOption = Localizer.getString(137);
					} else {
						rightOption = Localizer.getString(123);
					}
				}
				SoftkeysBar.getInstance().setSoftkeys(rightOption, "",
						Localizer.getString(113));
			} else {
				SoftkeysBar.getInstance().setSoftkeys(Localizer
						.getString(135), "",
						Localizer.getString(113));
			}
			break;
		}
		default:
			break;
		}
	}

	public final void onError(Response result) {
		if (result == pendingTask) {
			pendingTask = null;
		}
		if ((result instanceof LikeRequest)
				|| (result instanceof RemoveLikeRequest)) {
			commentPosted = false; // allow retries
		}
	}

	/**
	 * Each finished request starts the next step of the load chain. Results with a nonzero count
	 * only free pendingTask.
	 */
	public final void onComplete(Response result) {
		if (result == pendingTask) {
			pendingTask = null;
		}
		if (result.getCount() == 0) {
			if (result instanceof AddCommentRequest2) {
				AddCommentRequest2 source = (AddCommentRequest2) result;
				String sourceId = source.responseText;
				// The text returned by the add-comment call is used as the status id for reloading
				// the comments.
				startTask(sourceId);
				HomescreenBridge.getInstance().sendInvocation(18);
			} else if (result instanceof CommentsRequest) {
				CommentsRequest source = (CommentsRequest) result;
				Vector comments = source.comments;
				Hashtable authorCache = source.authorCache;
				// Authors from the reply are merged into the existing map, skipping users whose
				// uid is null or empty. If there is no map yet, the reply's map is taken as it is.
				if (comments != null && dataSource != null) {
					Hashtable data = dataSource.extraData;
					if (data == null) {
						dataSource.extraData = authorCache;
					} else {
						if (authorCache != null) {
							Enumeration iter = authorCache.elements();
							if (iter != null) {
								while (iter.hasMoreElements()) {
									User user = (User) iter.nextElement();
									if (user != null
											&& user.getUid() != null
											&& user.getUid().equals("") == false) {
										data.put(user.getUid(), user);
									}
								}
							}
						}
					}
					// Stores the comments and their count on the post, keeps its other two values,
					// then drops the old list so the rebuild starts fresh.
					dataSource.setLikes(comments,
							comments.size(), dataSource.hasLikes,
							dataSource.attribution);
					if (activeLoader != null) {
						removeChild(activeLoader.itemList.rootContainer);
						activeLoader.dispose();
						activeLoader = null;
					}
				}
				// The rebuild is deferred: update calls setVisible4, which sees needsRebuild and
				// calls rebuildLists.
				needsRebuild = true;
				needsRefresh = true;
			} else if (result instanceof SetStatusRequest) {
				pendingTask = new SingleContactLoader(this);
				Api.getInstance().enqueue(pendingTask);
			} else if (result instanceof SingleContactLoader) {
				SingleContactLoader source = (SingleContactLoader) result;
				dataSource = source.contact.source;
				rebuildLists();
			} else if (result instanceof SingleFriendLoader) {
				SingleFriendLoader source = (SingleFriendLoader) result;
				dataSource = source.friend;
				Vector v = (dataSource == null) ? null : dataSource.friends;
				// Comments are fetched using the cid of the first element of friends; if there is
				// none, the post is shown as it is.
				if (v != null && v.size() > 0) {
					CommentItem2 comment = (CommentItem2) v.firstElement();
					startTask(comment.getCid());
				} else {
					needsRebuild = true;
					needsRefresh = true;
				}
			} else if (result instanceof LikeRequest) {
				// Adds the current user's uid to the post row's list so the like shows without a
				// reload, then recreates the list through setVisible4.
				hasFriendEntry = true;
				CommentView loader = commentLoader;
				String toggleUid = currentUid;
				Hashtable parameters = new Hashtable();
				parameters.put("uid", toggleUid);
				loader.friends.addElement(new UidResult(parameters));
				onBegin();
				removeChild(activeLoader.itemList.rootContainer);
				activeLoader.dispose();
				activeLoader = null;
				setVisible4(visible3);
				activeLoader.scrollToEnd();
				inputPanel.setFocused(false);
				inputPanel.setFocused(true);
				commentPosted = false; // allow retries
			} else if (result instanceof RemoveLikeRequest) {
				hasFriendEntry = false;
				// Removes the user from the post row's list locally before the list is recreated.
				commentLoader.removeFriend(currentUid, true);
				onBegin();
				removeChild(activeLoader.itemList.rootContainer);
				activeLoader.dispose();
				activeLoader = null;
				setVisible4(visible3);
				activeLoader.scrollToEnd();
				inputPanel.setFocused(false);
				inputPanel.setFocused(true);
				commentPosted = false; // allow retries
			}
		}
	}

	/**
	 * Runs the refresh flagged by a completion on the UI update path rather than inside the
	 * callback.
	 */
	public final void update() {
		super.update();
		if (needsRefresh) {
			needsRefresh = false;
			this.setVisible4(visible3);
		}
	}

	/**
	 * An own profile reads the current user's post directly and rebuilds at once. A friend's
	 * profile is loaded asynchronously and rebuilt in onComplete. If getCurrentUser throws,
	 * dataSource stays null and only the empty list is built.
	 */
	public final void onTick() {
		if (!isFriendProfile) { // own status
			dataSource = null;
			try {
				User item = Api.getInstance().getCurrentUser();
				dataSource = item.source;
			} catch (RequestException e) {
				e.printStackTrace();
			}
			rebuildLists();
		} else { // friend's profile
			pendingTask = new SingleFriendLoader(this, targetUid);
			Api.getInstance().enqueue(pendingTask);
		}
	}

	/**
	 * Rebuilds when flagged, or loads data when shown with no list, then tells every row that
	 * listens for index changes: 0 when visible, 1 when hidden.
	 */
	public final void setVisible4(boolean newState) {
		super.setVisible4(newState);
		if (needsRebuild) {
			rebuildLists();
		} else if (newState && activeLoader == null) {
			onTick(); // populate empty lists on demand
		}
		if (activeLoader != null) {
			for (int i = 0; i < activeLoader.getItemCount(); ++i) {
				ListRow elem = activeLoader.getItem(i);
				if (elem instanceof IndexListener2) {
					IndexListener2 observer = (IndexListener2) elem;
					observer.onIndexChanged(newState ? 0 : 1);
				}
			}
		}
	}
}
