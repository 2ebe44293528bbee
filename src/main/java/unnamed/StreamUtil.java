package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helper functions (special stream greedy reading functions for MIDP)
 */
 
public final class StreamUtil
{
    //
    // METHOD - Read fixed number of bytes from stream.
    //          This method may block if the stream has no
    //          number of bytes to return!
    //

    public static byte[] readFully(InputStream is, int length) throws IOException 
    {
        // Blocks until length bytes are in; read may return fewer than asked, so offset advances
        // by each partial count.
        byte[] buffer = new byte[length];
        int offset = 0;
    
        // Read until buffer is full
        while (offset < length) 
        {
            offset += is.read(buffer, offset, length - offset);
        }
    
        // Return data
        return buffer;
    }    

    //
    // METHOD - Read all data from stream, unknown number of bytes
    //

    long totalBytes;
    public final byte[] readAll(InputStream is) throws IOException 
    {
        // Read into byte array buffer
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream bs = new ByteArrayOutputStream();

        int count = 0;

        // read returns -1 only at end of stream. Otherwise up to 2048 bytes are appended per pass.
        while((count = is.read(buffer)) != -1)
        {
            bs.write(buffer, 0, count);
        }

        // Get byte array from stream and return
        bs.flush();
        // totalBytes is set to the size of the most recent readAll result.
        byte[] data = bs.toByteArray();
        bs.close();

        // Set total bytes used
        totalBytes = data.length;
        return data;
    }
    
    int code;
    long lastModified;
    String mimeType;
    String url;
    byte[] bytes;
}
