package unnamed;

import java.util.Hashtable;

public abstract class KeyValueRecord {
	protected Hashtable fields;
	protected long recordId = -1;
	
	/**
	 * Compares the values stored under the given key in both records and returns true if they are equal
	 */
	public static boolean fieldEquals(KeyValueRecord rec1, KeyValueRecord rec2, String key)
	{
		String a = (String) rec1.fields.get(key);
		String b = (String) rec2.fields.get(key);
		
		if (a == null) {
			if (b == null)
				return true;
			return false;
		}
		if (b == null)
			return false;
		
		return a.compareTo(b) == 0;
	}

	public KeyValueRecord() {
		fields = new Hashtable();
	}
	
	public long getTimestamp() {
		return recordId;
	}

	public final void setRecordId(long recordId) {
		this.recordId = recordId;
	}
}
