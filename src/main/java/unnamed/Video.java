/*
 * Key-value record for a video that seeds vid, title, description and link with empty strings,
 * then lets every entry of data override or extend them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Video extends KeyValueRecord
{
	public Video(Hashtable data)
	{
		fields.put("vid", "");
		fields.put("title", "");
		fields.put("description", "");
		fields.put("link", "");
		
		Enumeration keys = data.keys();
		
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			
			Object value = data.get(key);
			
			fields.put(key, value);
		}
	}
}
