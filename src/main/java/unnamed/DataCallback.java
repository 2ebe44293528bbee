/*
 * Callback that receives a loaded table or a single news item, each with its controller.
 */
package unnamed;

import java.util.Hashtable;

public interface DataCallback extends CallbackListener {
   void onDataLoaded(TimedController controller, Hashtable table);

   void onItemLoaded(TimedController controller, NewsItem item);
}
