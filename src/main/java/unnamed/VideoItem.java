/*
 * Creates an Entity whose values start as empty vid, title, description and link, then copies
 * every params entry over them, so supplied values win.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class VideoItem extends Entity
{
	public VideoItem(Hashtable params)
	{
		this.values.put("vid", "");
		this.values.put("title", "");
		this.values.put("description", "");
		this.values.put("link", "");

		Enumeration keys = params.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = params.get(key);
			this.values.put(key, value);
		}
	}
}
