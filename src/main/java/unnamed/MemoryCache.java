/*
 * Holds byte arrays by string key under an optional byte budget: put calls makeSpace before it
 * adds or grows data, and makeSpace evicts the lowest-timestamp entry named in order until
 * totalBytes plus the new bytes fits maxBytes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MemoryCache {
	public Hashtable entries = new Hashtable();

	public Vector order = new Vector();

	/**
	 * A negative value means no limit, so makeSpace never evicts.
	 */
	public int maxBytes = -1;

	public int totalBytes = 0;

	public byte[] get(String key) {
		CachedItem item = (CachedItem)entries.get(key);

		if (item == null)
			return null;

		item.touch();

		return item.data;
	}

	public void put(String key, TimestampHolder timestamp, byte[] data) {
		CachedItem current = (CachedItem)entries.get(key);

		boolean tooLarge = maxBytes >= 0 && data.length > maxBytes;
		// Data larger than the whole budget is never stored, and any old value under the key is
		// dropped.
		if (tooLarge) {
			if (current != null)
				removeEntry(key);

			return;
		} 

		if (current != null) {
			int diff = data.length - current.data.length;

			// Taking the entry out of the table while making room stops makeSpace from choosing
			// it, because keys missing from the table are skipped.
			entries.remove(key);
			makeSpace(diff);
			entries.put(key, current);

			totalBytes += diff;
			current.data = data;
			current.touch();
		} else {
			makeSpace(data.length);

			CachedItem newEntry = new CachedItem(timestamp, data);
			totalBytes += data.length;
			entries.put(key, newEntry);
			order.addElement(key);
		}
	}

	// evicts the entries with the oldest timestamp until the extra bytes fit
	public void makeSpace(int extraNeeded) {
		while (maxBytes >= 0 && totalBytes + extraNeeded > maxBytes) {
			long lowestScore = 0L;
			String lowestKey = null;

			for (int i = 0; i < order.size(); i++) {
				String key = (String)order.elementAt(i);
				CachedItem item = (CachedItem)entries.get(key);

				if (item != null) {
					if (lowestScore == 0L || item.timestamp < lowestScore) {
						lowestScore = item.timestamp;
						lowestKey = key;
					}
				}
			}

			// With nothing left to evict, it gives up although the bytes may still not fit.
			if (lowestKey == null) {
				System.out.println("MemoryCache.makeSpaceAvailable failed");
				return;
			}

			removeEntry(lowestKey);
		}
	}

	private void removeEntry(String key) {
		CachedItem item = (CachedItem)entries.get(key);

		totalBytes -= item.data.length;
		entries.remove(key);
		order.removeElement(key);
	}

	public boolean contains(String key) {
		return entries.containsKey(key);
	}
}
