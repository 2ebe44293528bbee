/*
 * Read-only accessors for a feed entry's child items, parameters, text fields, tags, id and a
 * has-more flag.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface FeedItem
{
	public Vector getItems();
	public Hashtable getParams();
	public String getOwner();
	public String getTitle();
	public String getSubtitle();
	public String[] getTags();
	public String getName();
	public String getId();
	public boolean hasMore();
}
