/*
 * Comment entity whose fields live in the inherited values table. They start as empty strings for
 * body, time, from and pid and are overwritten by any supplied table. The time string is then
 * parsed into the numeric id and removed from the table, so toString no longer lists it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PhotoComment
extends  Entity
{
	public FriendItem author = null;

	public PhotoComment(final Hashtable table)
	{
		super();

		// Default values
		values.put("body",				"");
		values.put("time",				"");
		values.put("from",				"");
		values.put("pid", 				"");

		// Overwrite the defaults with any attached table entries
		if (table != null)
		{
			Enumeration e;

			for(e = table.keys(); e.hasMoreElements();)
			{
				final Object key 	= e.nextElement();
				final Object value 	= table.get(key);
				values.put(key, value);
			}
		}

		// Handle deserialize complex types
		final String timeAsString;

		timeAsString = (String )values.get("time");
		values.remove("time");
		// An empty time leaves id as Entity set it; "1234" gives id 1234, while "12a" only logs
		// the parse failure and also leaves id unchanged.
		if(timeAsString.length() > 0) {

			try {
				id = Integer.parseInt(timeAsString);
			}
			catch (NumberFormatException e) { Logger2.info("FbPhotoCommentItemData(): Failed to set timestamp: " + e.toString()); }
		}
	}

	public final String getFrom()			{ return (String )values.get("from");				}
	public final String getBody()			{ return (String )values.get("body");				}

	public final String toString()
	{
		Object key;
		Object value;
		StringBuffer buffer;
		Enumeration e;

		buffer = new StringBuffer("[PhotoCommentItem {\n");
		for(e = values.keys(); e.hasMoreElements();)
		{
			key = e.nextElement();
			value = values.get(key);
			buffer.append("\t" + key.toString() + ": " + value.toString() + "\n");
		}
		// Drops the last newline so "}]" closes the final entry line.
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append("}]");

		return buffer.toString();
	}
}
