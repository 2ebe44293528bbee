package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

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
            int n = is.read(buffer, offset, length - offset);
            if (n < 0)
            {
                throw new EOFException();
            }
            offset += n;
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

    //
    // METHOD - Get the url over HTTP and keep its code, type, date and body.
    //          Throws when the connection fails or the answer is not 200 OK.
    //

    public final void receive(String url) throws IOException
    {
        this.url = url;
        code = 0;
        lastModified = 0;
        mimeType = null;
        bytes = null;
        totalBytes = 0;

        HttpConnection conn = null;
        InputStream is = null;
        try
        {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);

            code = conn.getResponseCode();
            if (code != HttpConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + code + ": " + url);
            }
            mimeType = conn.getType();
            lastModified = conn.getLastModified();

            is = conn.openInputStream();
            bytes = readAll(is);
        }
        finally
        {
            if (is != null)
            {
                try { is.close(); } catch (IOException e) { }
            }
            if (conn != null)
            {
                try { conn.close(); } catch (IOException e) { }
            }
        }
    }
}
