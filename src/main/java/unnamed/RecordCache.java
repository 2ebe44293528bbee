/*
 * In-memory plus record-store cache keyed by string. put stages data in buffer. packRecords
 * concatenates every staged entry into one byte array and records, in entries, a RecordEntry with
 * its offset and length, using the current version as recordId. serializeToc writes version
 * followed by those entries. loadRecord returns staged bytes first and otherwise reads record 1 of
 * the store named storeName plus recordId and copies out the slice.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class RecordCache
{
	private static RecordCache instance;

	public Hashtable entries = new Hashtable();
	public CacheStore buffer = new CacheStore();

	public String tocName = "CacheTOC";
	public String storeName = "Cache";
	
	public int chunkSize = 65536;
	public int maxRecords = 15;

	public int version = 0;

	public RecordCache()
	{
	}

	public static RecordCache getInstance()
	{
		if (instance == null)
		{
			instance = new RecordCache();
		}

		return instance;
	}
	
	/**
	 * Returns null when the key is unknown or the read fails; because the store is opened with
	 * create set, a missing store is created empty and getRecord then throws into the catch.
	 */
	public final byte[] loadRecord(String key)
	{
		byte[] data = buffer.getBytes(key);

		if (data == null)
		{
			RecordEntry entry = (RecordEntry) entries.get(key);

			if (entry != null)
			{
				RecordStore rs = null;

				try
				{
					rs = RecordStore.openRecordStore(storeName
							+ entry.recordId, true);

					data = new byte[entry.length];
					
					byte[] temp = rs.getRecord(1);

					System.arraycopy(temp, entry.offset, data, 0, entry.length);

					rs.closeRecordStore();
					rs = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					data = null;

					if (rs != null)
					{
						try
						{
							rs.closeRecordStore();
						}
						catch (Exception ignored)
						{
						}
					}
				}
			}
		}

		return data;
	}

	public final void put(String key, BinaryWritable header, byte[] data)
	{
		buffer.putEntry(key, header, data);
	}

	public final byte[] packRecords()
	{
		String[] keys = buffer.getKeys();
		
		// Sized by getTotalSize, which must cover the sum of all entries' lengths or arraycopy
		// throws. Example: entries of 3 and 5 bytes get offsets 0 and 3 in an 8-byte chunk.
		final byte[] chunk = new byte[buffer.getTotalSize()];

		int offset = 0;
		
		for (int i = 0; i < keys.length; i++)
		{
			final String key = keys[i];

			final BinaryWritable extra = buffer.getEntry(key);
			final byte[] temp = buffer.getBytes(key);

			final int length = temp.length;

			entries.put(key, new RecordEntry(extra, version, offset, length));

			System.arraycopy(temp, 0, chunk, offset, length);

			offset += length;
		}

		return chunk;
	}
	
	public final byte[] serializeToc()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			dos.writeInt(version);
			
			Enumeration keys = entries.keys();
			
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				
				RecordEntry entry = (RecordEntry) entries.get(key);
				
				dos.writeUTF(key);
				dos.writeInt(entry.recordId);
				dos.writeInt(entry.offset);
				dos.writeInt(entry.length);
				
				// Owner bytes follow the three ints only when owner is non-null, with no marker
				// written for either case.
				if (entry.owner != null)
				{
					entry.owner.writeTo(dos);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return baos.toByteArray();
	}
}
