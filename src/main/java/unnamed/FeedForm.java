/*
 * A screen that shows one status item with its comments and an input field at the end. The field
 * posts a status in mode 0 or adds a comment in mode 1. Content comes from load tasks submitted to
 * SessionHandler2: onAttach receives each finished task, stores pageData and calls rebuildItems,
 * and after a post it submits a reload. activeTask holds the one outstanding request, and input is
 * not sent while it is set. isOwner is false when pageId equals the session uid; data then comes
 * from the session user, and key 2097152 toggles between the modes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FeedForm
   extends OverlayScreen
   implements CallbackListener
{
   private ScrollableListView pageList;
   /**
    * Character limit handed to the input panel.
    */
   private int maxChars;
   private TextInputPanel inputField;
   private String pageId;
   private StatusItemData pageData;
   private String pageHref;
   private boolean isOwner;
   /**
    * 0 posts a status, 1 adds a comment; setMode also changes the field texts and the softkeys.
    */
   private int mode;
   /**
    * Outstanding request; it is cleared when that same task reports through onDetach or onAttach.
    */
   private TimedController activeTask;

   public FeedForm(String pageId)
   {
      super(true);
      maxChars = 1024;
      setCaptionVisible(false);
      this.pageId = pageId;
      isOwner = true;
      mode = 1;
      position = 0;
      layerIndex = 0;
      // If the uid lookup throws, the defaults mode 1 and isOwner true stay.
      try
      {
         if (SessionHandler2.getInstance().getUid().equals(this.pageId))
         {
            mode = 0;
            isOwner = false;
         }
      }
      catch (ApiException e)
      {
         e.printStackTrace();
      }
      open(Localization.getString(21));
      // With pageList still null, this activation runs onUpdate and loads the first content.
      setActive(active2);
   }

   /**
    * Disposes the old list, removes its root container and builds a new list. Without pageData the
    * list stays empty and no input field is made. Otherwise items are added in order: the status
    * item, the comments, an optional spacer, then the input field.
    */
   private void rebuildItems()
   {
      if (pageList != null)
      {
         pageList.dispose();
         removeChild(pageList.itemList.rootContainer);
         pageList = null;
      }
      pageList = new ScrollableListView(((PaintableContainer)this).layoutManager,
            getRetryDelay(), getCaptionLength());
      addChild(pageList.itemList.rootContainer);
      if (pageData == null)
         return;
      String localUid = pageData.getUid();
      Vector comments = pageData.comments;
      Hashtable nameMap = pageData.extraData;
      pageHref = pageData.getStatusId();
      long servertime = SessionHandler2.getInstance().getServerTime();
      pageList.addItem((Component)new CommentItem(pageData, servertime,
            active2, !isOwner));
      if (comments.size() > 0)
         for (int i = comments.size() - 1; i >= 0; --i)
         {
            CommentData cd = (CommentData)comments.elementAt(i);
            if (cd.getFrom().equals(localUid))
               pageList.addItem((Component)new CommentItem(cd,
                     servertime, nameMap, active2, !isOwner));
            else
               pageList.addItem((Component)new CommentBubble(cd,
                     active2, servertime, nameMap, !isOwner));
         }
      inputField = new TextInputPanel(LayoutItem.originX,
            Localization.getString(104), Localization.getString(136), maxChars,
            UiConfig.bodyFont, UiConfig.smallFont, 3);
      // pad so the input field sits at the bottom of the visible area
      int fillerHeight = pageList.getContentHeight()
            - ((SelectableItem)inputField).getSpan();
      // E.g. content height 300 and a field span of 80 add a 220 spacer. A content height of 0, or
      // a field at least as tall as the content, adds none.
      if (pageList.getContentHeight() > 0 && fillerHeight > 0)
         pageList.addItem((Component)new EmptyComponent(fillerHeight));
      ((SelectableItem)inputField).setStatusBar(TitledScreen.getInstance(),
            Localization.getString(127));
      // setMode needs inputField to exist; it refreshes the softkeys and scrolls before the field
      // is added.
      setMode(mode);
      pageList.addItem((Component)inputField);
      pageList.scrollToEnd();
   }

   public final void onTaskStarted()
   {
   }

   public final void handleEvent(KeyState ks)
   {
      // The list gets each key first; only keys it does not handle reach the checks below.
      if (pageList != null && pageList.handleKey(ks))
         return;
      if (ks.isHeld(8388608))
      {
         // Key 8388608 is released and the key state updated before notifyListener(true), so the
         // same press is not seen again.
         ks.markReleased(8388608);
         ks.update();
         notifyListener(true);
      }
      else if (ks.isHeld(16))
      {
         // Sending needs the field highlighted and no outstanding request; the text is cleared at
         // once, even when nothing is sent.
         if (inputField != null && ((SelectableItem)inputField).isHighlighted()
               && activeTask == null)
         {
            String message = inputField.getText();
            inputField.setText("");
            switch (mode)
            {
               case 0:
                  // Mode 0 sends any non-null text, the empty string included; mode 1 skips empty
                  // text.
                  if (message != null)
                  {
                     activeTask = new SetStatusRequest(this, message);
                     SessionHandler2.getInstance().submitRequest(activeTask);
                  }
                  return;
               case 1:
                  if (message != null && !message.equals(""))
                  {
                     activeTask = new AddCommentRequest(this, pageData.getUid(),
                           pageHref, message);
                     SessionHandler2.getInstance().submitRequest(activeTask);
                  }
                  return;
               default:
                  return;
            }
         }
      }
      else if (ks.isHeld(2097152) && !isOwner)
         switch (mode)
         {
            case 0:
               // Switching to comment mode needs a status id that is neither null nor "0".
               if (pageHref == null || pageHref.equals("0"))
                  break;
               setMode(1);
               break;
            case 1:
               setMode(0);
         }
   }

   /**
    * Needs a non-null inputField. It swaps the field's initial text and title for the mode,
    * refreshes the softkeys and scrolls to the end.
    */
   private void setMode(int m)
   {
      mode = m;
      switch (mode)
      {
         case 0:
            inputField.setInitialText(Localization.getString(104));
            inputField.setTitle(Localization.getString(136));
            break;
         case 1:
            inputField.setInitialText(Localization.getString(23));
            inputField.setTitle(Localization.getString(20));
            break;
      }
      updateSoftkeys();
      pageList.scrollToEnd();
   }

   public final void startForward()
   {
      super.startForward();
      // When the screen comes forward, the list's selected item is highlighted again.
      if (pageList != null && pageList.itemList.hasSelectable()
            && pageList.itemList.selectedItem != null)
         pageList.itemList.selectedItem.setHighlighted(true);
   }

   /**
    * The first label offers the toggle only in mode 0 with a usable status id, or in mode 1 when
    * isOwner is false; the third label is string 106 in each mode.
    */
   public final void updateSoftkeys()
   {
      switch (mode)
      {
         case 0:
            if (pageHref == null || pageHref.equals("0"))
               TitledScreen.getInstance().setLabels("", "",
                     Localization.getString(106));
            else
               TitledScreen.getInstance().setLabels(Localization.getString(110), "",
                     Localization.getString(106));
            return;
         case 1:
            if (isOwner)
               TitledScreen.getInstance().setLabels("", "",
                     Localization.getString(106));
            else
               TitledScreen.getInstance().setLabels(Localization.getString(128), "",
                     Localization.getString(106));
            return;
      }
   }

   public final void onDetach(TimedController st)
   {
      // When the current task detaches, the slot is freed for new requests.
      if (st == activeTask)
         activeTask = null;
   }

   public final void onAttach(TimedController st)
   {
      if (st == activeTask)
         activeTask = null;
      // A task with nonzero priority is ignored after the slot check.
      if (st.getPriority() != 0)
         return;
      // After a comment, the page is reloaded, by pageId when isOwner is true or as the stored
      // page otherwise, and homescreen event 18 is sent; after a status post, the stored page is
      // reloaded.
      if (st instanceof AddCommentRequest)
      {
         if (isOwner)
         {
            activeTask = new PageLoadTask(this, pageId);
            SessionHandler2.getInstance().submitRequest(activeTask);
         }
         else
         {
            activeTask = new StoredPageLoadTask(this);
            SessionHandler2.getInstance().submitRequest(activeTask);
         }
         HomescreenInvoker.getInstance().sendEvent(18);
      }
      else if (st instanceof SetStatusRequest)
      {
         activeTask = new StoredPageLoadTask(this);
         SessionHandler2.getInstance().submitRequest(activeTask);
      }
      else if (st instanceof StoredPageLoadTask)
      {
         pageData = ((StoredPageLoadTask)st).root.item;
         rebuildItems();
      }
      else if (st instanceof PageLoadTask)
      {
         pageData = ((PageLoadTask)st).page;
         rebuildItems();
      }
   }

   public final void onUpdate()
   {
      // When isOwner is false, data is read straight from the session user and the list is rebuilt
      // at once; if that lookup throws, pageData stays null and the list is rebuilt empty.
      if (!isOwner)
      {
         pageData = null;
         try
         {
            pageData = SessionHandler2.getInstance().getUser().root;
         }
         catch (ApiException e)
         {
            e.printStackTrace();
         }
         rebuildItems();
         return;
      }
      // Otherwise a PageLoadTask is submitted and the rebuild waits for onAttach.
      activeTask = new PageLoadTask(this, pageId);
      SessionHandler2.getInstance().submitRequest(activeTask);
   }

   public final void setActive(boolean active)
   {
      super.setActive(active);
      if (active && pageList == null)
         onUpdate();
      // Each call tells every ValueListener item 0 when active and 1 when inactive.
      if (pageList != null)
         for (int i = 0; i < pageList.getItemCount(); ++i)
         {
            Component item = pageList.getItem(i);
            if (item instanceof ValueListener)
               ((ValueListener)item).onValueChanged(active ? 0 : 1);
         }
   }
}
