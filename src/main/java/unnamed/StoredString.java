/*
 * A string setting kept in one record slot. readFrom writes the current value's bytes through
 * SettingsBase.writeRecord, and writeTo reads the slot back into value. A null value is stored as
 * "". Subclasses supply defaultValue for initialize and may override checkValue, which isValid
 * uses and which accepts anything by default.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class StoredString extends RecordEntry2 {
	private String value;
	private final SettingsBase store;

	protected StoredString(SettingsBase settings, int slot) {
		super(slot);
		store = settings;
	}

	public final boolean readFrom(RecordStore recordStore, boolean force) {
		// value must already be set by initialize, setValue or writeTo; getBytes uses the
		// platform's default encoding.
		return SettingsBase.writeRecord(store, recordStore, super.slot, value.getBytes(), force);
	}

	public final boolean writeTo(RecordStore recordStore) {
		byte[] data;
		if ((data = store.readRecord(recordStore, super.slot)) == null) {
			return false;
		}
		try {
			// An empty record becomes "", and other data is decoded with the default encoding.
			value = data.length == 0 ? "" : new String(data);
			if (value == null) {
				value = "";
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public final synchronized String getValue() {
		return value;
	}

	public final synchronized void setValue(String newValue) {
		value = newValue == null ? "" : newValue;
	}

	public final void initialize() {
		setValue(defaultValue());
	}

	public abstract String defaultValue();

	public final boolean isValid() {
		return checkValue(value);
	}

	public boolean checkValue(String candidate) {
		return true;
	}
}
