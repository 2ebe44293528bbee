/*
 * Wraps one notification's fields in the inherited values table: the constructor seeds empty
 * defaults, copies in the caller's fields and parses id from time, and isSameAs compares type, id,
 * the fields and any attachment.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class NotificationItem extends Entity {
	public static final int POKE = 1;
	public static final int FRIEND_REQUEST = 2;
	public static final int MESSAGE = 3;
	public static final int GROUP_INVITE = 4;
	public static final int EVENT_INVITE = 5;

	/**
	 * One of the constants above; any other value prints as an unknown type.
	 */
	public int type = 0;

	public FriendItem attachment = null;

	public NotificationItem(Hashtable data, int type) {
		// Seeding empty strings means getUid and getText return a string rather than null unless
		// data replaces them.
		values.put("uid", "");
		values.put("text", "");
		values.put("uid", "");
		values.put("time", "");
		values.put("event_type", "");
		values.put("start_time", "");
		values.put("end_time", "");
		values.put("location", "");

		if (data != null) {
			for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
				Object key = e.nextElement();
				Object value = data.get(key);

				// Caller fields are copied after the defaults, so they override them.
				values.put(key, value);
			}
		}

		this.type = type;

		String time = (String)values.get("time");
		if (time != null && time.length() > 0)
			try {
				// id comes from the numeric time field; a non-numeric value is logged and leaves
				// id as it was.
				id = Integer.parseInt(time);
			} catch (NumberFormatException exc) {
				Logger2.info("FbNotificationItemData(): Failed to set timestamp: " + exc.toString());
			}
	}

	public String getUid() {
		return (String)values.get("uid");
	}

	public void setUid(String uid) {
		values.put("uid", uid);
	}

	public String getId2() {
		// The id key is not seeded, so this returns null when data had no id.
		return (String)values.get("id");
	}

	public String getText() {
		return (String)values.get("text");
	}

	public boolean isSameAs(NotificationItem other) {
		if (type != other.type) return false;
		if (id != other.id) return false;

		if (!sameValue(this, other, "uid")) return false;
		if (!sameValue(this, other, "id")) return false;
		if (!sameValue(this, other, "text")) return false;
		if (!sameValue(this, other, "event_type")) return false;
		if (!sameValue(this, other, "start_time")) return false;
		if (!sameValue(this, other, "end_time")) return false;
		if (!sameValue(this, other, "location")) return false;

		// Two missing attachments count as equal; one missing or a sameAs mismatch makes the items
		// differ.
		if (attachment == null && other.attachment != null ||
				attachment != null && other.attachment == null ||
				attachment != null && other.attachment != null && !attachment.sameAs(other.attachment))
			return false;

		return true;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[NotificationItem {\n");

		String typeStr;

		switch (type) {
		case POKE:
			typeStr = "Poke";
			break;
		case FRIEND_REQUEST:
			typeStr = "Friend Request";
			break;
		case MESSAGE:
			typeStr = "Message";
			break;
		case GROUP_INVITE:
			typeStr = "Group Invite";
			break;
		case EVENT_INVITE:
			typeStr = "Event Invite";
			break;
		default:
			typeStr = "Unknown Type (" + type + ")";
		}

		result.append("\tType: " + typeStr + "\n");

		for (Enumeration data = values.keys(); data.hasMoreElements(); ) {
			Object key = data.nextElement();
			Object value = values.get(key);

			result.append("\t" + key.toString() + ": " + value.toString() + "\n");
		}

		// Drops the newline after the last field so the closing braces follow it directly.
		result.deleteCharAt(result.length() - 1);
		result.append("}]");

		return result.toString();
	}
}
