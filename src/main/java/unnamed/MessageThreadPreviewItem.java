/*
 * Stores one message thread preview as key-value pairs in the inherited values table. Defaults are
 * seeded first, then overwritten by the given table, and then the time, msg_count and unread_count
 * strings are parsed into the inherited id and the two count fields. A parse failure is logged and
 * leaves the field as it was. The accessors read strings straight back from the table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Data of a message thread preview. */
public final class MessageThreadPreviewItem extends Entity {
	public int messageCount;
	public int unreadCount;
	public MessageItemData previewListener;

	/**
	 * Creates a new message thread preview item based on the given hash table of thread data.
	 * 
	 * @param values the thread data used to fill in member variables
	 */
	@SuppressWarnings("unchecked")
	public MessageThreadPreviewItem(Hashtable values) {
		super();
		this.messageCount = 0;
		this.unreadCount = 0;
		this.previewListener = null;

		// Set defaults
		this.values.put("tid", "");
		this.values.put("subject", "");
		this.values.put("msg_count", "");
		this.values.put("unread_count", "");
		this.values.put("time", "");
		this.values.put("recent_author_count", "0");

		// Copy the given values
		if (values != null) {
			Enumeration keys = values.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = values.get(key);
				this.values.put(key, value);
			}
		}

		// Time as integer
		String timestamp = (String)this.values.get("time");
		// An empty string skips parsing and leaves id unchanged; for example, "42" sets id to 42,
		// while "4x" logs the failure and keeps the previous id.
		if (timestamp.length() > 0) {
			try {
				this.id = Integer.parseInt(timestamp);
			} catch (NumberFormatException e) {
				Logger2.info("FbMessageThreadPreviewItemData(): Failed to set timestamp: " + e.toString());
			}
		}

		// Message count as integer
		String numMessages = (String)this.values.get("msg_count");
		if (numMessages.length() > 0) {
			try {
				this.messageCount = Integer.parseInt(numMessages);
			} catch (NumberFormatException e) {
				Logger2.info("FbMessageThreadPreviewItemData(): Failed to set message count: " + e.toString());
			}
		}

		// Unread message count as integer
		String unreadMessageCount = (String)this.values.get("unread_count");
		if (unreadMessageCount.length() > 0) {
			try {
				this.unreadCount = Integer.parseInt(unreadMessageCount);
			} catch (NumberFormatException e) {
				Logger2.info("FbMessageThreadPreviewItemData(): Failed to set unread message count: " + e.toString());
			}
		}

		// Recent author count is only validated
		String recentAuthorCount = (String)this.values.get("recent_author_count");
		if (recentAuthorCount.length() > 0) {
			try {
				Integer.parseInt(recentAuthorCount);
			} catch (NumberFormatException e) {
				Logger2.info("FbMessageThreadPreviewItemData(): Failed to set recent author count: " + e.toString());
			}
		}
	}

	public final String getThreadId() { return (String)this.values.get("tid"); }
	public final String getSubject() { return (String)this.values.get("subject"); }
	/**
	 * Reads the key recent_author_0, which has no default, so the result is null unless the given
	 * table supplied it.
	 */
	public final String getRecentAuthor() { return (String)this.values.get("recent_author_" + 0); }

	/**
	 * Writes each entry on its own tab-indented line. deleteCharAt then drops the final newline so
	 * the closing brace follows the last entry; at least one entry always exists because of the
	 * seeded defaults.
	 */
	public final String toString() {
		final String delim = "\n";
		StringBuffer str = new StringBuffer("[MessageThreadPreviewItem {" + delim);
		Enumeration keys = this.values.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = this.values.get(key);
			str.append("\t" + key.toString() + ": " + value.toString() + delim);
		}
		str.deleteCharAt(str.length() - 1);
		str.append("}]");
		return str.toString();
	}

}
