/*
 * Shows a two-way message thread between ownId and otherId as a scrolling list ending in a text
 * input, and posts typed text. Becoming visible starts a fetch of ownId-to-otherId posts, and its
 * completion starts the reverse fetch. The second result is merged by timestamp, then rebuildList
 * recreates the list. currentRequest holds the one request in flight: replies to anything else are
 * ignored, and a new post is sent only while it is null. A completed post discards the list and
 * starts both fetches again.
 */
package unnamed;

import java.util.Vector;

public final class ThreadScreen extends BaseScreen implements TaskListener {

	public String	otherId,
					ownId;
	
	public long lastTimestamp;
	
	private ScrollableListView				threadList;
	
	private Vector pendingItems;
	/**
	 * 0 before any fetch, 1 while waiting for the first fetch, 2 while waiting for the reverse
	 * fetch.
	 */
	private int state = 0;
	private boolean sendPending;
	private String text;
	private int bufferSize = 1024;
	private SessionListener sessionListener;
	private Response currentRequest;
	private InputArea inputField;

	public ThreadScreen(SessionListener listener) {
		super(true);
		setVisible(false);
		sendPending = false;
		sessionListener = listener;
    }
	
	private void startRequest() {
		state = 1;
		pendingItems = null;
        currentRequest = new ThreadFetchRequest(this, ownId, otherId);
        Api.getInstance().enqueue(currentRequest);
	}

	/**
	 * Discards any previous list, then adds pendingItems from last to first. Because the merge
	 * places newer timestamps earlier, the oldest message ends up at the top and scrollToEnd shows
	 * the newest.
	 */
	private void rebuildList() {
		if (threadList != null) {
			threadList.dispose();
			removeChild(threadList.itemList.rootContainer);
		}
		threadList = new ScrollableListView(theme, getClock(), getTitleHeight());
		
		addChild(threadList.itemList.rootContainer);
		
		if(pendingItems != null && pendingItems.size() > 0) {
			for(int i = pendingItems.size() - 1; i >= 0; i--){
				ChatMessage item = (ChatMessage)pendingItems.elementAt(i);
				
				if(item.sender.getUid().equals(ownId)) {
					threadList.addItem(new AccountSession(item, visible3, lastTimestamp));
				}
				else {
					threadList.addItem(new OfflineSession(item, visible3, lastTimestamp));
				}
			}
		}
		
	    // Text input, preceded by a spacer filling the remaining space
	    inputField = new InputArea(LayoutItem.ALIGN_LEFT,
	                    Localizer.getString(25),
	                    Localizer.getString(193),
	                    bufferSize, LauncherConfig.bodyFont, LauncherConfig.plainFont,
	                    3);
	
	    // The spacer pads the list so the input sits at the bottom: with a content height of 200
	    // and an input minimum of 60, a 140-high panel is added first.
	    int minHeight = threadList.getContentHeight() - inputField.getMinHeight();
	    if(threadList.getContentHeight() > 0 && minHeight > 0) {
	       threadList.addItem(new NonInteractivePanel(minHeight));
	    }
	    
	    inputField.setListener(SoftkeysBar.getInstance(),
	                           Localizer.getString(129));
	    threadList.addItem(inputField);

	    threadList.scrollToEnd();
	}

	public void onShow() {

	}
	
	public void setStyle(KeyState input) {
        if(threadList == null || !threadList.handleKey(input)) {
            if(input.isPressed(8388608)) {
                input.markConsumed(8388608);
                input.update();
                notifyListener(sendPending);
            }
            else if(input.isPressed(16) && (inputField != null && inputField.isChecked())) {
            	if (currentRequest == null) {
            		
                    text = inputField.getText();
                    if(text.length() > 0) {
                        // Make sure we don't come back to edit this
                        inputField.setText("");

                        String postText = text;

                        ThreadScreen screen = this;
                        String userId = null;
                        try {
                        	userId = Api.getInstance().getUserId();
                        } catch (RequestException e) {
                        	e.printStackTrace();
                        }
                        // Picks whichever participant is not the logged-in account: with account
                        // A, ownId A and otherId B, the post goes to B.
                        if (!screen.otherId.equals(userId))
                        	userId = screen.otherId;
                        else if (!screen.ownId.equals(userId))
                        	userId = screen.ownId;
                        if (userId != null) {
	                        if (screen.sessionListener != null) {
	                            screen.sessionListener.onLoadStart();
	                        }
	
	                        screen.currentRequest = new WallPostRequest(screen, userId, postText);
	                        Api.getInstance().enqueue(screen.currentRequest);
	
	                        // Passed to notifyListener when the screen is left, reporting whether
	                        // a post was sent.
	                        screen.sendPending = true;
                        }
                    }
                
            	}
            }

        }
    }
	
