/*
 * Conversation screen between two user ids. Activation fetches wall posts in two requests, first
 * (viewerId, targetId) and then the ids reversed, merges them newest first, and builds a scrolling
 * list that ends in a text input. Sending text posts a wall entry, and once that request completes
 * the whole fetch restarts. Results arrive through onAttach and onDetach, and activeTask holds the
 * single pending request, so callbacks from any other controller are ignored.
 */
package unnamed;

import java.util.Vector;

public final class FeedScreen2 extends OverlayScreen implements CallbackListener {
    /**
     * 0 before any fetch, 1 while the first batch is pending, 2 while the reversed batch is
     * pending.
     */
    private int state = 0;
    private static final int STATE_FETCH_POSTS = 1;
    private ScrollableListView contentList;
    /**
     * Passed to the text input panel as its length limit.
     */
    private int maxLength = 1024;
    private String input;
    public long sinceTime;
    public String viewerId;
    public String targetId;
    private Vector items;
    private TextInputPanel inputBox;
    /**
     * Becomes true once a post is submitted. Its value is what notifyListener receives when the
     * dismiss key is pressed.
     */
    private boolean awaitingResult;
    /**
     * Non-null while a request is pending; new posts are refused until it clears.
     */
    private TimedController activeTask;

    public FeedScreen2() {
        super(true);
        this.setDismissable(false);
        this.awaitingResult = false;
    }

    private void startFetch() {
        state = STATE_FETCH_POSTS;
        // Clearing items makes onAttach treat the next result as the first batch.
        items = null;
        activeTask = new GetWallPostsRequest(this, viewerId, targetId);
        SessionHandler.getInstance().submitRequest(activeTask);
    }

    private void buildList() {
        if (this.contentList != null) {
            this.contentList.dispose();
            this.removeChild(this.contentList.itemList.sortedChildren);
        }
        this.contentList = new ScrollableListView(((PaintableContainer) this).layoutManager, this.getViewportWidth(), this.getCaptionLength());
        this.addChild(contentList.itemList.sortedChildren);

        if (items != null && items.size() > 0) {
            // Walks from the end, so with items held newest first, the oldest post is added first
            // and the newest ends up just above the input.
            for (int i = items.size() - 1; i >= 0; --i) {
                WallPostItemData post = (WallPostItemData) items.elementAt(i);
                // Posts whose author is viewerId become CommentItem rows; all others become
                // CommentBubble rows.
                if (post.author.getId().equals(viewerId)) {
                    contentList.addItem(new CommentItem(post, active2, sinceTime));
                } else {
                    contentList.addItem(new CommentBubble(post, active2, sinceTime));
                }
            }
        }

        inputBox = new TextInputPanel(LayoutItem.originX, Localization.getString(23), Localization.getString(186), maxLength, UiConfig.bodyFont, UiConfig.smallFont, 3);
        // The filler is the content height minus the input's span. With a content height of 300
        // and an input span of 60, an EmptyComponent of 240 goes in before the input. No filler is
        // added when either value is not positive.
        int remainingHeight = contentList.getContentHeight() - ((SelectableItem)inputBox).getSpan();
        if (contentList.getContentHeight() > 0 && remainingHeight > 0) {
            contentList.addItem(new EmptyComponent(remainingHeight));
        }

        ((SelectableItem)inputBox).setStatusBar(TitledScreen.getInstance(), Localization.getString(122));
        contentList.addItem(inputBox);
        // The input is always the last item, and scrollToEnd moves to it.
        contentList.scrollToEnd();
    }

    public final void onRefresh() {
    }

