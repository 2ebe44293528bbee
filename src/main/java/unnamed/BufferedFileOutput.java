package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers output in a 1024 byte buffer, written out when full or on "close" or "flush".
 */
public final class BufferedFileOutput extends OutputStream {
    /** Reference to the output stream. */
    private OutputStream out;

    /** Reference to the byte array buffer instance. */
    private byte[] buffer;

    /** The number of bytes in the buffer. */
    private int count;

    /**
     * Creates and initializes the instance of the {@link BufferedFileOutput} class for the given output stream.
     * 
     * @param out reference to the output stream.
     * @param unused not used.
     */
    public BufferedFileOutput(final OutputStream out, final byte unused) {
        this(out);
    }

    /**
     * Creates and initializes the instance of the {@link BufferedFileOutput} class for the given output stream.
     * 
     * @param out reference to the output stream.
     */
    private BufferedFileOutput(final OutputStream out) {
        this.out = out;
        buffer = new byte[1024];
        count = 0;
    }

    /**
     * Writes the specified byte to this output stream.
     * 
     * @param b The byte to be placed into the output stream.
     * @throws IOException if an IO related error occurs.
     */
    public synchronized void write(final int b) throws IOException {
        if (count >= buffer.length) {
            drainBuffer();
        }

        buffer[count++] = (byte) b;
    }

    /**
     * Writes all the bytes from the specified byte array to this output stream.
     * 
     * @param b the bytes to be written to the output stream.
     * @throws IOException if an IO related error occurs.
     */
    public synchronized void write(final byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * {@inheritDoc} Note that whenever the byte array buffer is full, it is written to the underlying stream.
     * 
     * @param data the bytes to be written to the output stream.
     * @param offset The start of the data to write.
     * @param len The number of bytes to write.
     * @throws IOException if an IO related error occurs.
     */
    public synchronized void write(final byte[] data, int offset, int len)
            throws IOException {
        while (len > 0) {
            if (count >= buffer.length) {
                drainBuffer();
            }

            int copy = Math.min(len, buffer.length - count);

            for (int i = 0; i < copy; ++i) {
                buffer[count++] = data[offset++];
            }

            len -= copy;
        }
    }

    /**
     * {@inheritDoc} Note that a flush is performed on the underlying output stream.
     * 
     * @throws IOException if an IO related error occurs.
     */
    public synchronized void flush() throws IOException {
        drainBuffer();
        out.flush();
    }

    /** {@inheritDoc} */
    public synchronized void close() throws IOException {
        flush();
        out.close();
        buffer = null;
    }

    /**
     * Writes the buffered bytes to the underlying stream.
     * 
     * @throws IOException if an IO related error occurs.
     */
    private synchronized void drainBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }
}
