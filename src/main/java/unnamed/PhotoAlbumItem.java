package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Represents an FB photo album */
public final class PhotoAlbumItem extends Entity {
	/**0 for a normal album, 1 for a meta album */
	public int albumType = 0;
	public PhotoItem extraInfo = null;

	/**
	 * apiResp must not be null. The defaults make missing keys read as "".
	 */
	public PhotoAlbumItem(final Hashtable apiResp) {
		new Hashtable();
		values.put("aid", "");
		values.put("name", "");
		values.put("subj_id", "");
		values.put("cover_pid", "");
		values.put("size", "");
		values.put("modified", "");

		final Enumeration keys = apiResp.keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object val = apiResp.get(key);
			values.put(key, val);
		}

		// There is no default for "type", so a missing type reaches parseInt as null. That is
		// logged, and albumType stays 0.
		try {
			final String albumTypeStr = (String)values.get("type");
			albumType = Integer.parseInt(albumTypeStr);
		} catch (final NumberFormatException e) {
			Logger2.error("FbPhotoAlbumItem.<init>(): Could not parse type information.");
		}

		//Set ID to the modification time
		final String time = (String)values.get("modified");
		// An empty modified value leaves id unchanged.
		if (time.length() > 0) {
			try {
				id = Long.parseLong(time);
			} catch (final NumberFormatException e) {
				Logger2.error("FbPhotoAlbumItem.<init>(): Could not parse time information.");
			}
		}
	}//PhotoAlbumItem

	/** Returns the album id
	 *
	 * @return the album ID, or ""  if not a normal album.
	 */
	public String getAlbumId() {
		// An albumType other than 0 or 1 makes both this getter and getSubjectUid return "".
		if (albumType == 0) {
			return (String) values.get("aid");
		}
		return "";
	}

	/** Returns the name of a normal album.
	 *
	 * @return the title of the album as string, or "" if not a normal album.
	 */
	public String getAlbumTitle() {
		if (albumType == 0) {
			return (String)values.get("name");
		}
		return  "";
	}

	/** Returns the subject for the album or "" if not a meta album.
	 *
	 * @return the subject UID when a meta album, or "" when not a meta album.
	 */
	public String getSubjectUid() {
		if (albumType == 1) {
			return (String)values.get("subj_id");
		}
		return "";
	}

	/**
	 * Ignored unless this is a meta album.
	 */
	public void setSubjectUid(final String p_subj) {
		if (albumType == 1) {
			values.put("subj_id", p_subj);
		}
	}

	/** Returns the cover pid
	 *
	 * @return the id of the cover photo.
	 */
	public String getCoverPid() {
		return (String)values.get("cover_pid");
	}

	/** Returns the size of the album
	 */
	public int getNumberOfPhotos() {
		// A missing, empty or non-numeric size is logged and reported as 0.
		String tmpNumber = null;
		try {
			tmpNumber = (String) values.get("size");
			return Integer.parseInt(tmpNumber);
		} catch (final Exception e) {
			Logger2.info("FbPhotoAlbumItemData::getNumberOfAlbumPhotos() could not get album size: "+ e);
			return 0;
		}
	}

	public String toString() {
		final StringBuffer o = new StringBuffer("[PhotoAlbumItem {\n");
		o.append("\tType=");
		switch (albumType) {
			case 0: { o.append("NormalAlbum(0)"); } break;
			case 1: { o.append("MetaAlbum(1)"); } break;
			default: { o.append("Unknown Album").append('(').append(albumType). append(')'); }
		}
		o.append(",\n");
		o.append("\tAlbumId=").append(getAlbumId()).append(",\n");
		o.append("\tAlbumTitle=").append(getAlbumTitle()).append(",\n");
		o.append("\tSubjectUid=").append(getSubjectUid()).append(",\n");
		// getNumberOfPhotos may log while the string is being built.
		o.append("\tNoOfPhotos=").append(getNumberOfPhotos()).append(",\n");
		if (extraInfo != null)
			o.append(extraInfo.toString());
		o.append('}').append(']');
		return o.toString();
	}
}//PhotoAlbumItem
