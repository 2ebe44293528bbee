/*
 * Holds one long timestamp and writes it as exactly 8 bytes with DataOutputStream.writeLong,
 * matching getSize.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class TimestampHolder
   implements BinaryWritable
{
   public long timestamp;

   public int getSize()
   {
      return 8;
   }

   public void writeTo(DataOutputStream out) throws IOException
   {
      out.writeLong(timestamp);
   }
}
