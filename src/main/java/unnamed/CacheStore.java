/*
 * Size-bounded cache of byte arrays, each with an optional BinaryWritable header, keyed by string.
 * totalSize holds the sum of entrySize over the stored entries. Every insert first calls makeRoom,
 * which removes the entries with the smallest cachedAt until the new bytes fit under maxSize.
 * Reads refresh an entry's timestamp, and every public method is synchronized on the cache.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CacheStore
{
  private Hashtable entries = new Hashtable();
  private Vector order = new Vector();
  private int totalSize = 0;
  /**
   * A negative limit, including this initial -1, means no limit and turns eviction off.
   */
  private int maxSize = -1;
  
  public final synchronized void setMaxSize(int newMax)
  {
    maxSize = newMax;
    // Evicts at once, so a lowered limit takes effect without waiting for the next insert.
    makeRoom(0);
  }
  
  public final synchronized byte[] getBytes(String key)
  {
    CachedEntry entry = (CachedEntry)entries.get(key);
    if (entry == null) {
      return null;
    }
    entry.refreshTimestamp();
    return entry.imageBytes;
  }
  
  public final synchronized BinaryWritable getEntry(String key)
  {
    CachedEntry entry = (CachedEntry)entries.get(key);
    if (entry == null) {
      return null;
    }
    entry.refreshTimestamp();
    return entry.source;
  }
  
  public final synchronized void putData(String key, byte[] imageData)
  {
    putEntry(key, null, imageData);
  }
  
  private static int entrySize(byte[] imageData, BinaryWritable header)
  {
    // imageData must not be null, because its length is always read; the header's getSize() is
    // added when a header is present.
    int size = imageData.length;
    if (header != null) {
      size += header.getSize();
    }
    return size;
  }
  
  public final synchronized void putEntry(String key, BinaryWritable header, byte[] imageData)
  {
    CachedEntry existing = (CachedEntry)entries.get(key);
    int newSize = entrySize(imageData, header);
    // An entry that could never fit is not stored, and any older value under the key is dropped as
    // well. With maxSize 100, a 120-byte put removes the key.
    if ((maxSize >= 0) && (newSize > maxSize))
    {
      if (existing != null) {
        removeEntry(key);
      }
      return;
    }
    if (existing == null)
    {
      makeRoom(newSize);
      CachedEntry entry = new CachedEntry(header, imageData);
      totalSize += newSize;
      entries.put(key, entry);
      order.addElement(key);
    }
    else
    {
      int oldSize = entrySize(existing.imageBytes, existing.source);
      int delta = newSize - oldSize;
      // Only the growth needs room. Replacing a 30-byte entry with 50 bytes asks for 20; a smaller
      // replacement passes a negative amount, which evicts nothing unless the cache is already
      // over its limit.
      entries.remove(key);
      makeRoom(delta);
      entries.put(key, existing);
      totalSize += delta;
      existing.source = header;
      existing.imageBytes = imageData;
      existing.refreshTimestamp();
    }
  }
  
  // Evicts the least recently used entries until amount more bytes fit.
  private synchronized void makeRoom(int amount)
  {
    while ((maxSize >= 0) && (totalSize + amount > maxSize))
    {
      // An oldest of 0 means no candidate has been seen yet. If no entry is found, the break below
      // ends the loop instead of repeating it while the cache is still over the limit.
      long oldest = 0L;
      String oldestKey = null;
      for (int i = 0; i < order.size(); i++)
      {
        String key = (String)order.elementAt(i);
        CachedEntry entry = (CachedEntry)entries.get(key);
        if (entry != null) {
          if ((oldest == 0L) || (entry.cachedAt < oldest))
          {
            oldest = entry.cachedAt;
            oldestKey = key;
          }
        }
      }
      if (oldestKey == null) {
        break;
      }
      removeEntry(oldestKey);
    }
  }
  
  private synchronized void removeEntry(String key)
  {
    CachedEntry entry = (CachedEntry)entries.get(key);
    if (entry == null) {
      return;
    }
    int oldSize = entrySize(entry.imageBytes, entry.source);
    totalSize -= oldSize;
    entries.remove(key);
    order.removeElement(key);
  }
  
  public final synchronized void clear()
  {
    totalSize = 0;
    entries.clear();
    order.removeAllElements();
  }
  
  public final synchronized boolean contains(String key)
  {
    return entries.containsKey(key);
  }
  
  public final synchronized String[] getKeys()
  {
    String[] keys = new String[order.size()];
    order.copyInto(keys);
    return keys;
  }
  
  public final synchronized int getTotalSize()
  {
    return totalSize;
  }
}
