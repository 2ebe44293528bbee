package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Thread/conversation record. Stores thread metadata including
 * message counts, unread counts, the most recent author and the
 * timestamp of the last message.
 *
 * <p>Fields: tid, subject, msg_count, unread_count, time,
 * recent_author_count, recent_author_0.</p>
 *
 * <p>The {@code time} field doubles as the record ID / sort key.</p>
 */
public final class ThreadSummary extends KeyValueRecord {

	/** Total number of messages in this thread. */
	public int messageCount;

	/** Number of unread messages in this thread. */
	public int unreadCount;

	/**
	 * Most recent message in this thread. May be null.
	 */
	public Message2 recentMessage;

	public ThreadSummary(Hashtable attrs) {

		this.messageCount = 0;
		this.unreadCount = 0;
		this.recentMessage = null;

		// Register thread metadata fields with defaults
		super.fields.put("tid", "");
		super.fields.put("subject", "");
		super.fields.put("msg_count", "");
		super.fields.put("unread_count", "");
		super.fields.put("time", "");
		super.fields.put("recent_author_count", "0");

		// Copy all attributes from the incoming Hashtable
		if (attrs != null) {
			Enumeration keys = attrs.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = attrs.get(key);
				super.fields.put(key, value);
			}
		}

		String timeValue = (String) super.fields.get("time");
		if (timeValue.length() > 0) {
			try {
				// Use the timestamp as the record ID for sort ordering
				super.recordId = Integer.parseInt(timeValue);
			} catch (NumberFormatException ex) {
			}
		}

		String msgCountValue = (String) super.fields.get("msg_count");
		if (msgCountValue.length() > 0) {
			try {
				this.messageCount = Integer.parseInt(msgCountValue);
			} catch (NumberFormatException ex) {
			}
		}

		String unreadValue = (String) super.fields.get("unread_count");
		if (unreadValue.length() > 0) {
			try {
				this.unreadCount = Integer.parseInt(unreadValue);
			} catch (NumberFormatException ex) {
			}
		}

		// recent_author_count is parsed but the value is not stored
		String authorCountValue = (String) super.fields.get("recent_author_count");
		if (authorCountValue.length() > 0) {
			try {
				Integer.parseInt(authorCountValue);
			} catch (NumberFormatException ex) {
			}
		}
	}

	public final String getThreadId() {
		return (String) super.fields.get("tid");
	}

	public final String getSubject() {
		return (String) super.fields.get("subject");
	}

	public final String getRecentAuthor() {
		return (String) super.fields.get("recent_author_" + 0);
	}
}
