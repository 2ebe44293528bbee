/*
 * Loads one user's status by id through UserStatusLoader and copies that user's cached square
 * picture onto it. It then fetches stream details and the users who authored them, and attaches
 * those users as extraData. Each later step runs only if a status was found. The listener is
 * notified at the end either way.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SingleFriendLoader extends ApiRequest {
   private TaskListener taskListener;
   private String id;
   public StatusUpdate friend;

   public SingleFriendLoader(TaskListener listener, String id) {
      this.taskListener = listener;
      this.id = id;
      this.friend = null;
   }

   public final void start() {
      Vector ids = new Vector(1);
      ids.addElement(this.id);
      UserStatusLoader lookup;
      (lookup = new UserStatusLoader(null, ids)).start();
      // A count of zero counts as success. The picture is copied only when both the status and a
      // cached record exist.
      if(lookup.getCount() == 0) {
         this.friend = (StatusUpdate)lookup.getResults().get(this.id);
         RecordCache2 cache;
         if((cache = Api.getInstance().getCache()) != null) {
            User cached;
            if(this.friend != null && (cached = cache.getRecord(this.id, false)) != null) {
               this.friend.setPicSquare(cached.getPicSquare());
            }
         }
      }

      if(this.friend != null) {
         Hashtable updates = new Hashtable();
         Hashtable authorIds = new Hashtable();
         updates.put(this.friend.getUid(), this.friend);
         // fetchStreamDetails fills authorIds, and its values are gathered into a list, skipping
         // null or empty ids.
         this.fetchStreamDetails(updates, authorIds);
         StringList userIds = null;
         Enumeration authors = authorIds.elements();

         while(authors.hasMoreElements()) {
            String authorId;
            if((authorId = (String)authors.nextElement()) != null && authorId.length() > 0) {
               if(userIds == null) {
                  userIds = new StringList();
               }

               userIds.add(authorId);
            }
         }

         Hashtable users = new Hashtable();
         // With no authors, extraData becomes an empty table rather than null.
         if(userIds != null) {
            this.fetchUsers(userIds, users);
         }

         this.friend.extraData = users;
      }

      if(this.taskListener != null) {
         this.taskListener.onComplete(this);
      }

   }
}
