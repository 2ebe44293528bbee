package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Contains the information about a Status item
 */
public final class StatusItemData extends Entity {

	/** Vector containing all comments for the status message. */
	public Vector comments;
	public Hashtable extraData;

	/**
	 * These defaults make the getters return "" for keys the response lacks. Keys from apiResp
	 * overwrite them. A null apiResp leaves only the defaults, and id is not set.
	 */
	public StatusItemData(final Hashtable apiResp) {
		comments = new Vector();
		values.put("uid", "");
		values.put("message", "");
		values.put("name", "");
		values.put("pic_square", "");
		values.put("status_id", "");
		values.put("time", "");
		if (apiResp != null) {
			final Enumeration i = apiResp.keys();
			while (i.hasMoreElements()) {
				final Object key = i.nextElement();
				final Object val = apiResp.get(key);
				values.put(key, val);
			}
			// An empty time leaves id unchanged. A non-numeric time is logged and also leaves id
			// unchanged.
			if (((String) values.get("time")).length() > 0) {
				// use the time as the ID.
				try {
					id = Long.parseLong((String)values.get("time"));
				} catch (final NumberFormatException e) {
					Logger2.error(
							"FbStatusItemData.<init>(): Could not parse time information.");
				}
			}
		}
	}// StatusItemData

	/**
	 * The copy gets a new empty comments Vector and no extraData. Its id is parsed again from the
	 * "time" value, so an id set only through setTime is not carried over.
	 */
	public StatusItemData copy() {
		return new StatusItemData(values);
	}

	/**
	 * Only id changes; the "time" value is not updated. A string that does not parse is ignored.
	 */
	public void setTime(final String timeStr) {
		try {
			id = Long.parseLong(timeStr);
		} catch (final NumberFormatException e) {
			return;
		}
	}

	/** Returns the user that has the status update. */
	public String getUid() {
		return (String) values.get("uid");
	}

	public void setUid(final String uid) {
		values.put("uid", uid);
	}

	/** Returns the status update */
	public String getMessage() {
		return (String) values.get("message");
	}

	public void setMessage(final String message) {
		values.put("message", message);
	}

	/** Returns the status ID. */
	public String getStatusId() {
		return (String) values.get("status_id");
	}

	/** Returns the time of the status update. */
	public long getTime() {
		return id;
	}

	/** Returns the name of the person who posted the status. */
	public String getName() {
		return (String) values.get("name");
	}

	public String getPicSquare() {
		return (String) values.get("pic_square");
	}

	public void setPicSquare(final String picSquare) {
		values.put("pic_square", picSquare);
	}

	public String toString() {
		final StringBuffer out = new StringBuffer("[StatusItem {\n");
		out.append("\t" + "uid: " + getUid() + ",\n");
		out.append("\t" + "message: " + getMessage() + ",\n");
		out.append("\t" + "time: " + id + "}]");
		return out.toString();
	}

	/**
	 * obj must not be null. Comments are compared by count only, not by content.
	 */
	public boolean isSameAs(final StatusItemData obj) {
		// check uid
		if (!sameValue(this, obj, "uid")) {
			return false;
		}
		// check message
		if (!sameValue(this, obj, "message")) {
			return false;
		}
		// check time
		if (id != obj.id) {
			return false;
		}
		// check comments
		if ((comments == null && obj.comments == null)
				|| (comments != null
				&& obj.comments != null
				&& comments.size() == obj.comments.size())) {
			return true;
		}
		return false;
	}
}//StatusItemData
