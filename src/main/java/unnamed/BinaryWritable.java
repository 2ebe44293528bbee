package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header kept with a cached byte array: its size counts towards the cache's limit, and it is
 * written after the entry in the cache's table of contents.
 */
public interface BinaryWritable {
	public int getSize();

	public void writeTo(DataOutputStream out) throws IOException;
}
