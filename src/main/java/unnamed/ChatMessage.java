/*
 * Wraps a key/value table as a chat message: wpid, from, body and time are first seeded with empty
 * strings, then every entry of the given table overwrites or adds to them, so absent keys read
 * back as "".
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ChatMessage extends KeyValueRecord {
    public User sender = null;

    public ChatMessage(Hashtable messageData) {
        // add missing fields
        fields.put("wpid", "");
        fields.put("from", "");
        fields.put("body", "");
        fields.put("time", "");

        // transfer data
        if(messageData != null) {
            Enumeration keys = messageData.keys();
            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = messageData.get(key);
                fields.put(key, value);
            }
        }

        // update record id
        String timestamp = (String)fields.get("time");
        if(timestamp.length() > 0) {
            try {
                // A time such as "1234" becomes record id 1234; an empty or non-numeric time
                // leaves the inherited id untouched.
                recordId = Integer.parseInt(timestamp);
            } catch(NumberFormatException nfe) {	}
        }
    }

    public final String getFrom() {
        return (String)fields.get("from");
    }

    public final String getBody() {
        return (String)fields.get("body");
    }

}
