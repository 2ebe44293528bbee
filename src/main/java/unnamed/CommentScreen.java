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
    catch (RequestException localRequestException)
    {
      localRequestException.printStackTrace();
    }
  }
  
  public final void onShow() {}
  
  public final void setStyle(KeyState paramKeyState)
  {
    if ((paramKeyState.isPressed(4)) && (this.inputBar != null) && (this.inputBar.isChecked()))
    {
      this.inputBar.setFocused(false);
      this.threadView.setSelectorVisible(true);
      this.threadView.scrollToEnd();
      return;
    }
    if ((this.inputBar != null) && (this.inputBar.isChecked()) && (this.inputBar.handleKey(paramKeyState))) {
      return;
    }
    if ((this.inputBar != null) && (paramKeyState.isPressed(8)) && (this.threadView != null) && (this.threadView.itemList.cursorIndex == -1 + this.threadView.itemList.items.size()))
    {
      this.inputBar.setFocused(true);
      this.threadView.setSelectorVisible(false);
      return;
    }
    if ((paramKeyState.isPressed(16)) && (this.inputBar != null) && (this.inputBar.isChecked()) && (this.pendingRequest == null) && (this.inputBar.getText().length() > 0))
    {
      this.pendingText = this.inputBar.getText();
      this.inputBar.setText("");
      String str2 = this.pendingText;
      cancelPendingRequest();
      this.pendingRequest = new AddCommentRequest2(this, this.userId, this.boardKey, str2);
      Api.getInstance().enqueue(this.pendingRequest);
      return;
    }
    if (paramKeyState.isPressed(8388608))
    {
      paramKeyState.markConsumed(8388608);
      paramKeyState.update();
      notifyListener(false);
      return;
    }
    if (paramKeyState.isPressed(2097152))
    {
      if (!this.requestInFlight)
      {
        this.requestInFlight = true;
        cancelPendingRequest();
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
      this.threadView.handleKey(paramKeyState);
    }
  }
  
  private void cancelPendingRequest()
  {
    if ((this.threadModel != null) && (this.threadModel.getAttachments() != null)) {
      this.threadModel.getAttachments().onLoadStart();
    }
  }
  
  public final void loadThread(String paramString)
  {
    this.pendingRequest = new CommentsRequest(this, paramString);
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
  
  public final void onError(Response paramResponse)
  {
    if (paramResponse == this.pendingRequest) {
      this.pendingRequest = null;
    }
    if (((paramResponse instanceof LikeRequest)) || ((paramResponse instanceof RemoveLikeRequest))) {
      this.requestInFlight = false;
    }
    if (paramResponse.getCount() == 1) {
      HomeController.getInstance().showWelcome();
    }
  }
  
  public final void onComplete(Response paramResponse)
  {
    if (paramResponse == this.pendingRequest) {
      this.pendingRequest = null;
    }
    if (paramResponse.getCount() != 0) {
      if (((paramResponse instanceof LikeRequest)) || ((paramResponse instanceof RemoveLikeRequest))) {
        this.requestInFlight = false;
      }
      return;
    }
    if ((paramResponse instanceof AddCommentRequest2))
    {
      AddCommentRequest2 localAddCommentRequest2 = (AddCommentRequest2)paramResponse;
      loadThread(localAddCommentRequest2.responseText);
      return;
    }
    if ((paramResponse instanceof CommentsRequest))
    {
      CommentsRequest localCommentsRequest = (CommentsRequest)paramResponse;
      Vector localVector = localCommentsRequest.comments;
      this.serverTime = paramResponse.getElapsed();
      Hashtable localHashtable = localCommentsRequest.authorCache;
      Logger2.log("comments: " + localVector);
      if (localVector != null)
      {
        Hashtable localHashtable1 = this.threadModel.getParams();
        if (localHashtable1 == null)
        {
          this.threadModel.setParams(localHashtable);
        }
        else if (localHashtable != null)
        {
          // merge the newly received authors into the known ones
          Enumeration localEnumeration = localHashtable.elements();
          if (localEnumeration != null) {
            while (localEnumeration.hasMoreElements())
            {
              User localUser = (User)localEnumeration.nextElement();
              if ((localUser != null) && (localUser.getUid() != null) && (!localUser.getUid().equals(""))) {
                localHashtable1.put(localUser.getUid(), localUser);
              }
            }
          }
        }
        this.threadModel.setChildren(localVector);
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
    if ((paramResponse instanceof LikeRequest))
    {
      this.posted = true;
      this.threadModel.setLabel(this.userId);
      onBegin();
      removeChild(this.threadView.itemList.rootContainer);
      this.threadView.dispose();
      this.threadView = null;
      setVisible4(this.visible3);
      this.requestInFlight = false;
      return;
    }
    if ((paramResponse instanceof RemoveLikeRequest))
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
  
  public final void setVisible4(boolean paramBoolean)
  {
    super.setVisible4(paramBoolean);
    if (!this.commentsLoaded) {
      return;
    }
    if ((paramBoolean) && (this.threadView == null))
    {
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
      this.threadView = new ScrollableListView(this.theme, getClock(), true, getTitleHeight(), LayoutItem.ALIGN_RIGHT - inputHeight - SoftkeysBar.getInstance().getMinHeight() - getTitleHeight());
      addChild(this.threadView.itemList.rootContainer);
      Vector localVector = this.threadModel.getItems();
      Hashtable localHashtable = this.threadModel.getParams();
      String str = this.threadModel.getBody();
      this.commentList = new AccountSession(this.threadModel, localHashtable, this.visible3);
      this.commentList.setStatus(this.highlightId, this.highlight);
      this.threadView.addItem(this.commentList);
      if (localVector.size() > 0)
      {
        int i = -1 + localVector.size();
        while (i >= 0)
        {
          CommentItem2 localCommentItem = (CommentItem2)localVector.elementAt(i);
          if (localCommentItem.getFrom().equals(str)) {
            this.threadView.addItem(new AccountSession(localCommentItem, this.serverTime, localHashtable, this.visible3, true));
          } else {
            this.threadView.addItem(new OfflineSession(localCommentItem, this.visible3, this.serverTime, localHashtable, true));
          }
          i--;
        }
      }
      this.threadView.scrollToEnd();
      if (this.inputBar != null)
      {
        this.inputBar.setPosition(this.inputBar.x, LayoutItem.ALIGN_RIGHT / 2 - this.inputBar.getMinHeight() / 2 - SoftkeysBar.getInstance().getMinHeight() << 8);
        this.inputBar.container.focusable = true;
        this.inputBar.container.setPosition(this.inputBar.x, this.inputBar.y);
        addChild(this.inputBar.container);
        addChild(this.inputBar);
        this.inputBar.setFocused(true);
        this.threadView.setSelectorVisible(false);
      }
    }
    if (this.threadView != null) {
      for (int j = 0; j < this.threadView.itemList.items.size(); j++)
      {
        ListRow localListRow = this.threadView.getItem(j);
        if ((localListRow instanceof IndexListener2)) {
          ((IndexListener2)localListRow).onIndexChanged(paramBoolean ? 0 : 1);
        }
      }
    }
  }
}
