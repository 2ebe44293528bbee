/*
 * A tabbed main screen with six content tabs and a badge of up to two digit sprites that shows a
 * count received through onTimestamp. It registers with the SessionHandler2 singleton as a user
 * listener and an event listener, and it submits a StoredPageLoadTask when it is built. It submits
 * another one when initialized has been cleared, by refresh or by any task attach or detach, and
 * the screen is then entered, or painted with pendingInit set. The count is shared between the
 * event callback and painting through lock. onTimestamp stores it and sets dirty; paintContent
 * reads it under the lock and draws it through showProgress after releasing the lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CounterForm
   extends Widget
   implements Refreshable2, TimestampListener, CallbackListener
{
   public AlbumBrowser pageView;
   public NewsFeedScreen headerBar;
   public ItemActionScreen footerBar;
   public FeedListScreen menuBar;
   private ListScreen toolbar;
   /**
    * Time of the last accepted count; -1 lets the first event with any later timestamp through.
    */
   private long lastUpdate;
   /**
    * Latest count, -1 meaning none yet; reads and writes of it are under lock.
    */
   private int progress;
   private FrameSprite onesDigit;
   private FrameSprite tensDigit;
   private int digitState;
   private Object lock;
   /**
    * Set by a new count, a changed refresh or markDirty; paintContent clears it under lock when it
    * redraws the badge.
    */
   private boolean dirty;
   public boolean useAltHeader;
   public String pageTitle;
   /**
    * False means the next onEnter, or a paint with pendingInit set, submits a new page load.
    */
   public boolean initialized;
   public boolean pendingInit;

   public CounterForm(int pageType, String pageTitle)
   {
      super(2, pageTitle, 50);
      lastUpdate = -1L;
      progress = -1;
      onesDigit = new FrameSprite();
      tensDigit = new FrameSprite();
      digitState = -1;
      lock = new Object();
      dirty = false;
      position = 0;
      layerIndex = 1;
      // The width is fixed at 400 before initComponents reads it through getWidth.
      int minWidth = Math.max(400, 400);
      width = minWidth;
      useAltHeader = false;
      this.pageTitle = pageTitle;
      initialized = false;
      // initialized stays false while the tabs are built and becomes true just before the first
      // load task is submitted.
      initComponents(pageTitle);
      SessionHandler2.getInstance().addUserListener((Refreshable2)this);
      initialized = true;
      StoredPageLoadTask task = new StoredPageLoadTask(this);
      SessionHandler2.getInstance().submitRequest(task);
      SessionHandler2.getInstance().addEventListener((TimestampListener)this);
      // Both digit sprites start hidden until showProgress enables them.
      onesDigit.setEnabled(false);
      tensDigit.setEnabled(false);
      addChild(onesDigit);
      addChild(tensDigit);
   }

   /**
    * Adds the tabs in fixed index order 0 to 5, each sized to the current width on the layer above
    * baseLayer. The constructor clears useAltHeader before calling this, so at that point tab 3
    * gets pageView rather than headerBar.
    */
   public final void initComponents(String pageTitle)
   {
      int width = getWidth();
      int layer = baseLayer + 1;
      pageView = new AlbumBrowser(pageTitle, true, width, layer);
      headerBar = new NewsFeedScreen(width, layer);
      footerBar = new ItemActionScreen(width, layer);
      menuBar = new FeedListScreen(width, layer);
      toolbar = new ListScreen(width, layer);
      ((TabContainer)this).tabs.addTab(Localization.getString(142), Icons.menuIconNews, 0,
            (Container2)new FeedLoader(width, layer));
      ((TabContainer)this).tabs.addTab(Localization.getString(145), Icons.menuIconWall, 1,
            (Container2)new UserProfileScreen(width, layer, pageTitle));
      ((TabContainer)this).tabs.addTab(Localization.getString(7), Icons.menuIconFriends, 2,
            (Container2)toolbar);
      if (useAltHeader)
         ((TabContainer)this).tabs.addTab(Localization.getString(144), Icons.menuIconPhotos, 3,
               (Container2)headerBar);
      else
         ((TabContainer)this).tabs.addTab(Localization.getString(144), Icons.menuIconPhotos, 3,
               (Container2)pageView);
      ((TabContainer)this).tabs.addTab(Localization.getString(143), Icons.menuIconNotif, 4,
            (Container2)footerBar);
      ((TabContainer)this).tabs.addTab(Localization.getString(140), Icons.menuIconInbox, 5,
            (Container2)menuBar);
   }

   public final void onTaskStarted()
   {
   }

   public final void onShowing()
   {
      // The screen registers again each time it is shown, because onDetach removes it.
      SessionHandler2.getInstance().addUserListener((Refreshable2)this);
      super.onShowing();
   }

   public final void markDirty()
   {
      super.markDirty();
      // The badge flag is also set, so the next paint redraws the digits from the stored count.
      dirty = true;
   }

   public final void onDetach()
   {
      SessionHandler2.getInstance().removeUserListener(this);
      super.onDetach();
   }

   public final void refresh()
   {
      // Clearing initialized queues a new load for the next onEnter or pending paint. The index
      // and badge change only when the item count changes; e.g. 4 items before and 6 after calls
      // setIndex(6).
      initialized = false;
      int oldIndex = super.content.getCount();
      super.content.reload();
      int selIndex = super.content.getCount();
      if (selIndex == oldIndex)
         return;
      setIndex(selIndex);
      dirty = true;
   }

   public final void onEnter()
   {
      ensureRegistered();
      super.onEnter();
   }

   public final void handleInput(KeyState ks)
   {
      // An active content area takes every key; otherwise the tab container handles it.
      if (super.content.isActive())
      {
         super.content.handleInput(ks);
         return;
      }
      super.handleInput(ks);
   }

   private void ensureRegistered()
   {
      // The guard keeps repeated calls to at most one load until initialized is cleared again.
      if (!initialized)
      {
         initialized = true;
         StoredPageLoadTask task = new StoredPageLoadTask(this);
         SessionHandler2.getInstance().submitRequest(task);
      }
   }

   public final void paintContent(Graphics g)
   {
      super.paintContent(g);
      if (pendingInit)
      {
         pendingInit = false;
         ensureRegistered();
      }
      // tu receives the count read under the lock; showProgress runs after the lock is released
      // and takes the lock again itself.
      int tu = -1;
      synchronized (lock)
      {
         if (!dirty)
            return;
         tu = progress;
         dirty = false;
      }
      // A stored count of -1 means nothing has been received, so the badge is left alone.
      if (tu == -1)
         return;
      showProgress(tu);
   }

   public final void onTimestamp(int value, long timestamp)
   {
      synchronized (lock)
      {
         // A count is taken when its value differs or its timestamp is newer. E.g. with 3 stored
         // at time 100, the event (3, 100) is ignored, while (3, 101) or (4, 50) is taken.
         if (value != progress || timestamp > lastUpdate)
         {
            lastUpdate = timestamp;
            progress = value;
            dirty = true;
         }
      }
      // dirty is read after the lock is left, so a flag already set by markDirty also leads to the
      // handleBack call.
      if (dirty)
         MainController.getInstance().handleBack(false, false, true);
   }

   /**
    * Stores hp under the lock, then picks digitState. A negative value hides both sprites.
    * Otherwise hp is capped at 99 and split: 47 gives tens 4 and ones 7 with two digits, 5 gives
    * one digit, and 150 shows 99. Each digit image is loaded from a root resource named after the
    * digit, such as /7.png.
    */
   public final void showProgress(int hp)
   {
      synchronized (lock)
      {
         progress = hp;
      }
      if (hp < 0)
      {
         digitState = 0;
      }
      else
      {
         if (hp > 99)
            hp = 99;
         int tens = hp / 10;
         int ones = hp % 10;
         onesDigit.setImage(TextFormatter.loadImage("/" + Integer.toString(ones)
               + ".png"));
         if (tens > 0)
         {
            tensDigit.setImage(TextFormatter.loadImage("/" + Integer.toString(tens)
                  + ".png"));
            digitState = 2;
         }
         else
            digitState = 1;
      }
      // digitState: 0 = hidden, 1 = one digit, 2 = two digits
      if (digitState == 0)
      {
         onesDigit.setEnabled(false);
         tensDigit.setEnabled(false);
      }
      else if (digitState == 1)
      {
         onesDigit.setEnabled(true);
         tensDigit.setEnabled(false);
         // Every layout uses the same second argument, marginTop + width - 13, shifted left by 8.
         // The one-digit and two-digit layouts differ only in their first arguments, which place
         // the two sprites apart.
         onesDigit.setSizeAndDepth(15104, LayoutItem.marginTop + getWidth() - 13 << 8, 100);
      }
      else if (digitState == 2)
      {
         onesDigit.setEnabled(true);
         tensDigit.setEnabled(true);
         onesDigit.setSizeAndDepth(15872, LayoutItem.marginTop + getWidth() - 13 << 8, 100);
         tensDigit.setSizeAndDepth(14336, LayoutItem.marginTop + getWidth() - 13 << 8, 100);
      }
   }

   public final void onDetach(TimedController weightCB)
   {
      // Any task attached or detached clears initialized, so the next onEnter or pending paint
      // submits a new load.
      initialized = false;
   }

   public final void onAttach(TimedController weightCB)
   {
      initialized = false;
   }
}
