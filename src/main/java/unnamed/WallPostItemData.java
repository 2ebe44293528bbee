/*
 * A wall post entity backed by the inherited values table, with getters for the from and body
 * values and a multi-line toString.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class WallPostItemData extends Entity
{
	public FriendItem author = null;
	
	public WallPostItemData(Hashtable values)
	{
		// The four keys get empty defaults so they exist even when values is null or lacks them.
		// Any supplied entry, including extra keys, overwrites or adds to them.
		this.values.put("wpid", "");
		this.values.put("from", "");
		this.values.put("body", "");
		this.values.put("time", "");
		
		if (values != null)
		{
			Enumeration e = values.keys();
			Object key = null;
			Object value = null;
			while (e.hasMoreElements())
			{
				key = e.nextElement();
				value = values.get(key);
				this.values.put(key, value);
			}
		}
		
		String time = (String) this.values.get("time");
		// A non-empty time is parsed into the inherited id. A non-numeric one is logged and leaves
		// id unchanged.
		if (time.length() > 0)
		{
			try
			{
				this.id = Integer.parseInt(time);
			}
			catch (NumberFormatException e)
			{
				Logger2.info("FbWallPostItemData(): Failed to set timestamp: " + e.toString());
			}

		}

	}
	
	public String getFrom()
	{
		return (String) values.get("from");
	}

	public String getBody()
	{
		return (String) values.get("body");
	}
	
	public String toString()
	{
		StringBuffer output = new StringBuffer("[WallPostItem {\n");
		Enumeration e = this.values.keys();
		Object key = null;
		String keyValue = null;
		Object value = null;
		String valueValue = null;
		while (e.hasMoreElements())
		{
			key = e.nextElement();
			
			value = this.values.get(key);
				
			keyValue = key.toString();
			valueValue = value.toString();
			
			output.append("\t" + keyValue + ": " + valueValue + "\n");
		}
		
		// The four default keys are always present, so the buffer always ends with a newline;
		// removing it puts "}]" right after the last value.
		output.deleteCharAt(output.length()-1);
		output.append("}]");
		
		return output.toString();
	}
}
