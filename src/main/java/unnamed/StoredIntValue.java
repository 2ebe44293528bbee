/*
 * An int setting stored in a RecordStore slot as its decimal text. readFrom writes the current
 * value through SettingsBase.writeRecord, and writeTo loads the record and parses it back.
 * Subclasses supply the default used by initialize and the range check behind isValid.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class StoredIntValue extends RecordEntry2
{
    private int value;
    private final SettingsBase store;

    protected StoredIntValue(final SettingsBase store, final int slot)
    {
        super(slot);
        this.store = store;
    }

    @Override
    public final boolean readFrom(final RecordStore recordStore, final boolean flag)
    {
        // The value is turned into bytes by String.valueOf; for example, -42 is stored as the
        // bytes of "-42". flag is passed on to writeRecord unchanged.
        return SettingsBase.writeRecord(this.store, recordStore, this.slot, String.valueOf(this.value).getBytes(), flag);
    }
    
    @Override
    public final boolean writeTo(final RecordStore recordStore)
    {
        final byte[] read;
        // A missing record returns false and leaves the current value unchanged.
        if ((read = this.store.readRecord(recordStore, this.slot)) == null)
        {
            return false;
        }
        try
        {
            this.value = Integer.parseInt(new String(read));
            return true;
        }
        catch (final Throwable t)
        {
            return false;
        }
    }
    
    public final synchronized int getValue()
    {
        return this.value;
    }
    
    public final synchronized void setValue(final int value)
    {
        this.value = value;
    }
    
    @Override
    public final void initialize()
    {
        // Resets to the default the subclass chooses; nothing is written to the store here.
        this.setValue(this.getDefaultValue());
    }
    
    public abstract int getDefaultValue();
    
    @Override
    public final boolean isValid()
    {
        // The range rule belongs to the subclass, which receives the current value.
        return this.isValidValue(this.value);
    }
    
    public abstract boolean isValidValue(final int value);
}
