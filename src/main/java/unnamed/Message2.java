package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Message record. Each message carries a TID (thread ID), an
 * MID (message ID), an author, a body and a send timestamp.
 * The record ID is parsed from the time_sent field.
 */
public final class Message2 extends KeyValueRecord {

	/** Cached User object of the message sender. */
	public User sender;

	public Message2(Hashtable initialValues) {

		this.sender = null;

		super.fields.put("author", "");
		super.fields.put("tid", "");
		super.fields.put("mid", "");
		super.fields.put("time_sent", "");
		super.fields.put("body", "");

		if (initialValues != null) {
			Enumeration keys = initialValues.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = initialValues.get(key);
				super.fields.put(key, value);
			}
		}

		String timeSent = (String) super.fields.get("time_sent");
		if (timeSent.length() > 0) {
			try {
				// Use the timestamp as the sort key
				super.recordId = Integer.parseInt(timeSent);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	public final String getAuthor() {
		return (String) super.fields.get("author");
	}

	public final String getBody() {
		return (String) super.fields.get("body");
	}
}
