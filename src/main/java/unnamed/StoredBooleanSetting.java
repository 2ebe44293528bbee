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
  
  public final boolean readFrom(RecordStore paramRecordStore, boolean paramBoolean)
  {
    byte[] arrayOfByte = String.valueOf(value ? 1 : 0).getBytes();
    return SettingsBase.writeRecord(storage, paramRecordStore, slot, arrayOfByte, paramBoolean);
  }
  
  public final boolean writeTo(RecordStore paramRecordStore)
  {
    byte[] arrayOfByte = storage.readRecord(paramRecordStore, slot);
    if (arrayOfByte == null) {
      return false;
    }
    try
    {
      String str = new String(arrayOfByte);
      if (str.equals("0"))
      {
        value = false;
        return true;
      }
      if (str.equals("1"))
      {
        value = true;
        return true;
      }
    }
    catch (Throwable localThrowable)
    {
      return false;
    }
    return false;
  }
  
  public final synchronized boolean getValue()
  {
    return this.value;
  }
  
  public final synchronized void setValue(boolean paramBoolean)
  {
    this.value = paramBoolean;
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
