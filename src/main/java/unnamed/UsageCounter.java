/*
 * Adds elapsed milliseconds to one of two decimal counters kept in records 1 and 2 of a named
 * record store; nothing is recorded until setStoreName is called.
 */
package unnamed;

public final class UsageCounter
{
  private static String storeName = null;
  
  public static synchronized void setStoreName(String name)
  {
    storeName = name;
  }
  
  public static void addToFirstCounter(long ms)
  {
    addToCounter(1, ms);
  }
  
  public static void addToSecondCounter(long ms)
  {
    addToCounter(2, ms);
  }
  
  private static synchronized void addToCounter(int index, long ms)
  {
    if (storeName == null) {
      return;
    }
    RecordStoreHandle store = new RecordStoreHandle(storeName);
    if (store.open())
    {
      long millis = ms;
      try
      {
        // The read, add and write happen under the class lock. For a record holding 1500, adding
        // 200 stores 1700, and a failed read leaves the record unchanged.
        millis += Long.parseLong(new String(store.readRecord(index)));
        store.writeRecord(index, Long.toString(millis).getBytes());
      }
      catch (Exception e) {}
      store.close();
    }
  }
}
