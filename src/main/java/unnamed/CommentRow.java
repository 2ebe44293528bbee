package unnamed;

import javax.microedition.lcdui.Image;

public final class CommentRow
  extends ToggleItem
  implements IndexListener2, TaskListener
{
  private static final Image unreadDot = TextUtil.loadImage("/unread_message_dot.png");
  private int padding = 4;
  private int rowHeight;
  private TextLabel dateLabel;
  private int textWidth;
  private int dateHeight;
  private TextLabel titleLabel;
  private int titleHeight;
  private TextLabel bodyLabel;
  private int bodyHeight;
  private PhotoView avatar;
  private ThreadSummary comment;
  private boolean unread;
  private ItemGroup rowContainer;
  private AnimatedImage unreadIcon;
  private MarkMailboxReadTask pendingLike;
  
  public CommentRow(ThreadSummary paramThreadSummary, long paramLong, boolean paramBoolean)
  {
    super(paramBoolean);
    this.comment = paramThreadSummary;
    this.unread = (paramThreadSummary.unreadCount > 0);
    this.pendingLike = null;
    Message2 localThreadMessage = this.comment.recentMessage;
    String str1 = localThreadMessage.sender.getName(true);
    String str2 = localThreadMessage.sender.getPicSquare();
    String str3 = DeviceFont.formatElapsed(localThreadMessage.getTimestamp(), paramLong);
    String str4 = this.comment.getSubject();
    String str5 = localThreadMessage.getBody();
    if ((str2 == null) || (str2.equals(""))) {
      str2 = "/silhouette.png";
    }
    this.avatar = new PhotoView(str2, 0, null, false, 36, 36);
    this.avatar.setAlignment(20);
    this.avatar.setSize(LayoutItem.ANCHOR_DEFAULT + (this.padding << 1) << 8, 0);
    addChild(this.avatar);
    this.textWidth = (LayoutItem.ALIGN_LEFT - 52 - 10 - (this.padding << 1));
    String str6 = str1 + " - " + str3;
    String str7 = TextUtil.highlightWords(str6, new String[] { str6 }, "#515151");
    this.titleLabel = new TextLabel(str7, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
    this.titleLabel.setWrapOptions(true, true);
    this.titleLabel.setWidth(this.textWidth);
    this.titleLabel.setAlignment(-1);
    this.titleHeight = this.titleLabel.getMinHeight();
    addChild(this.titleLabel);
    int i = 10066329;
    int j = this.textWidth;
    if (this.unread)
    {
      i = 0;
      this.unreadIcon = new AnimatedImage(unreadDot);
      this.unreadIcon.anchor = 9;
      this.unreadIcon.setSize(LayoutItem.ALIGN_LEFT / 2 - (this.padding << 1) - 10 << 8, 0);
      addChild(this.unreadIcon);
      j -= this.unreadIcon.getMinWidth() - (this.padding << 1);
    }
    this.bodyLabel = new TextLabel(str4, LauncherConfig.boldBodyFont, LauncherConfig.boldFont, i);
    this.bodyLabel.setWidth(j);
    this.bodyLabel.setAlignment(1);
    this.bodyLabel.setMaxLines(1);
    this.bodyHeight = this.bodyLabel.getMinHeight();
    addChild(this.bodyLabel);
    this.dateLabel = new TextLabel(str5, LauncherConfig.bodyFont, LauncherConfig.plainFont, i);
    this.dateLabel.setWidth(this.textWidth);
    this.dateLabel.setAlignment(1);
    this.dateLabel.setMaxLines(1);
    this.dateHeight = this.dateLabel.getMinHeight();
    addChild(this.dateLabel);
    this.rowHeight = (12 + this.titleHeight);
    if (this.bodyHeight != 0) {
      this.rowHeight += this.bodyHeight + this.padding;
    }
    if (this.dateHeight != 0) {
      this.rowHeight += this.dateHeight + this.padding;
    }
    TranslucentRect localTranslucentRect = new TranslucentRect(15461355, LayoutItem.ALIGN_LEFT, 1);
    localTranslucentRect.setSize(0, getMinHeight() / 2 << 8);
    this.rowContainer = new ItemGroup();
    this.rowContainer.addChild(localTranslucentRect);
    int k = this.rowHeight;
    CommentRow localCommentRow = this;
    int m = LayoutItem.ANCHOR_DEFAULT + 52;
    int n = -k / 2 + 6;
    if (localCommentRow.avatar != null)
    {
      localCommentRow.avatar.setAlignment(20);
      localCommentRow.avatar.setSize(localCommentRow.avatar.width, n + localCommentRow.padding << 8);
    }
    int i1 = n + 1;
    if (localCommentRow.titleLabel != null)
    {
      localCommentRow.titleLabel.anchor = 20;
      localCommentRow.titleLabel.setSize(m << 8, i1 << 8);
    }
    if (localCommentRow.bodyLabel != null)
    {
      int i3 = 0;
      if (localCommentRow.titleHeight != 0) {
        i3 += localCommentRow.padding + localCommentRow.titleHeight;
      }
      localCommentRow.bodyLabel.anchor = 20;
      localCommentRow.bodyLabel.setSize(m << 8, i1 + i3 << 8);
    }
    if (localCommentRow.unreadIcon != null) {
      localCommentRow.unreadIcon.setSize(localCommentRow.unreadIcon.width, localCommentRow.bodyLabel.height);
    }
    if (localCommentRow.dateLabel != null)
    {
      int i2 = 0;
      if (localCommentRow.titleHeight != 0) {
        i2 += localCommentRow.padding + localCommentRow.titleHeight;
      }
      if (localCommentRow.bodyHeight != 0) {
        i2 += localCommentRow.padding + localCommentRow.bodyHeight;
      }
      localCommentRow.dateLabel.anchor = 20;
      localCommentRow.dateLabel.setSize(m << 8, i1 + i2 << 8);
    }
    setSize2(LayoutItem.ALIGN_LEFT, this.rowHeight);
    onIndexChanged(paramBoolean ? 0 : 1);
  }
  
  public final ItemGroup getTitleView()
  {
    return this.rowContainer;
  }
  
  public final ItemGroup getSubtitleView()
  {
    return this;
  }
  
  public final int getMinHeight()
  {
    return this.rowHeight;
  }
  
  public final int getMinWidth()
  {
    return LayoutItem.ALIGN_LEFT;
  }
  
  public final boolean handleKey(KeyState paramKeyState)
  {
    if (paramKeyState.isPressed(16))
    {
      HomeController.getInstance().openEvent(this.comment);
      if (this.unread)
      {
        // opening an unread thread marks it as read
        this.unread = false;
        this.bodyLabel.setColor(10066329);
        this.dateLabel.setColor(10066329);
        this.pendingLike = new MarkMailboxReadTask(this, this.comment.getThreadId());
        Api.getInstance().enqueue(this.pendingLike);
        removeChild(this.unreadIcon);
        this.unreadIcon = null;
      }
      return true;
    }
    return false;
  }
  
  public final void onError(Response paramResponse)
  {
    if (paramResponse == this.pendingLike) {
      this.pendingLike = null;
    }
  }
  
  public final void onComplete(Response paramResponse)
  {
    if (paramResponse == this.pendingLike)
    {
      HomeController.getInstance().refreshUi(true, true, true);
      this.pendingLike = null;
    }
  }
  
  public final boolean isSelectable()
  {
    return true;
  }
  
  public final void setFocused(boolean paramBoolean)
  {
    if (paramBoolean) {
      SoftkeysBar.getInstance().setCenterText(Localizer.getString(140));
    }
  }
  
  public final void onModeChanged(int paramInt)
  {
    if (this.avatar != null) {
      this.avatar.onIndexChanged(paramInt);
    }
  }
}
