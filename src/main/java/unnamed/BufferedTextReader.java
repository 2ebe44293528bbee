/*
 * Wraps another Reader with a 1024-char buffer, so single-char and array reads are served from
 * memory and the source is read only when the buffer runs dry. Reads take chars at position and
 * count down available. fill() reloads the buffer from index 0 and sets an end flag once the
 * source returns a negative count. skip uses up buffered chars before passing the rest to the
 * source. ready, markSupported and mark go straight to the source, while reset and close also drop
 * buffered state. The reading methods share these fields, so they synchronize on the instance.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class BufferedTextReader
  extends Reader
{
  private Reader source;
  private char[] buffer;
  private int available;
  private int position;
  private boolean endOfStream;
  
  /**
   * The byte parameter is never read; it only tells this public constructor apart from the private
   * one.
   */
  public BufferedTextReader(Reader reader, byte ignored)
  {
    this(reader);
  }
  
  private BufferedTextReader(Reader reader)
  {
    this.source = reader;
    this.buffer = new char[1024];
    this.available = 0;
    this.position = 0;
    this.endOfStream = false;
  }
  
  public final synchronized int read()
    throws IOException
  {
    // A refill is tried only when the buffer is empty, and a fill result of 0 or -1 ends the read
    // with -1.
    if (this.available <= 0 && fill() <= 0) {
      return -1;
    }
    this.available -= 1;
    char[] chars = this.buffer;
    int index = this.position;
    this.position = (index + 1);
    return chars[index];
  }
  
  public final synchronized int read(char[] cbuf)
    throws IOException
  {
    return read(cbuf, 0, cbuf.length);
  }
  
  public final synchronized int read(char[] cbuf, int offset, int length)
    throws IOException
  {
    int count = 0;
    while (length > 0)
    {
      // If the source ends part-way, the chars already copied are returned and -1 comes only when
      // nothing was copied. Example: length 10, 4 chars buffered, then end of stream returns 4,
      // and the next call returns -1.
      if (this.available <= 0 && fill() <= 0)
      {
        if (count > 0) {
          return count;
        }
        return -1;
      }
      // chunk never exceeds available, so the copy loop stays inside the filled part of the
      // buffer.
      int chunk = Math.min(length, this.available);
      for (int n = 0; n < chunk; n++)
      {
        char[] chars = this.buffer;
        int index = this.position;
        this.position = (index + 1);
        char c = chars[index];
        int nextOffset = offset + 1;
        cbuf[offset] = c;
        offset = nextOffset;
      }
      this.available -= chunk;
      count += chunk;
      length -= chunk;
    }
    return count;
  }
  
  public final synchronized long skip(long n)
    throws IOException
  {
    if (n < 0L) {
      throw new IllegalArgumentException();
    }
    // Buffered chars are skipped first. Example: n=100 with 30 buffered skips 30 locally, asks the
    // source for 70, and returns 30 plus whatever the source reports.
    int skipped = (int)Math.min(n, this.available);
    this.available -= skipped;
    this.position = (skipped + this.position);
    long remaining = n - skipped;
    if (remaining <= 0L) {
      return skipped;
    }
    return skipped + this.source.skip(remaining);
  }
  
  public final boolean ready()
    throws IOException
  {
    return this.source.ready();
  }
  
  public final boolean markSupported()
  {
    return this.source.markSupported();
  }
  
  public final void mark(int readAheadLimit)
    throws IOException
  {
    this.source.mark(readAheadLimit);
  }
  
  public final synchronized void reset()
    throws IOException
  {
    // Buffered chars were read past the mark, so they are discarded, and the end flag is cleared
    // so the next fill reads the source again.
    this.source.reset();
    this.available = 0;
    this.position = 0;
    this.endOfStream = false;
  }
  
  public final synchronized void close()
    throws IOException
  {
    this.source.close();
    this.buffer = null;
    this.available = 0;
    this.position = 0;
    this.endOfStream = false;
  }
  
  // refills the buffer from the underlying reader
  private synchronized int fill()
    throws IOException
  {
    // Once the source has reported end of stream it is not read again until reset clears the flag.
    if (this.endOfStream) {
      return -1;
    }
    this.position = 0;
    // Clearing available before the read leaves the buffer marked empty if the source read throws.
    this.available = 0;
    this.available = this.source.read(this.buffer, 0, this.buffer.length);
    this.endOfStream = (this.available < 0);
    return this.available;
  }
}
