package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Photo record built from FQL response attributes.
 */
public final class Photo extends KeyValueRecord {

	/**
	 * Initializes a Photo from a Hashtable of attributes. Ensures nine
	 * fields are present (defaulting to empty string), copies all given
	 * attributes, and parses the "created" field as a long-valued
	 * record ID.
	 *
	 * @param attrs Hashtable of field name → field value pairs
	 */
	public Photo(Hashtable attrs) {
		super.fields.put("pid", "");
		super.fields.put("aid", "");
		super.fields.put("owner", "");
		super.fields.put("src", "");
		super.fields.put("src_big", "");
		super.fields.put("src_small", "");
		super.fields.put("link", "");
		super.fields.put("caption", "");
		super.fields.put("created", "");

		Enumeration keys = attrs.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = attrs.get(key);
			super.fields.put(key, value);
		}

		String timestamp = (String) super.fields.get("created");
		if (timestamp.length() > 0) {
			try {
				super.recordId = Long.parseLong(timestamp);
			} catch (NumberFormatException e) {
			}
		}
	}

	/** Returns the photo ID. */
	public final String getPid() {
		return (String) super.fields.get("pid");
	}

	/** Returns the album ID. */
	public final String getAid() {
		return (String) super.fields.get("aid");
	}

	/** Returns the owner's user ID. */
	public final String getOwner() {
		return (String) super.fields.get("owner");
	}

	/** Returns the source URL. */
	public final String getSrc() {
		return (String) super.fields.get("src");
	}

	/** Returns the big-source URL. */
	public final String getSrcBig() {
		return (String) super.fields.get("src_big");
	}

	/** Returns the small-source URL. */
	public final String getSrcSmall() {
		return (String) super.fields.get("src_small");
	}

	/** Returns the caption string. */
	public final String getCaption() {
		return (String) super.fields.get("caption");
	}
}
