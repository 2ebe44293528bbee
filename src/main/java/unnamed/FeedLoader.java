/*
 * Shows a news feed list filled from a NewsFeedRequest. onLoad submits the request. As stories
 * arrive, onItemLoaded queues them in pendingItems under that vector's lock, and tick drains the
 * queue into FeedItemView rows unless the list's dispose check returns true. onDataLoaded stores
 * the profile table, pushes it into existing rows and flags a list refresh for the next tick.
 * onAttach reads the finished request's priority code to choose onPointer 2, 1 or 0 and to decide
 * whether to keep the request.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FeedLoader extends LoadingScreen2 implements DataCallback {
   private NewsFeedRequest feedRequest = null;
   private boolean needsRefresh2 = false;
   private boolean ready = false;
   private boolean firstLoad = true;
   private Vector pendingItems = new Vector();
   private Hashtable extras = null;

   public FeedLoader(int width, int height) {
      super(width, height, true);
   }

   /**
    * Returns false until ready is set, either by an arriving item or by a zero priority code. It
    * then appends an InputScreen row, and adds the link row and title labels only when no item has
    * arrived, because onItemLoaded clears firstLoad.
    */
   protected final boolean hasMoreItems() {
      if(!this.ready) {
         return false;
      } else {
         super.itemList.addItem(new InputScreen());
         if(this.firstLoad) {
            UrlLink etText = new UrlLink(Localization.getString(37), UiConfig.smallFont, UiConfig.smallFont);
            super.itemList.addItem(etText);
            TitledScreen.getInstance().setLabels(Localization.getString(121), "", Localization.getString(106));
         }

         return true;
      }
   }

   /**
    * Reuses a request that is still held, or creates one with a comment count of 2.
    */
   protected final void onLoad() {
      this.firstLoad = true;
      this.ready = false;
      if(this.feedRequest == null) {
         this.feedRequest = new NewsFeedRequest(this, 2);
      }

      SessionHandler.getInstance().submitRequest(this.feedRequest);
   }

   /**
    * Drops the request and any queued items; later callbacks carrying the old request fail the
    * identity checks and are ignored.
    */
   protected final void onUnload() {
      if(this.feedRequest != null) {
         SessionHandler.getInstance().isRequestQueued(this.feedRequest);
         this.feedRequest = null;
         Vector lock = this.pendingItems;
         synchronized(lock) {
            this.pendingItems.removeAllElements();
         }
      }
   }

   public final void onDetach(TimedController currentOperation) {
      this.onPointer(2);
      super.pendingRefresh = true;
   }

   /**
    * Results from any request other than the current one are ignored. Special codes keep the
    * request and set pendingRefresh; other codes release it.
    */
   public final void onAttach(TimedController currentOperation) {
      if(currentOperation != this.feedRequest) {
         return;
      }

      this.ready = currentOperation.getPriority() == 0;
      if(MidpFont.isSpecialCode(currentOperation.getPriority())) {
         this.onPointer(2);
         super.pendingRefresh = true;
      } else if(MidpFont.isValidSize(currentOperation.getPriority())) {
         this.feedRequest = null;
         this.onPointer(1);
      } else {
         this.feedRequest = null;
         this.onPointer(0);
      }
   }

   /**
    * If the base screen does not handle it and key 4 is held, the screen goes back in history.
    */
   public final boolean handleKeyEvent(KeyState state) {
      boolean handled = super.handleKeyEvent(state);
      if(!handled && state.isHeld(4)) {
         handled = MainController.getInstance().popHistory(true);
      }

      return handled;
   }

   /**
    * The refresh flagged by onDataLoaded happens here, before the base tick runs.
    */
   public final void tick() {
      if(this.needsRefresh2) {
         this.needsRefresh2 = false;
         super.itemList.refresh();
      }

      super.tick();
      if(!super.itemList.itemList.dispose()) {

         for(NewsItem nextItem = this.readUsage(); nextItem != null; nextItem = this.readUsage()) {
            // Each row receives the negated transitioning state, the server time, and the latest
            // extras table, passed twice.
            super.itemList.addItem(new FeedItemView(nextItem, !this.isTransitioning(), SessionHandler.getInstance().getServerTime(), this.extras, this.extras));
         }
      }

   }

   /**
    * The first item of a load clears firstLoad and sets needsRefresh.
    */
   public final void onItemLoaded(TimedController request, NewsItem item) {
      if(request == this.feedRequest) {
         this.ready = true;
         if(this.firstLoad) {
            this.firstLoad = false;
            super.needsRefresh = true;
         }


         Vector lock = this.pendingItems;
         synchronized(lock) {
            this.pendingItems.addElement(item);
         }
      }
   }

   public final void onDataLoaded(TimedController request, Hashtable data) {
      if(request == this.feedRequest) {
         this.extras = data;

         ScrollableListView container = super.itemList;
         for(int i = 0; i < container.getItemCount(); ++i) {
            Component child;
            if((child = container.getItem(i)) instanceof FeedItemView) {
               ((FeedItemView)child).updateFrom(this.extras);
            }
         }

         this.needsRefresh2 = true;
      }

   }

   /**
    * Removes and returns the oldest queued item, or null when the queue is empty; it holds the
    * same lock that onItemLoaded uses to add items.
    */
   private NewsItem readUsage() {
      Vector lock = this.pendingItems;
      NewsItem item;
      synchronized(lock) {
         if(this.pendingItems.size() > 0) {
            item = (NewsItem)this.pendingItems.elementAt(0);
            this.pendingItems.removeElementAt(0);
         } else {
            item = null;
         }
      }

      return item;
   }
}
