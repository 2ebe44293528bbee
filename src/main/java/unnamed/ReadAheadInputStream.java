/*
 * Wraps an InputStream with a 1024-byte read-ahead buffer. Every read is served from the buffer,
 * and fillBuffer refills it with one bulk read from the source. After the source returns a
 * negative count, endOfStream stays set, so later reads return -1 without touching the source
 * until reset. mark and reset pass through to the source, and mark also saves the unread buffered
 * bytes, because the source's mark position lies after them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ReadAheadInputStream
        extends InputStream
{
    private byte[] buffer;
    private int bufferPos;
    private int bufferRemaining;
    private boolean endOfStream;
    private InputStream source;
    private byte[] markBuffer;

    /**
     * The byte argument is not used.
     */
    public ReadAheadInputStream(final InputStream inputStream, final byte ignored)
    {
        this(inputStream);
    }
    
    private ReadAheadInputStream(final InputStream inputStream)
    {
        source = inputStream;
        buffer = new byte[1024];
        bufferPos = 0;
        bufferRemaining = 0;
        endOfStream = false;
    }

    public final synchronized int read() throws IOException
    {
        // bufferRemaining can be -1 after the end is reached, so the test is > 0 rather than != 0.
        if (bufferRemaining > 0 || fillBuffer() > 0)
        {
            --bufferRemaining;
            return buffer[bufferPos++] & 0xFF;
        }
        return -1;
    }
    
    public final synchronized int read(final byte[] array) throws IOException
    {
        return read(array, 0, array.length);
    }
    
    /**
     * Loops over refills until length bytes are copied. If the end comes after some bytes, it
     * returns the partial count; it returns -1 only when nothing was copied. For example, asking
     * for 1500 bytes with an empty buffer copies 1024 from the first fill and 476 from the second.
     * A length of 0 returns 0.
     */
    public final synchronized int read(final byte[] array, int offset, int length) throws IOException
    {
        int total = 0;
        while (length > 0)
        {
            if (bufferRemaining <= 0 && fillBuffer() <= 0)
            {
                if (total > 0)
                {
                    return total;
                }
                return -1;
            }
            final int min = Math.min(length, bufferRemaining);
            for (int j = 0; j < min; ++j)
            {
                array[offset++] = buffer[bufferPos++];
            }
            bufferRemaining -= min;
            total += min;
            length -= min;
        }
        return total;
    }
    
    public final synchronized long skip(final long count) throws IOException
    {
        if (count < 0L)
        {
            throw new IllegalArgumentException();
        }
        // Buffered bytes are used up first, and only the rest goes to source.skip. For example,
        // with 100 bytes buffered, skip(300) returns 100 plus what the source skips of the
        // remaining 200.
        final int skipped = (int)Math.min(count, bufferRemaining);
        bufferRemaining -= skipped;
        bufferPos += skipped;
        final long rest;
        if ((rest = count - skipped) <= 0L)
        {
            return skipped;
        }
        return skipped + source.skip(rest);
    }
    
    public final synchronized int available() throws IOException
    {
        // The total is an estimate: the buffered bytes plus whatever the source reports.
        return bufferRemaining + source.available();
    }
    
    public final boolean markSupported()
    {
        return source.markSupported();
    }
    
    public final synchronized void mark(final int readlimit)
    {
        source.mark(readlimit);
        // Math.max guards against the -1 that bufferRemaining holds after the end. Only the unread
        // part from bufferPos onward is saved.
        final int kept = Math.max(bufferRemaining, 0);
        markBuffer = new byte[kept];
        if (kept > 0)
        {
            System.arraycopy(buffer, bufferPos, markBuffer, 0, kept);
        }
    }
    
    public final synchronized void reset() throws IOException
    {
        // After the source rewinds to its mark, the saved bytes are placed at the start of the
        // buffer, so reading resumes with them and then continues with source data from the mark
        // point. Without an earlier mark, the buffer is simply emptied.
        source.reset();
        bufferPos = 0;
        bufferRemaining = 0;
        if (markBuffer != null)
        {
            System.arraycopy(markBuffer, 0, buffer, 0, markBuffer.length);
            bufferRemaining = markBuffer.length;
        }
        // Clearing the end latch lets reads reach the source again after a reset.
        endOfStream = false;
    }
    
    public final synchronized void close() throws IOException
    {
        source.close();
        // The buffer array is dropped along with the source.
        buffer = null;
        bufferPos = 0;
        bufferRemaining = 0;
        endOfStream = false;
    }
    
    private synchronized int fillBuffer() throws IOException
    {
        if (endOfStream)
        {
            return -1;
        }
        // The position is reset before reading because each fill replaces the buffer contents from
        // index 0.
        bufferPos = 0;
        bufferRemaining = 0;
        final int read = source.read(buffer, 0, buffer.length);
        // A negative read count is stored as is, which leaves bufferRemaining at -1 at the end of
        // the stream.
        bufferRemaining = read;
        endOfStream = (read < 0);
        return bufferRemaining;
    }
}
