/*
 * A screen showing one post's comment thread with a text input bar below it. Key handling sends
 * typed comments, toggles a like, or passes navigation to the list. Each network call is a
 * Response enqueued on Api with this screen as listener, and pendingRequest tracks the latest one.
 * Successful completions update threadModel and drop threadView. setVisible4 then rebuilds the
 * list, the post header and the input bar from threadModel whenever the screen is visible,
 * comments have loaded and no view exists.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CommentScreen
  extends BaseScreen
  implements TaskListener
{
  private ScrollableListView threadView;
  private InputArea inputBar;
  public String boardKey;
  private String pendingText;
  public long serverTime;
  public MailboxInfo threadModel;
  public boolean readOnly;
  public boolean posted;
  private AccountSession commentList;
  private String userId;
  public boolean commentsLoaded = false;
  public String highlightId;
  public Album highlight;
  private Response pendingRequest;
  private boolean requestInFlight = false;
  
  public CommentScreen()
  {
    super(true);
    setVisible(false);
    try
    {
      this.userId = Api.getInstance().getUserId();
      return;
    }
    catch (RequestException e)
    {
      // If the user ID cannot be read, the error is printed and userId stays null; later requests
      // receive it unchanged.
      e.printStackTrace();
    }
  }
  
  public final void onShow() {}
  
  public final void setStyle(KeyState keyState)
  {
    // Key 4 while the input bar has focus moves focus back to the list and scrolls it to the end.
    if ((keyState.isPressed(4)) && (this.inputBar != null) && (this.inputBar.isChecked()))
    {
      this.inputBar.setFocused(false);
      this.threadView.setSelectorVisible(true);
      this.threadView.scrollToEnd();
      return;
    }
    // The focused input bar gets first claim on every key, and when it handles one nothing else
    // runs.
    if ((this.inputBar != null) && (this.inputBar.isChecked()) && (this.inputBar.handleKey(keyState))) {
      return;
    }
    // Key 8 with the cursor on the last list row moves focus down into the input bar.
    if ((this.inputBar != null) && (keyState.isPressed(8)) && (this.threadView != null) && (this.threadView.itemList.cursorIndex == -1 + this.threadView.itemList.items.size()))
    {
      this.inputBar.setFocused(true);
      this.threadView.setSelectorVisible(false);
      return;
    }
    // Sending needs the bar focused, no request pending and non-empty text. The text is saved and
    // the bar cleared before the request is queued.
    if ((keyState.isPressed(16)) && (this.inputBar != null) && (this.inputBar.isChecked()) && (this.pendingRequest == null) && (this.inputBar.getText().length() > 0))
    {
      this.pendingText = this.inputBar.getText();
      this.inputBar.setText("");
      String text = this.pendingText;
      cancelPendingRequest();
      this.pendingRequest = new AddCommentRequest2(this, this.userId, this.boardKey, text);
      Api.getInstance().enqueue(this.pendingRequest);
      return;
    }
    if (keyState.isPressed(8388608))
    {
      // Key 8388608 is consumed and reported to the listener as false.
      keyState.markConsumed(8388608);
      keyState.update();
      notifyListener(false);
      return;
    }
    if (keyState.isPressed(2097152))
    {
      // requestInFlight blocks a second like or unlike until onComplete or onError clears it;
      // pendingRequest is not checked on this path.
      if (!this.requestInFlight)
      {
        this.requestInFlight = true;
        cancelPendingRequest();
        // posted picks the direction: a RemoveLikeRequest when already posted, a LikeRequest
        // otherwise.
        if (this.posted)
        {
          this.pendingRequest = new RemoveLikeRequest(this, this.userId, this.boardKey);
          Api.getInstance().enqueue(this.pendingRequest);
          return;
        }
        this.pendingRequest = new LikeRequest(this, this.userId, this.boardKey);
        Api.getInstance().enqueue(this.pendingRequest);
      }
      return;
    }
    if (((this.inputBar == null) || (!this.inputBar.isChecked())) && (this.threadView != null)) {
      this.threadView.handleKey(keyState);
    }
  }
  
  private void cancelPendingRequest()
  {
    // Calls onLoadStart on the model's attachments when there are any; it runs before each new
    // like, unlike or comment request.
    if ((this.threadModel != null) && (this.threadModel.getAttachments() != null)) {
      this.threadModel.getAttachments().onLoadStart();
    }
  }
  
  public final void loadThread(String postId)
  {
    // Replaces pendingRequest without touching the previous one. A response to the older request
    // no longer matches, so its completion leaves pendingRequest as it is.
    this.pendingRequest = new CommentsRequest(this, postId);
    Api.getInstance().enqueue(this.pendingRequest);
  }
  
  public final void startTransitionIn()
  {
    super.startTransitionIn();
    if ((this.threadView != null) && (this.threadView.itemList.hasSelectable()) && (this.threadView.itemList.selectedItem != null)) {
      this.threadView.itemList.selectedItem.setFocused(true);
    }
  }
  
  public final void onBegin()
  {
    // Softkey text is string 123 when read-only and not posted, 137 when read-only and posted, and
    // empty otherwise.
    if ((this.readOnly) && (!this.posted))
    {
      SoftkeysBar.getInstance().attach(Localizer.getString(123));
      return;
    }
    if ((this.readOnly) && (this.posted))
    {
      SoftkeysBar.getInstance().attach(Localizer.getString(137));
      return;
    }
    SoftkeysBar.getInstance().attach("");
  }
  
  public final void onError(Response response)
  {
    if (response == this.pendingRequest) {
      this.pendingRequest = null;
    }
    if (((response instanceof LikeRequest)) || ((response instanceof RemoveLikeRequest))) {
      this.requestInFlight = false;
    }
    // When a failed response's getCount() is 1, HomeController.showWelcome is called.
    if (response.getCount() == 1) {
      HomeController.getInstance().showWelcome();
    }
  }
  
  public final void onComplete(Response response)
  {
    if (response == this.pendingRequest) {
      this.pendingRequest = null;
    }
    // Any non-zero count ends handling here; only the like flag is released.
    if (response.getCount() != 0) {
      if (((response instanceof LikeRequest)) || ((response instanceof RemoveLikeRequest))) {
        this.requestInFlight = false;
      }
      return;
    }
    if ((response instanceof AddCommentRequest2))
    {
      AddCommentRequest2 addRequest = (AddCommentRequest2)response;
      // After posting, the thread is reloaded using the add request's responseText as the post ID.
      loadThread(addRequest.responseText);
      return;
    }
    if ((response instanceof CommentsRequest))
    {
      CommentsRequest commentsRequest = (CommentsRequest)response;
      Vector comments = commentsRequest.comments;
      // The response's elapsed value becomes serverTime, which each comment row later uses to
      // format its age.
      this.serverTime = response.getElapsed();
      Hashtable newAuthors = commentsRequest.authorCache;
      Logger2.log("comments: " + comments);
      if (comments != null)
      {
        Hashtable knownAuthors = this.threadModel.getParams();
        // On the first load the received author table is stored as is; later loads merge into the
        // existing one.
        if (knownAuthors == null)
        {
          this.threadModel.setParams(newAuthors);
        }
        else if (newAuthors != null)
        {
          // merge the newly received authors into the known ones
          Enumeration authorEnum = newAuthors.elements();
          if (authorEnum != null) {
            while (authorEnum.hasMoreElements())
            {
              User author = (User)authorEnum.nextElement();
              // Authors without a non-empty uid are skipped, and an existing uid is overwritten by
              // the newer User.
              if ((author != null) && (author.getUid() != null) && (!author.getUid().equals(""))) {
                knownAuthors.put(author.getUid(), author);
              }
            }
          }
        }
        this.threadModel.setChildren(comments);
        // Dropping the view lets setVisible4 rebuild the list from the updated model.
        if (this.threadView != null)
        {
          removeChild(this.threadView.itemList.rootContainer);
          this.threadView.dispose();
          this.threadView = null;
        }
      }
      this.commentsLoaded = true;
      setVisible4(this.visible3);
      return;
    }
    if ((response instanceof LikeRequest))
    {
      this.posted = true;
      this.threadModel.setLabel(this.userId);
      onBegin();
      // threadView is dereferenced without a null check, so this path relies on the list having
      // been built.
      removeChild(this.threadView.itemList.rootContainer);
      this.threadView.dispose();
      this.threadView = null;
      setVisible4(this.visible3);
      this.requestInFlight = false;
      return;
    }
    if ((response instanceof RemoveLikeRequest))
    {
      this.posted = false;
      this.threadModel.setLabel(this.userId, true);
      onBegin();
      removeChild(this.threadView.itemList.rootContainer);
      this.threadView.dispose();
      this.threadView = null;
      setVisible4(this.visible3);
      this.requestInFlight = false;
    }
  }
  
  public final void setVisible4(boolean visible)
  {
    super.setVisible4(visible);
    if (!this.commentsLoaded) {
      return;
    }
    if ((visible) && (this.threadView == null))
    {
      // A fresh input bar is made only when the model reports loaded. Any existing bar is removed
      // first, so adding it again below does not duplicate it.
      if (this.threadModel.isLoaded())
      {
        if (this.inputBar != null)
        {
          removeChild(this.inputBar.container);
          removeChild(this.inputBar);
        }
        this.inputBar = new InputArea(LayoutItem.ALIGN_LEFT, Localizer.getString(25), Localizer.getString(22), 1024, LauncherConfig.bodyFont, LauncherConfig.plainFont, 3);
        this.inputBar.setListener(SoftkeysBar.getInstance(), Localizer.getString(117));
        this.inputBar.focusable = true;
      }
      int inputHeight = this.inputBar != null ? this.inputBar.getMinHeight() : 0;
      // The list fills the height between the title and the input bar plus the softkey bar.
      this.threadView = new ScrollableListView(this.theme, getClock(), true, getTitleHeight(), LayoutItem.ALIGN_RIGHT - inputHeight - SoftkeysBar.getInstance().getMinHeight() - getTitleHeight());
      addChild(this.threadView.itemList.rootContainer);
      Vector comments = this.threadModel.getItems();
      Hashtable users = this.threadModel.getParams();
      String posterId = this.threadModel.getBody();
      // The first list entry is the post itself, built from threadModel.
      this.commentList = new AccountSession(this.threadModel, users, this.visible3);
      this.commentList.setStatus(this.highlightId, this.highlight);
      this.threadView.addItem(this.commentList);
      if (comments.size() > 0)
      {
        // Comments are added from the last element to the first. Those whose getFrom equals the
        // model's getBody become AccountSession rows, and the rest become OfflineSession rows.
        int i = -1 + comments.size();
        while (i >= 0)
        {
          CommentItem2 comment = (CommentItem2)comments.elementAt(i);
          if (comment.getFrom().equals(posterId)) {
            this.threadView.addItem(new AccountSession(comment, this.serverTime, users, this.visible3, true));
          } else {
            this.threadView.addItem(new OfflineSession(comment, this.visible3, this.serverTime, users, true));
          }
          i--;
        }
      }
      this.threadView.scrollToEnd();
      if (this.inputBar != null)
      {
        // Places the bar so its lower edge sits on top of the softkey bar: half the layout height
        // minus half the bar height minus the softkey height, shifted 8 bits.
        this.inputBar.setPosition(this.inputBar.x, LayoutItem.ALIGN_RIGHT / 2 - this.inputBar.getMinHeight() / 2 - SoftkeysBar.getInstance().getMinHeight() << 8);
        this.inputBar.container.focusable = true;
        this.inputBar.container.setPosition(this.inputBar.x, this.inputBar.y);
        addChild(this.inputBar.container);
        addChild(this.inputBar);
        // Focus starts in the input bar, so the list selector is hidden.
        this.inputBar.setFocused(true);
        this.threadView.setSelectorVisible(false);
      }
    }
    if (this.threadView != null) {
      // Every row implementing IndexListener2 gets index 0 when visible and 1 when hidden,
      // including rows built on earlier calls.
      for (int j = 0; j < this.threadView.itemList.items.size(); j++)
      {
        ListRow row = this.threadView.getItem(j);
        if ((row instanceof IndexListener2)) {
          ((IndexListener2)row).onIndexChanged(visible ? 0 : 1);
        }
      }
    }
  }
}
