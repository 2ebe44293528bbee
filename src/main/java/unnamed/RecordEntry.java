/*
 * Locates one cached item: recordId picks the record store, offset and length pick the slice of
 * its data, and owner carries extra serialized data.
 */
package unnamed;

public final class RecordEntry
{
	BinaryWritable owner;

	public int recordId;
	
	int offset;
	int length;

	RecordEntry(BinaryWritable owner, int recordId, int offset, int length)
	{
		super();
		
		this.owner = owner;
	
		this.recordId = recordId;
		
		this.offset = offset;
		this.length = length;
	}

	public RecordEntry()
	{
	}
	
	public static boolean isValid(int a)
	{
		return a >= 1;
	}
	
	public static boolean isErrorCode2004(int a)
	{
		return a == 2004;
	}
}
