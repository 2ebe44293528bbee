/*
 * Builds a selectable user row with an avatar, an optional phone badge, a bold grey name and a
 * one-line status that scrolls only while focused. The user's contact data sets hasContact, which
 * narrows the name and decides whether the contact menu can open. handleKey opens the uid link or
 * that menu, and it always returns false.
 */
package unnamed;

/**
 * List row for a friend's name and status text. The status line scrolls
 * while the row is highlighted.
 */
public final class StatusRow extends ToggleItem {
   private TextLabel headerLabel;
   private TextLabel scrollingLabel;
   private PhotoView avatarImage;
   private AnimatedImage badgeIcon;
   private String linkUrl;
   private String userName;
   private String phone;
   private String email;
   private String avatarUrl;
   private boolean hasContact;
   
   public StatusRow(User item, boolean selected) {
      super(selected);
      this.setSize2(LayoutItem.ALIGN_LEFT, 40);
      this.setListener(SoftkeysBar.getInstance(), Localizer.getString(130));
      this.linkUrl = item.getUid();
      this.userName = item.getName(true);
      this.avatarUrl = item.getPicSquare();
      // Null or empty picture URLs fall back to the bundled silhouette.
      if (avatarUrl == null || avatarUrl.equals("")) {
         avatarUrl = "/silhouette_32.png";
      }

      this.avatarImage = new PhotoView(avatarUrl, 0, null, false, 32, 32);
      avatarImage.setAlignment(3);
      avatarImage.setPosition(-23808, 0);
      addChild(avatarImage);
      setVisible(false);
      this.phone = item.getPhone();
      this.email = item.getCell();
      this.hasContact = false;
      // A non-empty phone or a non-empty cell value turns on hasContact.
      if (phone != null && phone.compareTo("") != 0) {
         hasContact = true;
      } else if (email != null && email.compareTo("") != 0) {
         hasContact = true;
      }

      if (hasContact) {
         badgeIcon = new AnimatedImage(IconSet.phoneIcon);
         badgeIcon.setPosition(24832, -2048);
         this.addChild(badgeIcon);
      }

      String nameText = "<b>" + item.getName(true) + "</b>";
      this.headerLabel = new TextLabel(nameText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
      headerLabel.setWrapOptions(true, false);
      headerLabel.anchor = 6;
      // 15 narrower when the badge takes the right edge.
      headerLabel.setWidth(hasContact ? 155 : 170);
      headerLabel.setScrollMode(1);
      headerLabel.setMaxLines(1);
      headerLabel.setPosition(-16640, -2048);
      headerLabel.setColor(0x515151);
      addChild(headerLabel);

      // A user without a source shows an empty status line.
      String statusText = item.source == null ? "" : item.source.getMessage();
      scrollingLabel = new TextLabel(statusText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
      scrollingLabel.setWrapOptions(true, false);
      scrollingLabel.anchor = 20;
      scrollingLabel.setWidth(170);
      scrollingLabel.setScrollMode(1);
      scrollingLabel.setMaxLines(1);
      scrollingLabel.setPosition(-16640, 256);
      // Caps the label at one line of the active font.
      scrollingLabel.setMaxHeight(scrollingLabel.getActiveFont().getHeight());
      // The status waits 2500 before and after each scroll pass and scrolls at speed 15;
      // setFocused switches it between modes 3 and 1.
      scrollingLabel.pauseDelay = 2500L; scrollingLabel.holdDelay = 2500L;
      scrollingLabel.scrollSpeed = 15;
      scrollingLabel.setColor(0);
      addChild(scrollingLabel);
   }

   public boolean isSelectable() {
      return true;
   }

   public boolean handleKey(KeyState keyState) {
      // Mask 16 opens the user's page. The other mask shows phone and cell entries, but only when
      // hasContact is true.
      if (keyState.isPressed(16)) {
         HomeController.getInstance().openPage(linkUrl, false);
      } else if (keyState.isPressed(1073741824) && hasContact) {
         OptionMenu list = new OptionMenu(
                 "\u001b<b>" + this.userName + '\u001b' + "</b>",
                 Localizer.getString(146),
                 Localizer.getString(114)
         );
         // Only non-empty values become menu entries.
         if (phone != null && phone.compareTo("") != 0) {
            list.addItem(Localizer.getString(17), phone);
         }
         if (email != null && email.compareTo("") != 0) {
            list.addItem(Localizer.getString(18), email);
         }
         list.setState(1);
         list.startTransitionIn();
      }
      return false;
   }

   /**
    * The avatar always gets the state; in state 2 both labels also invalidate their images.
    */
   public void onModeChanged(int state) {
      if (avatarImage != null) {
         avatarImage.onIndexChanged(state);
      }
      if (state == 2) {
         if (headerLabel != null) {
            headerLabel.invalidateImage();
         }
         if (scrollingLabel != null) {
            scrollingLabel.invalidateImage();
         }
      }
   }

   /**
    * The scroll mode changes before the superclass handles focus.
    */
   public void setFocused(boolean selected) {
      if (selected) {
         scrollingLabel.setScrollMode(3);
      } else {
         scrollingLabel.setScrollMode(1);
      }
      super.setFocused(selected);
   }
}
