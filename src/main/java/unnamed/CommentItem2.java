/*
 * Record whose fields are copied from the given table. "text" is empty unless the table supplies
 * one, and recordId is parsed from the "time" field.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CommentItem2 extends KeyValueRecord {
   public CommentItem2(Hashtable values) {
      this.fields.put("text", "");
      Enumeration keys = values.keys();

      while(keys.hasMoreElements()) {
         Object key;
         key = keys.nextElement();
         this.fields.put(key, values.get(key));
      }

      try {
         // A non-numeric "time" leaves recordId unchanged. So does a missing one, because
         // parseLong(null) throws NumberFormatException, which is ignored.
         this.recordId = Long.parseLong((String)this.fields.get("time"));
      } catch (NumberFormatException e) {
         ;
      }
   }

   public final String getText() {
      return (String)this.fields.get("text");
   }

   public final String getCid() {
      return (String)this.fields.get("cid");
   }

   public final String getFrom() {
      return (String)this.fields.get("from");
   }
}
