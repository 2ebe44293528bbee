/*
 * Output stream that gathers bytes in a 1024-byte array and hands them to the wrapped stream in
 * blocks, when the array is full, on flush, or on close. Every method is synchronized on the
 * stream, so a write call never mixes with another inside the buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferingOutputStream extends OutputStream {

    private OutputStream out;
    private byte[] buffer;
    private int count;

    /**
     * The byte argument is never read.
     */
    public BufferingOutputStream(OutputStream stream, byte unused) {
        this(stream);
    }

    private BufferingOutputStream(OutputStream outputstream) {
        out = outputstream;
        buffer = new byte[1024];
        count = 0;
    }

    public final synchronized void write(int i) throws IOException {
        // The buffer is emptied only when the next byte needs room, so a full buffer waits for the
        // next write or flush.
        if (count >= buffer.length) {
            flushBuffer();
        }
        buffer[count++] = (byte) i;
    }

    public final synchronized void write(byte bytes[]) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public final synchronized void write(byte bytes[], int i, int j) throws IOException {
        int k;
        // Data is copied in chunks. With 1000 bytes buffered, 100 new bytes go in as 24, then a
        // flush, then 76.
        for (; j > 0; j -= k) {
            if (count >= buffer.length) {
                flushBuffer();
            }
            k = Math.min(j, buffer.length - count);
            for (int l = 0; l < k; l++) {
                buffer[count++] = bytes[i++];
            }
        }
    }

    public final synchronized void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public final synchronized void close() throws IOException {
        flush();
        out.close();
        // The buffer is dropped, so writing after close throws NullPointerException.
        buffer = null;
    }

    private synchronized void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }
}