    public final void handleEvent(KeyState input) {
        // The list gets the key first; the screen acts only on keys the list did not handle.
        if (contentList == null || !contentList.handleKey(input)) {
            if (input.isHeld(8388608)) {
                input.markReleased(8388608);
                input.update();
                this.notifyListener(this.awaitingResult);
            } else if (input.isHeld(16) && inputBox != null && ((SelectableItem)inputBox).isHighlighted() && (this.activeTask != null ? 1 : 0) == 0) {
                this.input = inputBox.getText();
                if (this.input.length() > 0) {
                    // The box is cleared before the request is sent; the text is kept in a local
                    // variable.
                    inputBox.setText("");

                    String text = this.input;
                    String uid = null;

                    try {
                        uid = SessionHandler.getInstance().getUid();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }

                    // post to whichever side of the conversation is not the current user
                    if (!this.targetId.equals(uid)) {
                        // With targetId A, viewerId B and a current uid of B, the post goes to A.
                        // With uid A, it goes to B. If both ids equal uid, it goes to uid itself.
                        uid = this.targetId;
                    } else if (!this.viewerId.equals(uid)) {
                        uid = this.viewerId;
                    }

                    if (uid != null) {
                        this.activeTask = new WallPostRequest(this, uid, text);
                        SessionHandler.getInstance().submitRequest(this.activeTask);
                        this.awaitingResult = true;
                    }
                }
            }
        }

    }

    public final void startForward() {
        super.startForward();
        // Re-highlights the list's scroll handle when the list is interactive and has one.
        if (this.contentList != null && this.contentList.itemList.isInteractive() && this.contentList.itemList.scrollHandle != null) {
            this.contentList.itemList.scrollHandle.setHighlighted(true);
        }

    }

    public final void updateSoftKeys() {
        TitledScreen.getInstance().setLabels("", "", Localization.getString(106));
    }

    public final void onDetach(TimedController controller) {
        // A detach from any controller other than the pending one is ignored.
        if (controller == this.activeTask) {
            this.activeTask = null;
        }

    }

    public final void onAttach(TimedController controller) {
        // Results from requests that are no longer pending are dropped here.
        if (controller != this.activeTask) {
            return;
        }
        this.activeTask = null;

        int priority;
        // Priority 0 takes the branch below, which stores, merges or refetches. Priority 210 only
        // rebuilds the list from posts already held.
        if ((priority = controller.getPriority()) == 0) {
            if (controller instanceof GetWallPostsRequest) {
                GetWallPostsRequest task = (GetWallPostsRequest)controller;
                if (this.items == null) {
                    this.items = task.posts;
                    // After the first batch, the same request type goes out with the ids swapped.
                    // State 2 marks that the next result is the second batch.
                    if (this.state == 1) {
                        this.state = 2;
                        this.activeTask = new GetWallPostsRequest(this, this.targetId, this.viewerId);
                        SessionHandler.getInstance().submitRequest(this.activeTask);
                        return;
                    }

                    if (this.state != 2) {
                        return;
                    }
                } else {
                    // merge the second batch into the first, newest first
                    Vector newItems = task.posts;

                    // Each new post goes before the first held post with a strictly earlier time.
                    // With held times [30, 10] and a new 20, the test 20 > 30 fails and 20 > 10
                    // holds, giving [30, 20, 10]. A post with an equal time goes after the held
                    // one, and an older post is appended.
                    for(int i = 0; i < newItems.size(); ++i) {
                        WallPostItemData item = (WallPostItemData)newItems.elementAt(i);
                        boolean inserted = false;

                        for(int j = 0; j < this.items.size() && !inserted; ++j) {
                            if (item.getTime() > ((WallPostItemData)this.items.elementAt(j)).getTime()) {
                                this.items.insertElementAt(item, j);
                                inserted = true;
                            }
                        }

                        if (!inserted) {
                            this.items.addElement(item);
                        }
                    }
                }

                this.buildList();
                return;
            }

            if (controller instanceof WallPostRequest) {
                // After a post request completes, the list and items are discarded and both
                // batches are fetched again, so the new post comes from the server's data.
                this.contentList.dispose();
                this.removeChild(this.contentList.itemList.sortedChildren);
                this.contentList = null;
                this.items = null;
                this.startFetch();
                return;
            }
        } else if (priority == 210 && controller instanceof GetWallPostsRequest && this.items != null) {
            this.buildList();
        }

    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // The first activation starts the fetch; later activations with a list already in place do
        // not refetch.
        if (active && this.contentList == null) {
            this.startFetch();
        }

        if (this.contentList != null) {
            // Items implementing ValueListener get 0 when the screen becomes active and 1 when it
            // becomes inactive.
            for(int i = 0; i < this.contentList.getItemCount(); ++i) {
                Component item;
                if ((item = this.contentList.getItem(i)) instanceof ValueListener) {
                    ((ValueListener)item).onValueChanged(active ? 0 : 1);
                }
            }
        }

    }
}
