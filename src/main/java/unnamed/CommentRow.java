/*
 * One row of a message-thread list. It builds an avatar, a sender-and-elapsed-time title, a
 * one-line subject, a one-line body preview, and an unread dot when the summary has unread
 * messages, then stacks them top to bottom inside a computed row height. Key 16 opens the thread
 * through HomeController and, for an unread row, enqueues a MarkMailboxReadTask. The task
 * callbacks drop the pending reference, and a success also refreshes the UI. A divider sits in a
 * separate ItemGroup that is returned as the title view.
 */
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
  
  public CommentRow(ThreadSummary summary, long serverTime, boolean enabledState)
  {
    super(enabledState);
    this.comment = summary;
    // Any positive unreadCount marks the row unread.
    this.unread = (summary.unreadCount > 0);
    this.pendingLike = null;
    Message2 message = this.comment.recentMessage;
    String senderName = message.sender.getName(true);
    String picUrl = message.sender.getPicSquare();
    String elapsed = DeviceFont.formatElapsed(message.getTimestamp(), serverTime);
    String subject = this.comment.getSubject();
    String body = message.getBody();
    // A missing or empty picture URL falls back to the bundled silhouette image.
    if ((picUrl == null) || (picUrl.equals(""))) {
      picUrl = "/silhouette.png";
    }
    this.avatar = new PhotoView(picUrl, 0, null, false, 36, 36);
    this.avatar.setAlignment(20);
    this.avatar.setSize(LayoutItem.ANCHOR_DEFAULT + (this.padding << 1) << 8, 0);
    addChild(this.avatar);
    // Text width is the layout constant minus the 52-pixel avatar column, 10 more, and twice the
    // padding (8 with padding 4).
    this.textWidth = (LayoutItem.ALIGN_LEFT - 52 - 10 - (this.padding << 1));
    String title = senderName + " - " + elapsed;
    // The whole title is passed as the only word to highlight, so the entire string gets the
    // colour.
    String coloredTitle = TextUtil.highlightWords(title, new String[] { title }, "#515151");
    this.titleLabel = new TextLabel(coloredTitle, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
    this.titleLabel.setWrapOptions(true, true);
    this.titleLabel.setWidth(this.textWidth);
    this.titleLabel.setAlignment(-1);
    this.titleHeight = this.titleLabel.getMinHeight();
    addChild(this.titleLabel);
    // Read rows draw subject and preview in grey 10066329, and unread rows in 0.
    int textColor = 10066329;
    int bodyWidth = this.textWidth;
    if (this.unread)
    {
      textColor = 0;
      this.unreadIcon = new AnimatedImage(unreadDot);
      this.unreadIcon.anchor = 9;
      this.unreadIcon.setSize(LayoutItem.ALIGN_LEFT / 2 - (this.padding << 1) - 10 << 8, 0);
      addChild(this.unreadIcon);
      // The subject width shrinks by the dot's width minus twice the padding, to leave room for
      // the dot.
      bodyWidth -= this.unreadIcon.getMinWidth() - (this.padding << 1);
    }
    // bodyLabel holds the thread subject in bold, capped at one line.
    this.bodyLabel = new TextLabel(subject, LauncherConfig.boldBodyFont, LauncherConfig.boldFont, textColor);
    this.bodyLabel.setWidth(bodyWidth);
    this.bodyLabel.setAlignment(1);
    this.bodyLabel.setMaxLines(1);
    this.bodyHeight = this.bodyLabel.getMinHeight();
    addChild(this.bodyLabel);
    // dateLabel holds the message body preview, capped at one line.
    this.dateLabel = new TextLabel(body, LauncherConfig.bodyFont, LauncherConfig.plainFont, textColor);
    this.dateLabel.setWidth(this.textWidth);
    this.dateLabel.setAlignment(1);
    this.dateLabel.setMaxLines(1);
    this.dateHeight = this.dateLabel.getMinHeight();
    addChild(this.dateLabel);
    // Height is 12 plus the title, plus each non-empty label with its padding. Example: title 16,
    // subject 14, preview 14, padding 4 gives 12+16+18+18 = 64.
    this.rowHeight = (12 + this.titleHeight);
    if (this.bodyHeight != 0) {
      this.rowHeight += this.bodyHeight + this.padding;
    }
    if (this.dateHeight != 0) {
      this.rowHeight += this.dateHeight + this.padding;
    }
    TranslucentRect divider = new TranslucentRect(15461355, LayoutItem.ALIGN_LEFT, 1);
    // getMinHeight returns rowHeight, so the divider offset depends on rowHeight being complete
    // before this line.
    divider.setSize(0, getMinHeight() / 2 << 8);
    this.rowContainer = new ItemGroup();
    this.rowContainer.addChild(divider);
    int layoutHeight = this.rowHeight;
    CommentRow self = this;
    int textX = LayoutItem.ANCHOR_DEFAULT + 52;
    // Example: with height 64, top is -26, so the text rows start at -25.
    int top = -layoutHeight / 2 + 6;
    if (self.avatar != null)
    {
      self.avatar.setAlignment(20);
      self.avatar.setSize(self.avatar.width, top + self.padding << 8);
    }
    int textTop = top + 1;
    if (self.titleLabel != null)
    {
      self.titleLabel.anchor = 20;
      self.titleLabel.setSize(textX << 8, textTop << 8);
    }
    if (self.bodyLabel != null)
    {
      int bodyOffset = 0;
      // The subject is pushed below the title by title height plus padding, but only when the
      // title has height.
      if (self.titleHeight != 0) {
        bodyOffset += self.padding + self.titleHeight;
      }
      self.bodyLabel.anchor = 20;
      self.bodyLabel.setSize(textX << 8, textTop + bodyOffset << 8);
    }
    if (self.unreadIcon != null) {
      // The dot keeps its x and takes the subject label's height as its second setSize argument.
      self.unreadIcon.setSize(self.unreadIcon.width, self.bodyLabel.height);
    }
    if (self.dateLabel != null)
    {
      // The body preview stacks under the title and subject, skipping whichever has zero height.
      int dateOffset = 0;
      if (self.titleHeight != 0) {
        dateOffset += self.padding + self.titleHeight;
      }
      if (self.bodyHeight != 0) {
        dateOffset += self.padding + self.bodyHeight;
      }
      self.dateLabel.anchor = 20;
      self.dateLabel.setSize(textX << 8, textTop + dateOffset << 8);
    }
    setSize2(LayoutItem.ALIGN_LEFT, this.rowHeight);
    // The initial index is 0 when enabled and 1 otherwise, the same mapping CommentScreen uses for
    // visibility.
    onIndexChanged(enabledState ? 0 : 1);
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
  
  public final boolean handleKey(KeyState keyState)
  {
    // Only key 16 is handled, and it is not consumed here; other keys return false so the
    // container can act on them.
    if (keyState.isPressed(16))
    {
      HomeController.getInstance().openEvent(this.comment);
      if (this.unread)
      {
        // opening an unread thread marks it as read
        this.unread = false;
        // The grey colour and the removal of the dot happen at once, before the server answers.
        this.bodyLabel.setColor(10066329);
        this.dateLabel.setColor(10066329);
        // pendingLike keeps this task so the callbacks can match their response by identity and
        // ignore any other.
        this.pendingLike = new MarkMailboxReadTask(this, this.comment.getThreadId());
        Api.getInstance().enqueue(this.pendingLike);
        removeChild(this.unreadIcon);
        this.unreadIcon = null;
      }
      return true;
    }
    return false;
  }
  
  public final void onError(Response response)
  {
    // On failure the row stays drawn as read; only the reference is dropped.
    if (response == this.pendingLike) {
      this.pendingLike = null;
    }
  }
  
  public final void onComplete(Response response)
  {
    if (response == this.pendingLike)
    {
      HomeController.getInstance().refreshUi(true, true, true);
      this.pendingLike = null;
    }
  }
  
  public final boolean isSelectable()
  {
    return true;
  }
  
  public final void setFocused(boolean focused)
  {
    // Only gaining focus sets the centre softkey text. Unlike CheckBoxItem, the base setFocused is
    // not called, so the base selected flag and its softkeys listener are left untouched.
    if (focused) {
      SoftkeysBar.getInstance().setCenterText(Localizer.getString(140));
    }
  }
  
  public final void onModeChanged(int newMode)
  {
    // Mode changes are passed only to the avatar.
    if (this.avatar != null) {
      this.avatar.onIndexChanged(newMode);
    }
  }
}
