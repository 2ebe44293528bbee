/*
 * Builds a focusable friend row from a FriendItem with an avatar, an optional phone badge, a bold
 * name and two lines of last-activity text. The phone and cell values set hasContact. hasContact
 * narrows the name label and also decides whether handleInput shows the contact menu. handleInput
 * always returns false.
 */
package unnamed;

/**
 * List row for a friend: display name, a last activity label and the relative time.
 */
public final class MessageRow extends ToggleItem {
   private RichTextLabel nameLabel;
   private RichTextLabel timeLabel;
   private RichTextLabel sizeLabel;
   private PhotoView avatarImage;
   private String linkUrl;
   private String displayName;
   private FrameSprite badgeIcon;
   private String phone;
   private String email;
   private String avatarUrl;
   /**
    * True when phone or email is non-empty; it is set only in the constructor.
    */
   private boolean hasContact;
   
   public MessageRow(FriendItem item, long currentTime, boolean selected) {
      super(selected);
      setSize(LayoutItem.originX, 56);
      setSize(TitledScreen.getInstance(), Localization.getString(123));
      this.linkUrl = item.getUid();
      this.displayName = item.getDisplayName(true);
      this.avatarUrl = item.getPicSquare();
      // Null and empty picture URLs both fall back to the bundled silhouette image.
      if (avatarUrl == null || avatarUrl.equals("")) {
         avatarUrl = "/silhouette_32.png";
      }

      this.avatarImage = new PhotoView(avatarUrl, 0, null, false, 32, 32);
      avatarImage.setAlignment(3);
      avatarImage.setPosition(-23808, -2048);
      addChild(avatarImage);
      setEnabled(false);
      this.phone = item.getPhone();
      this.email = item.getCell();
      this.hasContact = false;
      // Phone is checked first, and email counts only when phone is null or empty.
      if (phone != null && phone.compareTo("") != 0) {
         hasContact = true;
      } else if (email != null && email.compareTo("") != 0) {
         hasContact = true;
      }

      if (hasContact) {
         badgeIcon = new FrameSprite(Icons.iconPhoneGreen);
         badgeIcon.setPosition(24832, -4096);
         addChild(badgeIcon);
      }

      String nameText = "<b>" + item.getDisplayName(true) + "</b>";
      this.nameLabel = new RichTextLabel(nameText, UiConfig.bodyFont, UiConfig.smallFont, 0);
      nameLabel.anchor = 6;
      nameLabel.setWrapOptions(true, false);
      // 15 narrower when the badge is shown, leaving room for it at the right.
      nameLabel.setMaxWidth(hasContact ? 155 : 170);
      nameLabel.setScrollMode(1);
      nameLabel.setMaxLines(1);
      nameLabel.setPosition(-16640, -4096);
      addChild(nameLabel);
      String timeText = "";
      long timestamp = item.timestamp;
      long lastSeen = item.profile.getLastSeen();
      long timeValue = 0L;
      // Picks the newer of the two times. If neither is positive, the text stays empty and 0 is
      // formatted. For example, timestamp 100 and lastSeen 50 choose string 29 with 100, while
      // equal values choose string 31 with lastSeen.
      if (timestamp > 0L || lastSeen > 0L) {
         if (timestamp > lastSeen) {
            timeText = Localization.getString(29);
            timeValue = timestamp;
         } else {
            timeText = Localization.getString(31);
            timeValue = lastSeen;
         }
      }

      this.timeLabel = new RichTextLabel(timeText, UiConfig.bodyFont, UiConfig.smallFont, 0);
      timeLabel.setWrapOptions(true, false);
      timeLabel.anchor = 6;
      timeLabel.setMaxWidth(170);
      timeLabel.setScrollMode(1);
      timeLabel.setMaxLines(1);
      // The three labels stack at y -4096, 0 and 4096 and share one x offset.
      timeLabel.setPosition(-16640, 0);
      addChild(timeLabel);
      // Relative time from timeValue to currentTime, wrapped in a grey font tag.
      String sizeText = "<font color=\"#939393\">" + HttpRequest.formatTimeAgo(timeValue, currentTime) + "</font>";
      this.sizeLabel = new RichTextLabel(sizeText, UiConfig.bodyFont, UiConfig.smallFont, 0);
      sizeLabel.setWrapOptions(true, false);
      sizeLabel.anchor = 6;
      sizeLabel.setMaxWidth(170);
      sizeLabel.setScrollMode(1);
      sizeLabel.setMaxLines(1);
      sizeLabel.setPosition(-16640, 4096);
      addChild(sizeLabel);
   }

   public boolean isFocusable() {
      return true;
   }

   /**
    * Key mask 16 opens the row's uid link. The other mask shows the contact menu, but only when
    * hasContact is true.
    */
   public boolean handleInput(KeyState keyState) {
      if (keyState.isHeld(16)) {
         MainController.getInstance().openUrlPage(linkUrl, false);
      } else if (keyState.isHeld(1073741824) && hasContact) {
         AttributeList list = new AttributeList(
                 "\u001b<b>" + this.displayName + '\u001b' + "</b>",
                 Localization.getString(139),
                 Localization.getString(107)
         );
         // Each contact line is added only when its value is non-empty, so the menu holds one or
         // two entries.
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
   }
}
