package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This record represents a message received from the server.
 */
public final class Message extends KeyValueRecord {

    /**
     * Sender information.
     */
    public User user = null;

    /**
     * Creates a message from the given key/value pairs.
     */
    public Message(Hashtable keyValuePairs) {
        // set to default values
        fields.put("body", "");
        fields.put("time", "");
        fields.put("from", "");
        fields.put("pid", "");

        // apply actual values
        if (keyValuePairs != null) {
            Enumeration keys = keyValuePairs.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object val = keyValuePairs.get(key);
                fields.put(key, val);
            }
        }
        // set record ID from the time
        String time = (String) fields.get("time");
        fields.remove("time");
        if (time.length() > 0) {
            try {
                recordId = Integer.parseInt(time);
            } catch (NumberFormatException ex) {
               
            }
        }
    }

    /**
     * Returns the sender.
     */
    public final String getFrom() {
        return (String) fields.get("from");
    }

    /**
     * Returns the message contents.
     */
    public final String getBody() {
        return (String) fields.get("body");
    }
}
