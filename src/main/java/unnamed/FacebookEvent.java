/*
 * Holds one event as string fields in the inherited fields table, plus a numeric event type and an
 * optional linked contact. The constructor fills each known key with an empty string, then lays
 * any supplied values over them, and takes recordId from the time field. isSameAs compares two
 * events by type, recordId, a fixed set of fields and their contacts.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FacebookEvent extends KeyValueRecord {
   public int eventType;
   public User contact;

   public FacebookEvent(Hashtable values, int eventType) {
      this.eventType = 0;
      this.contact = null;
      this.fields.put("uid", "");
      this.fields.put("text", "");
      this.fields.put("uid", "");
      this.fields.put("time", "");
      this.fields.put("event_type", "");
      this.fields.put("start_time", "");
      this.fields.put("end_time", "");
      this.fields.put("location", "");
      // Supplied values replace the empty defaults, and keys outside the default set are kept as
      // well.
      if(values != null) {
         Enumeration keys = values.keys();

         while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            this.fields.put(key, values.get(key));
         }
      }

      this.eventType = eventType;
      String time;
      // recordId is set only when time is a non-empty integer string. For example, "12345" gives
      // 12345, while "abc" or a number beyond int range leaves recordId unchanged.
      if((time = (String)this.fields.get("time")) != null && time.length() > 0) {
         try {
            this.recordId = (long)Integer.parseInt(time);
         } catch (NumberFormatException e) {
            ;
         }
      }

   }

   public final String getUid() {
      return (String)this.fields.get("uid");
   }

   public final void setUid(String uid) {
      this.fields.put("uid", uid);
   }

   /**
    * The constructor does not seed "id", so this returns null unless the supplied values contained
    * it.
    */
   public final String getId() {
      return (String)this.fields.get("id");
   }

   public final String getText() {
      return (String)this.fields.get("text");
   }

   public final boolean isSameAs(FacebookEvent other) {
      // Two null contacts count as equal, and one null contact does not. Otherwise User.isSameAs
      // decides.
      return this.eventType == other.eventType && this.recordId == other.recordId
            && fieldEquals(this, other, "uid") && fieldEquals(this, other, "id")
            && fieldEquals(this, other, "text") && fieldEquals(this, other, "event_type")
            && fieldEquals(this, other, "start_time") && fieldEquals(this, other, "end_time")
            && fieldEquals(this, other, "location")
            && (this.contact == null ? other.contact == null : other.contact != null && this.contact.isSameAs(other.contact));
   }
}
