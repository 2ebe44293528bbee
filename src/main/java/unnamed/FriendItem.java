/*
 * Builds one friend-list row from a CachedImage: a 32x32 picture, a one-line name, a scrolling
 * status line and, when detail text exists, an arrow icon. handleEvent opens the profile, or shows
 * the details in an OptionMenu. updateState passes each state on to the picture, and setFocused
 * grows the status line while the row has focus.
 */
package unnamed;

public final class FriendItem
  extends ListItem
{
  private String userId;
  private String displayName;
  private ImageView pictureView;
  private TextLabel nameLabel;
  private TextLabel statusLabel;
  private String pictureUrl;
  private String primaryStatus;
  private String secondaryStatus;
  private boolean hasStatus;
  private Icon statusIcon;
  
  public FriendItem(CachedImage friend, boolean highlighted)
  {
    super(highlighted);
    setBackground(Styles.listItem, 40);
    setAction(Commands.getDefault(), Localization.getString(123));
    userId = friend.getUid();
    displayName = friend.getName(true);
    pictureUrl = friend.getPictureUrl();
    // A null or empty URL falls back to the bundled silhouette image.
    if ((pictureUrl == null) || (pictureUrl.equals(""))) {
      pictureUrl = "/silhouette_32.png";
    }
    pictureView = new ImageView(pictureUrl, 0, null, false, 32, 32);
    pictureView.setAlignment(3);
    pictureView.setPosition(-23808, 0);
    add(pictureView);
    setHighlightable(false);
    primaryStatus = friend.getPrimaryDetail();
    secondaryStatus = friend.getSecondaryDetail();
    hasStatus = false;
    // True when either detail is non-empty. It decides both whether the arrow icon appears and
    // whether the detail menu can open.
    if ((primaryStatus != null) && (primaryStatus.compareTo("") != 0)) {
      hasStatus = true;
    } else if ((secondaryStatus != null) && (secondaryStatus.compareTo("") != 0)) {
      hasStatus = true;
    }
    if (hasStatus)
    {
      statusIcon = new Icon(Images.detailsArrow);
      statusIcon.setPosition(24832, -2048);
      add(statusIcon);
    }
    // Wrapped in escape-prefixed <b> and </b> tags, the same markup used for the menu title.
    String nameText = "" + '\033' + "<b>" + friend.getName(true) + '\033' + "</b>";
    nameLabel = new TextLabel(nameText, Fonts.regularFont, Fonts.smallFont, 0);
    ((Widget) nameLabel).top = 6;
    nameLabel.setTruncated(true, true);
    // The name is narrower when the arrow is present: 155 instead of 170.
    nameLabel.setWidth(hasStatus ? 155 : 170);
    nameLabel.setMaxLines(1);
    nameLabel.setMinLines(1);
    nameLabel.setPosition(-16640, -2048);
    nameLabel.setColor(5329233);
    add(nameLabel);
    String statusText = "";
    if (friend.status != null) {
      statusText = friend.status.getMessage();
    }
    statusLabel = new TextLabel(statusText, Fonts.regularFont, Fonts.smallFont, 0);
    ((Widget) statusLabel).top = 20;
    statusLabel.setWidth(170);
    statusLabel.setMaxLines(1);
    statusLabel.setMinLines(1);
    statusLabel.setPosition(-16640, 256);
    // Height stays at one font line, while focus changes only the maximum line count.
    statusLabel.setHeight(statusLabel.getFont().getHeight());
    // The scrolling status pauses 2500 ms at its start and end and moves by a step of 15.
    statusLabel.scrollStartDelay = 2500L;
    statusLabel.scrollEndDelay = 2500L;
    statusLabel.scrollStep = 15;
    statusLabel.setColor(0);
    add(statusLabel);
  }
  
  public final boolean isFocusable()
  {
    return true;
  }
  
  /**
   * Returns false on every path, including after it acts.
   */
  public final boolean handleEvent(InputEvent event)
  {
    if (event.hasFlag(16))
    {
      Settings.getInstance().openProfile(userId, false);
    }
    else if (event.hasFlag(1073741824))
    {
      // With no details, this event does nothing.
      if (!hasStatus) {
        return false;
      }
      OptionMenu menu = new OptionMenu("" + '\033' + "<b>" + displayName + '\033' + "</b>", Localization.getString(139), Localization.getString(107));
      // Only non-empty details become entries, so the menu has one or two items.
      if ((primaryStatus != null) && (primaryStatus.compareTo("") != 0)) {
        menu.addItem(Localization.getString(15), primaryStatus);
      }
      if ((secondaryStatus != null) && (secondaryStatus.compareTo("") != 0)) {
        menu.addItem(Localization.getString(16), secondaryStatus);
      }
      menu.setStyle(1);
      menu.show();
    }
    return false;
  }
  
  public final void updateState(int state)
  {
    if (pictureView != null) {
      pictureView.setState(state);
    }
    // Only state 2 resets the labels; other states reach the picture alone.
    if (state == 2)
    {
      if (nameLabel != null) {
        nameLabel.reset();
      }
      if (statusLabel != null) {
        statusLabel.reset();
      }
    }
  }
  
  public final void setFocused(boolean focused)
  {
    // the status line expands to three lines while the item has focus
    if (focused) {
      statusLabel.setMaxLines(3);
    } else {
      statusLabel.setMaxLines(1);
    }
    super.setFocused(focused);
  }
}
