/*
 * Fetches the signed-in user's own record through fetchUsers and keeps it in contact, which stays
 * null on failure. The listener is notified first. Then the session info is updated with whatever
 * contact holds, even null.
 */
package unnamed;

import java.util.Hashtable;

public final class SingleContactLoader extends ApiRequest {
   public User contact;

   public SingleContactLoader(TaskListener listener) {
      this.contact = null;
      new Hashtable();
      this.listener = listener;
   }

   public final void start() {
      String userId = "";

      try {
         userId = Api.getInstance().getUserId();
      } catch (RequestException e) {
         // progress becomes 2003 and userId stays empty, so no fetch runs.
         this.progress = 2003;
      }

      if(userId.length() > 0) {
         StringList ids = new StringList();
         Hashtable users = new Hashtable();
         ids.add(userId);
         this.progress = this.fetchUsers(ids, users);
         // contact is looked up only when the fetch reported 0.
         if(this.progress == 0) {
            this.contact = (User)users.get(userId);
         }
      }

      if(this.listener != null) {
         this.listener.onComplete(this);
      }

      Api.getInstance().updateSessionInfo(this.contact);
   }
}
