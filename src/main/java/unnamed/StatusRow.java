package unnamed;

/**
 * List row for a friend's name and status text. The status line scrolls
 * while the row is highlighted.
 */
public final class StatusRow extends ToggleItem {
   private RichTextLabel headerLabel;
   private RichTextLabel scrollingLabel;
   private PhotoView avatarImage;
   private FrameSprite badgeIcon;
   private String linkUrl;
   private String statusText2;
   private String phone;
   private String email;
   private String avatarUrl;
   private boolean hasContact;
   
   public StatusRow(FriendItem item, boolean selected) {
      super(selected);
      // Height 40, shorter than MessageRow's 56, because this row has two text lines.
      this.setSize(LayoutItem.originX, 40);
      this.setSize(TitledScreen.getInstance(), Localization.getString(123));
      this.linkUrl = item.getUid();
      this.statusText2 = item.getDisplayName(true);
      this.avatarUrl = item.getPicSquare();
      if (avatarUrl == null || avatarUrl.equals("")) {
         avatarUrl = "/silhouette_32.png";
      }

      this.avatarImage = new PhotoView(avatarUrl, 0, null, false, 32, 32);
      avatarImage.setAlignment(3);
      avatarImage.setPosition(-23808, 0);
      addChild(avatarImage);
      setEnabled(false);
      this.phone = item.getPhone();
      this.email = item.getCell();
      this.hasContact = false;
      // A non-empty phone or getCell() value enables the badge, the narrower name and the contact
      // list.
      if (phone != null && phone.compareTo("") != 0) {
         hasContact = true;
      } else if (email != null && email.compareTo("") != 0) {
         hasContact = true;
      }

      if (hasContact) {
         badgeIcon = new FrameSprite(Icons.iconPhoneGreen);
         badgeIcon.setPosition(24832, -2048);
         this.addChild(badgeIcon);
      }

      String nameText = "<b>" + item.getDisplayName(true) + "</b>";
      this.headerLabel = new RichTextLabel(nameText, UiConfig.bodyFont, UiConfig.smallFont, 0);
      headerLabel.setWrapOptions(true, false);
      headerLabel.anchor = 6;
      // The name gets 15 less width when the badge is shown, so it does not run under the icon.
      headerLabel.setMaxWidth(hasContact ? 155 : 170);
      headerLabel.setScrollMode(1);
      headerLabel.setMaxLines(1);
      headerLabel.setPosition(-16640, -2048);
      headerLabel.setDefaultColor(0x515151);
      addChild(headerLabel);

      String statusText = item.profile.getStatusText();
      scrollingLabel = new RichTextLabel(statusText, UiConfig.bodyFont, UiConfig.smallFont, 0);
      scrollingLabel.setWrapOptions(true, false);
      // Anchor 20 here, unlike the header's 6.
      scrollingLabel.anchor = 20;
      scrollingLabel.setMaxWidth(170);
      scrollingLabel.setScrollMode(1);
      scrollingLabel.setMaxLines(1);
      scrollingLabel.setPosition(-16640, 256);
      // The clip is one line of the active font, so scrolling never shows a second line.
      scrollingLabel.setClipHeight(scrollingLabel.getActiveFont().getHeight());
      // Scrolling waits the same 2500 at both the start and the end.
      scrollingLabel.startPause = 2500L; scrollingLabel.endPause = 2500L;
      scrollingLabel.scrollSpeed = 15;
      scrollingLabel.setDefaultColor(0);
      addChild(scrollingLabel);
   }

   public boolean isFocusable() {
      return true;
   }

   /**
    * Always returns false, so the caller still handles the key. The contact list needs hasContact
    * and lists only the non-empty values.
    */
   public boolean handleInput(KeyState keyState) {
      if (keyState.isHeld(16)) {
         MainController.getInstance().openUrlPage(linkUrl, false);
      } else if (keyState.isHeld(1073741824) && hasContact) {
         AttributeList list = new AttributeList(
                 "\u001b<b>" + this.statusText2 + '\u001b' + "</b>",
                 Localization.getString(139),
                 Localization.getString(107)
         );
         if (phone != null && phone.compareTo("") != 0) {
            list.add(Localization.getString(15), phone);
         }
         if (email != null && email.compareTo("") != 0) {
            list.add(Localization.getString(16), email);
         }
         list.setMode(1);
         list.show();
      }
      return false;
   }

   public void onStateChanged(int state) {
      if (avatarImage != null) {
         avatarImage.onValueChanged(state);
      }
      // Every state goes to the avatar. Only state 2 also drops both labels' cached images.
      if (state == 2) {
         if (headerLabel != null) {
            headerLabel.clearImageCache();
         }
         if (scrollingLabel != null) {
            scrollingLabel.clearImageCache();
         }
      }
   }

   /**
    * The status line scrolls (mode 3) only while the row is highlighted and returns to mode 1
    * otherwise.
    */
   public void setHighlighted(boolean selected) {
      if (selected) {
         scrollingLabel.setScrollMode(3);
      } else {
         scrollingLabel.setScrollMode(1);
      }
      super.setHighlighted(selected);
   }
}
