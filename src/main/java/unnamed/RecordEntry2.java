package unnamed;

import javax.microedition.rms.RecordStore;

abstract class RecordEntry2
{

    int slot;

    /**
     * Stores the slot and calls initialize().
     */
    protected RecordEntry2(int newID) {
        this.slot = newID;
        initialize();
    }

    /** Init method, called from the constructor. */
    public abstract void initialize();

    /** Reads from the record store. */
    public abstract boolean readFrom(RecordStore store, boolean loadBody);

    /** Writes to the record store. */
    public abstract boolean writeTo(RecordStore store);

    /** Validity check. */
    public abstract boolean isValid();
}
