/*
 * A two-line list row for one notification. contentLayer holds an icon and rich text built from a
 * localized phrase and the item's text or attachment description, followed by a relative time in
 * its own font color. footerLayer holds an AlphaRect. The kind taken from the data picks the icon,
 * the order of phrase and value, and the Lifecycle callback that handleInput fires when key 16 is
 * held. Highlighting only sets the screen subtitle.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NewsItemView
   extends ToggleItem
{
   private ContainerGroup contentLayer;
   private ContainerGroup footerLayer;
   private Lifecycle listener;
   private AlphaRect footerButton;
   private int kind;
   private RichTextLabel textLabel;
   private FrameSprite imageView;
   private boolean clickable;

   public NewsItemView(NotificationItem data, long now,
         Lifecycle listener, boolean highlightable)
   {
      super(highlightable);
      this.listener = listener;
      contentLayer = new ContainerGroup();
      footerLayer = new ContainerGroup();
      clickable = true;
      kind = data.type;
      Image img = null;
      String str1 = "";
      String str2 = "";
      // Kinds 1, 2, 4 and 5 put the phrase before the marked value, kind 3 puts the value before
      // its phrase, kind 0 shows "??", and other kinds show only the time.
      switch (kind)
      {
         case 0:
            str1 = str1 + "??";
            break;
         case 1:
            img = Icons.iconPoke;
            str2 = Localization.getString(67);
            // str2 is reassigned inside the argument list, so format receives the value both as
            // the text and as the single entry of the array; for kind 1 that value starts with a
            // space.
            str1 = str1
                  + str2
                  + " "
                  + TextFormatter.format(str2 =
                        " " + data.attachment.getDescription(true),
                        new String[]
                        {
                           str2
                        }, "#515151");
            break;
         case 2:
            img = Icons.iconFriendRequest;
            str2 = Localization.getString(62);
            str1 = str1
                  + str2
                  + " "
                  + TextFormatter.format(str2 = data.attachment.getDescription(true),
                        new String[]
                        {
                           str2
                        }, "#515151");
            break;
         case 3:
            img = Icons.iconMessage;
            str1 = str1
                  + TextFormatter.format(str2 = data.getText(), new String[]
                  {
                     str2
                  }, "#515151") + " " + Localization.getString(63);
            break;
         case 4:
            img = Icons.iconGroups;
            str2 = Localization.getString(53);
            str1 = str1
                  + str2
                  + " "
                  + TextFormatter.format(str2 = data.getText(), new String[]
                  {
                     str2
                  }, "#515151");
            break;
         case 5:
            img = Icons.iconEvents;
            str2 = Localization.getString(60);
            str1 = str1
                  + str2
                  + " "
                  + TextFormatter.format(str2 = data.getText(), new String[]
                  {
                     str2
                  }, "#515151");
      }
      str2 = WeDate.BTimeHelper(data.getTime(), now);
      str2 = "\u001b<font color=\"#939393\">" + str2 + '\u001b' + "</font>";
      str1 = str1 + " " + str2;
      textLabel = new RichTextLabel(str1, UiConfig.bodyFont, UiConfig.smallFont, 0);
      textLabel.anchor = 6;
      // The text starts 50 past the left margin and the icon at marginLeft + 25, both shifted left
      // by 8.
      textLabel.setSize(50 + LayoutItem.marginLeft << 8, 0);
      textLabel.setMaxLines(2);
      textLabel.setWrapOptions(true, true);
      textLabel.setMaxWidth(LayoutItem.originX - 60);
      contentLayer.addChild(textLabel);
      if (img != null)
      {
         imageView = new FrameSprite(img);
         imageView.setSize(LayoutItem.marginLeft + 25 << 8, 0);
         contentLayer.addChild(imageView);
      }
      footerButton = new AlphaRect(15461355, LayoutItem.originX, 1);
      // The footer item sits half the fixed span down, 25 shifted left by 8.
      footerButton.setSize(0, getSpan() / 2 << 8);
      footerLayer.addChild(footerButton);
   }

   /**
    * getContent returns the footer layer, while getRoot returns the text-and-icon layer.
    */
   public final ContainerGroup getContent()
   {
      return footerLayer;
   }

   public final int getSpan()
   {
      return 50;
   }

   public final int getPreferredHeight()
   {
      return LayoutItem.originX << 8;
   }

   public final boolean handleInput(KeyState ks)
   {
      // Any held key 16 is consumed and returns true, even for kind 0, which has no callback.
      if (clickable && ks.isHeld(16))
      {
         NewsItemView self = this;
         switch (kind)
         {
            case 1:
               self.listener.onResume();
               break;
            case 2:
               self.listener.onStart();
               break;
            case 3:
               self.listener.onCreate();
               break;
            case 4:
               self.listener.onPause2();
               break;
            case 5:
               self.listener.onDestroy();
               break;
         }
         return true;
      }
      return false;
   }

   public final boolean isFocusable()
   {
      return true;
   }

   public final ContainerGroup getRoot()
   {
      return contentLayer;
   }

   public final void setHighlighted(boolean setFocus)
   {
      // Only gaining focus acts; losing focus changes nothing and the superclass is not called.
      if (setFocus)
         TitledScreen.getInstance().setSubtitle(Localization.getString(68));
   }

   public final void onStateChanged(int change)
   {
      // Change 2 clears the label's cached images.
      if (change == 2
            && textLabel != null)
         textLabel.clearImageCache();
   }
}
