/*
 * Keeps User records in memory keyed by uid, each wrapped in a UserEntry with a readOnly flag, and
 * returns them filtered and sorted. putRecord creates or merges entries, and getRecord and
 * attachListener look them up. searchRecords collects the matching users and hands them to
 * sortRecords, which shuffles and quicksorts them using compareRecords as the order. Entry access
 * locks the entries table, while the timestamp is guarded separately by the object's own monitor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class RecordCache2 {
  Hashtable entries;
  private long timestamp;

  public RecordCache2() {
    entries = new Hashtable();
    timestamp = 0L;
  }

  public final synchronized void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public final synchronized long getTimestamp() {
    return timestamp;
  }

  public final boolean hasEntry(String uid) {
    boolean found = false;
    synchronized (this.entries) {
      if (entries.containsKey(uid)) {
        found = true;
      }
    }
    return found;
  }

  /**
   * Does nothing for an unknown uid; otherwise applies the status to the stored entry.
   */
  public final void attachListener(String uid, StatusUpdate status) {
    synchronized (this.entries) {
      UserEntry entry;
      if ((this.entries.containsKey(uid)) && ((entry = (UserEntry) this.entries.get(uid)) != null)) {
        entry.applySnapshot(status);
      }
    }
  }

  /**
   * Returns the entry's stored user, or null when the uid is unknown.
   */
  public final User getRecord(String uid, boolean unused) {
    User user = null;
    synchronized (this.entries) {
      UserEntry entry;
      if ((this.entries.containsKey(uid)) && ((entry = (UserEntry) this.entries.get(uid)) != null)) {
         user = entry.getStore();
      }
    }
    return user;
  }

  /**
   * Only entries whose readOnly flag is set and whose user has a non-empty name are listed. A
   * non-empty search term must be a case-insensitive prefix of the first or last name, so "jo"
   * matches both "John Smith" and "Ann Jones". Returns null when nothing matches, because
   * sortRecords does so for an empty list.
   */
  public final User[] searchRecords(int sortType, String searchTerm) {
    Vector results = new Vector();
    synchronized (this.entries) {
      Enumeration elements = entries.elements();
      while (elements.hasMoreElements()) {
        UserEntry entry = (UserEntry) elements.nextElement();
        User user = null;
        if (entry != null) user = entry.getStore();
        if ((user != null) && (entry.readOnly)) {
          if ((user == null) || (user.getName(false).length() != 0)) {
            if ((searchTerm != null) && (searchTerm.length() > 0)) {
                String prefix = searchTerm.toLowerCase();
                String name = user.getName(false).toLowerCase();
                String lastName = user.getLastName().toLowerCase();
                if ((!name.startsWith(prefix)) && (!lastName.startsWith(prefix)))
                  continue;
            }
            results.addElement(user);
          }
        }
      }
    }

    return sortRecords(results, sortType);
  }

  /**
   * A new entry is stored when the uid is absent or replace is set. Otherwise the existing user
   * object is kept, readOnly can be raised but never cleared, and the incoming user's status, if
   * present, is applied to the entry. A null user is ignored.
   */
  public final void putRecord(User user, boolean readOnly, boolean replace) {
    if (user != null) {
      synchronized (this.entries) {
        UserEntry entry;
        if ((entry = (UserEntry) this.entries.get(user.getUid())) == null || replace) {
          this.entries.put(user.getUid(), new UserEntry(user, readOnly));
          return;
        }
        if (readOnly) {
          entry.readOnly = true;
        }
        StatusUpdate status;
        if ((status = user.source) != null) entry.applySnapshot(status);

        return;
      }
    }
  }

  /**
   * Returns null rather than an empty array for a null or empty list.
   */
  public static User[] sortRecords(Vector records, int sortType) {
    if ((records == null) || (records.size() == 0))
      return null;
    User[] users = new User[records.size()];
    int i = 0;
    Enumeration elements = records.elements();
    while (elements.hasMoreElements()) {
      users[(i++)] = ((User) elements.nextElement());
    }

    // Shuffle before sorting so the quicksort does not hit its worst case on presorted input.
    Random random = new Random();
    for (int j = 0; j < users.length; j++) {
      swap(users, j, random.nextInt(users.length));
    }

    quickSort(users, sortType, 0, users.length - 1);
    return users;
  }

  /**
   * Partitions around users[hi] as the pivot, recurses into the left part and loops on the right
   * part. The left scan relies on compareRecords returning false for the pivot compared with
   * itself in order to stop, and the right scan stops at lo so it cannot run below the range.
   */
  private static void quickSort(User[] users, int sortType, int lo, int hi) {
    while (hi > lo) {
      int k = lo - 1;
      for (int m = hi; ; ) {
        while (compareRecords(sortType, users[(++k)], users[hi]));
        while ((compareRecords(sortType, users[hi], users[(--m)])) && (m != lo));
        if (k >= m) {
          break;
        }
        swap(users, k, m);
      }
      // The pivot moves to slot k, its final place; the two sides are then sorted separately.
      swap(users, k, hi);
      quickSort(users, sortType, lo, k - 1);
      lo = k + 1;
    }
  }

  /**
   * Returns true when first should come before second. Types other than 2 and 3 order by status
   * timestamp, newest first, with users lacking a status last. Type 3 orders by lowercase name,
   * puts empty names first and orders two empty names by uid. Type 2 takes the later of updatedAt
   * and the status timestamp, counting the status only when it has a message: status 100 with text
   * and updatedAt 50 gives 100, beating a textless status with updatedAt 80; equal times fall back
   * to uid.
   */
  private static boolean compareRecords(int sortType, User first, User second)
  {
    switch (sortType)
    {
    default:
      if ((first == null) || (first.source == null))
        return false;
      if ((second == null) || (second.source == null))
        return true;
      if (first.source.getTimestamp() > second.source.getTimestamp())
        return true;
      return false;
    case 3:
      if (first == null) {
        if (second == null)
          return true;
        return false;
      }

      if (second == null) {
        return false;
      }
      if ((first.getName(false).equals("")) && (second.getName(false).equals(""))) {
        if (first.getUid().compareTo(second.getUid()) < 0)
          return true;
        return false;
      }

      if (second.getName(false).equals(""))
        return false;
      if (first.getName(false).toLowerCase().compareTo(second.getName(false).toLowerCase()) < 0) {
        return true;
      }
      return false;
    case 2:
      String firstMessage = first.source == null ? "" : first.source.getMessage();
      String secondMessage = second.source == null ? "" : second.source.getMessage();
      long firstTime = Math.max(firstMessage.length() > 0 ? first.source.getTimestamp() : 0L, first.updatedAt);
      long secondTime = Math.max(secondMessage.length() > 0 ? second.source.getTimestamp() : 0L, second.updatedAt);

      if (firstTime == secondTime) {
        if (first.getUid().compareTo(second.getUid()) < 0)
          return true;
        return false;
      }

      if (firstTime > secondTime) {
        return true;
      }
    }

    return false;
  }

  private static void swap(User[] users, int first, int second) {
    User user;
    user = users[first];
    users[first] = users[second];
    users[second] = user;
  }
}
