package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A record holding only a user id under "uid", such as one user who likes a post. The id is ""
 * when the given table has none.
 */
public final class UidResult extends KeyValueRecord {
   public UidResult(Hashtable values) {
      this.fields.put("uid", "");
      if(values != null) {
         Enumeration keys = values.keys();

         while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            this.fields.put(key, values.get(key));
         }
      }

   }

   public final String getUid() {
      return (String)this.fields.get("uid");
   }
}