	public void startTransitionIn() {
		super.startTransitionIn();
		
		if(threadList != null) {
			if(threadList.itemList.hasSelectable()) {
	            if (threadList.itemList.selectedItem != null) {
	                threadList.itemList.selectedItem.setFocused(true);
	            }
	        }
		}
	}
	
	public void onBegin() {
		SoftkeysBar.getInstance().setSoftkeys("", "", Localizer.getString(113));
	}

	/**
	 * Only clears the in-flight marker so a new post can be sent; the list and pendingItems stay
	 * as they are.
	 */
	public void onError(Response response) {
		if (response == currentRequest)
			currentRequest = null;
	}

	public void onComplete(Response response) {
		
        if (response != currentRequest)
        	return;
        currentRequest = null;
		
		switch (response.getCount()) {
			case 0:
				if (response instanceof ThreadFetchRequest) {
			        ThreadFetchRequest threadRequest = (ThreadFetchRequest) response;
			        // A null pendingItems marks the first reply of the pair; in state 1 it
			        // triggers the reverse fetch and waits for it.
			        if(pendingItems == null) {
		        		pendingItems = threadRequest.posts;
		        		if (state == 1) {
		        			// Also fetch the messages sent the other way
		        			state = 2;
		        	        currentRequest = new ThreadFetchRequest(this, otherId, ownId);
		        	        Api.getInstance().enqueue(currentRequest);
			        		return;
		        		}
		        		else if (state != 2)
		        			return;
		        	}
			        else {
						boolean inserted;
			        	Vector newMessages = threadRequest.posts;
		        		
		        		// Each new message goes before the first pending message with an older
		        		// timestamp, or at the end. This keeps a newest-first vector sorted; for
		        		// example, 30 merged into 50, 20 lands between them.
		        		for(int i = 0; i < newMessages.size(); i++) {
			        		KeyValueRecord item = (ChatMessage)newMessages.elementAt(i);
							inserted = false;
							for(int j = 0; j < pendingItems.size() && !inserted; j++) {
							    if(item.getTimestamp() > ((ChatMessage)pendingItems.elementAt(j)).getTimestamp()) {
							    	pendingItems.insertElementAt(item, j);
									inserted = true;
								}
							}

							// If it was not inserted anywhere, add to the end
							if(!inserted) {
								pendingItems.addElement(item);
							}
						}
			        	
			        }
			        rebuildList();
		        }
				else if (response instanceof WallPostRequest) {

					// Remove old list content
					threadList.dispose();
					removeChild(threadList.itemList.rootContainer);
					threadList = null;
					
					pendingItems = null;
					
					startRequest();
					
				}
			break;
			// Code 210 on a fetch still shows any posts already held.
			case 210:
				if (response instanceof ThreadFetchRequest) {
					if(pendingItems != null)
						rebuildList();
				}
			break;
			
		}
	}
	
	public void setVisible4(boolean on) {
		super.setVisible4(on);
		if (on && threadList == null)  {
			startRequest();
		}
		// Items that listen for index changes get 0 when the screen is shown and 1 when it is
		// hidden.
		if (threadList != null) for (int i = 0; i < threadList.getItemCount(); i++) {
			ListRow item = threadList.getItem(i);
			if (item instanceof IndexListener2) {
				((IndexListener2)item).onIndexChanged(on ? 0 : 1);
			}
		}
	}
	
}
