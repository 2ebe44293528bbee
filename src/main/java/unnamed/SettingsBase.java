package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in one record store, one record per slot. Each item (a RecordEntry2) holds the
 * value of its slot: register() loads every item from the store, and the put methods store the
 * new value at once.
 */
public abstract class SettingsBase
{
    private String storeName = null;
    private Vector items = new Vector();

    /**
     * Loads each item from the named store. An item whose record is missing or holds a bad value
     * gets its default, which is written to the store.
     */
    protected final synchronized void register(final String name, final Vector entries)
    {
        storeName = name;
        items = entries;

        RecordStore store = open();
        if (store == null)
        {
            return;
        }
        for (int i = 0; i < items.size(); i++)
        {
            RecordEntry2 item = (RecordEntry2) items.elementAt(i);
            // writeTo loads the stored value, readFrom stores the item's value
            if (!item.writeTo(store) || !item.isValid())
            {
                item.initialize();
                item.readFrom(store, true);
            }
        }
        close(store);
    }

    protected final String getString(final int slot)
    {
        return ((StoredString) find(slot)).getValue();
    }

    protected final int getInt(final int slot)
    {
        return ((StoredIntValue) find(slot)).getValue();
    }

    protected final boolean getBoolean(final int slot)
    {
        return ((StoredBooleanSetting) find(slot)).getValue();
    }

    protected final void putString(final int slot, final String value)
    {
        StoredString item = (StoredString) find(slot);
        item.setValue(value);
        save(item);
    }

    protected final void putInt(final int slot, final int value)
    {
        StoredIntValue item = (StoredIntValue) find(slot);
        item.setValue(value);
        save(item);
    }

    protected final void putBoolean(final int slot, final boolean value)
    {
        StoredBooleanSetting item = (StoredBooleanSetting) find(slot);
        item.setValue(value);
        save(item);
    }

    /** Returns the data of the slot's record, or null when it can't be read. */
    final byte[] readRecord(final RecordStore store, final int slot)
    {
        try
        {
            return store.getRecord(slot);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Writes the data to the slot's record. With force, the records up to the slot are created
     * first when the store doesn't hold them yet.
     */
    static boolean writeRecord(final SettingsBase settings, final RecordStore store, final int slot, final byte[] data, final boolean force)
    {
        synchronized (settings)
        {
            try
            {
                if (force)
                {
                    while (store.getNextRecordID() <= slot)
                    {
                        store.addRecord(new byte[0], 0, 0);
                    }
                }
                store.setRecord(slot, data, 0, data.length);
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
    }

    private RecordEntry2 find(final int slot)
    {
        for (int i = 0; i < items.size(); i++)
        {
            RecordEntry2 item = (RecordEntry2) items.elementAt(i);
            if (item.slot == slot)
            {
                return item;
            }
        }
        return null;
    }

    private synchronized void save(final RecordEntry2 item)
    {
        RecordStore store = open();
        if (store != null)
        {
            item.readFrom(store, true);
            close(store);
        }
    }

    private RecordStore open()
    {
        try
        {
            return RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static void close(final RecordStore store)
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
