/*
 * A boolean setting kept in one RecordStore slot as the text "1" or "0". readFrom writes the
 * current value through SettingsBase.writeRecord, writeTo parses a stored record back into the
 * value, and initialize resets it to the subclass default.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class StoredBooleanSetting
  extends RecordEntry2
{
  private boolean value;
  private final SettingsBase storage;
  
  protected StoredBooleanSetting(SettingsBase record, int slot)
  {
    super(slot);
    this.storage = record;
  }
  
  public final boolean readFrom(RecordStore store, boolean force)
  {
    // true becomes "1" and false "0", encoded with the platform default charset.
    byte[] data = String.valueOf(value ? 1 : 0).getBytes();
    return SettingsBase.writeRecord(storage, store, slot, data, force);
  }
  
  public final boolean writeTo(RecordStore store)
  {
    byte[] data = storage.readRecord(store, slot);
    // With no record, the value is unchanged and false is returned.
    if (data == null) {
      return false;
    }
    try
    {
      String stored = new String(data);
      // Only exactly "0" or "1" is accepted; any other content leaves the value unchanged and
      // returns false.
      if (stored.equals("0"))
      {
        value = false;
        return true;
      }
      if (stored.equals("1"))
      {
        value = true;
        return true;
      }
    }
    catch (Throwable e)
    {
      return false;
    }
    return false;
  }
  
  public final synchronized boolean getValue()
  {
    return this.value;
  }
  
  public final synchronized void setValue(boolean newValue)
  {
    this.value = newValue;
  }
  
  public final void initialize()
  {
    setValue(getDefaultValue());
  }
  
  public abstract boolean getDefaultValue();
  
  public final boolean isValid()
  {
    return true;
  }
}
