/*
 * Wraps a Reader with a 1024-char buffer. Each read method drains the buffer and calls fillBuffer
 * to refill it from the source once it is empty. The eof flag stops further source reads after the
 * source reports end of stream. mark copies the unread buffered chars aside, because the source's
 * mark sits after them, and reset puts them back at the start of the buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class ChunkedCharReader extends Reader {
	private Reader source;
	private char[] buffer;
	/**
	 * Count of unread chars starting at bufferPos; it holds -1 after the source has reported end
	 * of stream.
	 */
	private int available;
	private int bufferPos;
	private boolean eof;
	private char[] markBuffer;

	/**
	 * The byte argument is ignored and only routes to the private constructor.
	 */
	public ChunkedCharReader(Reader source, byte unused)
	{
		this(source);
	}

	private ChunkedCharReader(Reader source)
	{
		this.source = source;
		this.buffer = new char [1024];
		available = 0;
		bufferPos = 0;
		eof = false;
	}

	public synchronized int read() throws IOException
	{
		// A fill that yields zero chars and a fill at end of stream both make this return -1.
		if (available > 0 || fillBuffer() > 0)
		{
			available --;
			return (int)buffer[bufferPos ++];
		}
		else return -1;
	}

	public synchronized int read(char[] cbuf) throws IOException
	{
		return read(cbuf, 0, cbuf.length);
	}

	public synchronized int read(char[] cbuf, int off, int len) throws IOException
	{
		int total = 0;
		while (len > 0)
		{
			if (available <= 0 && fillBuffer() <= 0)
			{
				if (total > 0)
				{
					return total;
				}
				else return -1;
			}
			// Copies at most what is buffered, so a request for 3000 chars is served in pieces of
			// up to 1024 with refills between them, returning the partial count if the source ends
			// midway.
			int n = Math.min(len, available);
			for (int k = 0; k < n; k ++)
			{
				cbuf[off ++] = buffer[bufferPos ++];
			}
			available -= n;
			total += n;
			len -= n;
		}
		return total;
	}

	public synchronized long skip(long n) throws IOException
	{
		if (n < 0)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			// Buffered chars are skipped first and only the rest is asked of the source; with 10
			// buffered and n = 25, 10 are dropped locally and 15 are passed to source.skip.
			int counted = (int)Math.min(n, available);
			available -= counted;
			bufferPos += counted;
			n -= counted;
			if (n <= 0)
			{
				return counted;
			}
			else return counted + source.skip(n);
		}
	}

	/**
	 * Reflects only the source, not chars still waiting in the buffer.
	 */
	public boolean ready() throws IOException
	{
		return source.ready();
	}

	public boolean markSupported()
	{
		return source.markSupported();
	}

	public synchronized void mark(int readAheadLimit) throws IOException
	{
		source.mark(readAheadLimit);
		// Math.max keeps the copy length at zero when available is -1 after end of stream.
		markBuffer = new char [Math.max(available, 0)];
		System.arraycopy(buffer, bufferPos, markBuffer, 0, markBuffer.length);
	}

	/**
	 * The chars that were buffered at mark time are restored, since the source resets to the
	 * position just after them.
	 */
	public synchronized void reset() throws IOException
	{
		source.reset();
		available = 0;
		bufferPos = 0;
		// The source has been rewound, so later fills must read from it again.
		eof = false;
		// Without an earlier mark the buffer stays empty and reading resumes straight from the
		// source.
		if (markBuffer != null)
		{
			System.arraycopy(markBuffer, 0, buffer, 0, markBuffer.length);
			available = markBuffer.length;
		}
	}

	public synchronized void close() throws IOException
	{
		source.close();
		// With the buffer dropped, the reader cannot be used after close.
		buffer = null;
		available = 0;
		bufferPos = 0;
		eof = false;
	}

	private synchronized int fillBuffer() throws IOException
	{
		if (eof)
		{
			return -1;
		}
		else
		{
			bufferPos = 0;
			// Zeroed before the read so that available stays 0 if source.read throws.
			available = 0;
			available = source.read(buffer, 0, buffer.length);
			// A read of -1 sets eof, so later fills return -1 without reading the source.
			eof = (available < 0);
			return available;
		}
	}
}
