/*
 * Opens, reads and writes the records of one named MIDP RecordStore, which is created if absent,
 * opened writable and with authorization mode 1. Callers open, make their record calls, then
 * close. readRecord and writeRecord throw RecordStoreNotOpenException when no store is open, and
 * readAndReset runs the whole sequence itself.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHandle
{
  private RecordStore store = null;
  private String name = null;
  
  public RecordStoreHandle(String aName)
  {
    name = aName;
  }
  
  // Opens the store, retrying on failure, and makes sure records 1 and 2 exist.
  final boolean open()
  {
    int tries = 0;
    // Tries up to five times to open the store; each of the first four failures is followed by a
    // 300 ms pause.
    while ((store == null) && (name != null) && (tries < 5))
    {
      tries++;
      try
      {
        store = RecordStore.openRecordStore(name, true, 1, true);
      }
      catch (Exception e)
      {
        if (tries < 5) {
          try
          {
            Thread.sleep(300L);
          }
          catch (Exception ee) {}
        }
      }
    }
    if (store != null)
    {
      // Each placeholder holds the text 0, so the counters parse as zero before anything is
      // written to them.
      byte[] b = "0".getBytes();
      try
      {
        for (int count = store.getNumRecords(); count < 2; count++) {
          store.addRecord(b, 0, b.length);
        }
      }
      catch (Exception e) {}
    }
    if (store != null) {
      return true;
    }
    return false;
  }
  
  final void close()
  {
    if (store != null)
    {
      try
      {
        store.closeRecordStore();
      }
      catch (RecordStoreNotOpenException e) {}catch (RecordStoreException e) {}
      store = null;
    }
  }
  
  final byte[] readRecord(int record)
    throws RecordStoreException
  {
    if (store == null) {
      throw new RecordStoreNotOpenException();
    }
    byte[] data = store.getRecord(record);
    return data;
  }
  
  final void writeRecord(int record, byte[] data)
    throws RecordStoreException
  {
    if (store == null) {
      throw new RecordStoreNotOpenException();
    }
    store.setRecord(record, data, 0, data.length);
  }
  
  /**
   * Returns the decimal value stored in the record and writes 0 back when that value was nonzero.
   * For a record holding 1500 it returns 1500 and leaves 0. Any failure returns 0.
   */
  public final long readAndReset(int record)
  {
    long millis = 0L;
    if (open())
    {
      try
      {
        millis = Long.parseLong(new String(readRecord(record)));
      }
      catch (Exception e) {}
      if (millis != 0L) {
        try
        {
          writeRecord(record, Long.toString(0L).getBytes());
        }
        catch (Exception ee) {}
      }
      close();
    }
    return millis;
  }
}
