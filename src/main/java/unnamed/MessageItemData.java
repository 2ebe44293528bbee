/*
 * Holds one message's fields in the inherited values table, starting from empty-string defaults
 * for author, tid, mid, time_sent and body that any entries in the given table overwrite.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MessageItemData extends Entity
{
	public FriendItem sender = null;

	public MessageItemData(Hashtable object)
	{
		this.values.put("author", "");
		this.values.put("tid", "");
		this.values.put("mid", "");
		this.values.put("time_sent", "");
		this.values.put("body", "");

		if (object != null)
		{
			Enumeration e = object.keys();
			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				Object val = object.get(key);
				this.values.put(key, val);
			}
		}

		// A numeric time_sent becomes id; an empty value leaves id as it was, and so does a
		// non-numeric one, after a log line.
		String t = (String)this.values.get("time_sent");
		if (t.length() > 0)
		{
			try
			{
				this.id = Integer.parseInt(t);
			}
			catch (NumberFormatException e)
			{
				Logger2.info("FbMessageItemData(): Failed to set timestamp: " + e.toString());
			}
		}
	}

	public String getAuthor() { return (String)this.values.get("author"); }
	public String getBody() { return (String)this.values.get("body"); }

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("[MessageItem {\n");
		Enumeration e = this.values.keys();
		while (e.hasMoreElements())
		{
			Object key = e.nextElement();
			Object val = this.values.get(key);
			buffer.append("\t" + key.toString() + ": " + val.toString() + "\n");
		}

		// Drops the newline after the last field; the five default keys guarantee there is one.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("}]");

		return buffer.toString();
	}
}
