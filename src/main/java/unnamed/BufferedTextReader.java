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
    if (this.available <= 0 && fill() <= 0) {
      return -1;
    }
    this.available -= 1;
    char[] arrayOfChar = this.buffer;
    int i = this.position;
    this.position = (i + 1);
    return arrayOfChar[i];
  }
  
  public final synchronized int read(char[] paramArrayOfChar)
    throws IOException
  {
    return read(paramArrayOfChar, 0, paramArrayOfChar.length);
  }
  
  public final synchronized int read(char[] paramArrayOfChar, int paramInt1, int paramInt2)
    throws IOException
  {
    int i = 0;
    while (paramInt2 > 0)
    {
      if (this.available <= 0 && fill() <= 0)
      {
        if (i > 0) {
          return i;
        }
        return -1;
      }
      int k = Math.min(paramInt2, this.available);
      for (int n = 0; n < k; n++)
      {
        char[] arrayOfChar1 = this.buffer;
        int i1 = this.position;
        this.position = (i1 + 1);
        char c1 = arrayOfChar1[i1];
        int i2 = paramInt1 + 1;
        paramArrayOfChar[paramInt1] = c1;
        paramInt1 = i2;
      }
      this.available -= k;
      i += k;
      paramInt2 -= k;
    }
    return i;
  }
  
  public final synchronized long skip(long paramLong)
    throws IOException
  {
    if (paramLong < 0L) {
      throw new IllegalArgumentException();
    }
    int i = (int)Math.min(paramLong, this.available);
    this.available -= i;
    this.position = (i + this.position);
    long l = paramLong - i;
    if (l <= 0L) {
      return i;
    }
    return i + this.source.skip(l);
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
  
  public final void mark(int paramInt)
    throws IOException
  {
    this.source.mark(paramInt);
  }
  
  public final synchronized void reset()
    throws IOException
  {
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
    if (this.endOfStream) {
      return -1;
    }
    this.position = 0;
    this.available = 0;
    this.available = this.source.read(this.buffer, 0, this.buffer.length);
    this.endOfStream = (this.available < 0);
    return this.available;
  }
}
