/*
 * Builds entries, a map from template name to ImageSource, from a text resource. loadResource
 * collects lines in a 512-byte buffer, skips blank, // and ; lines, and hands the rest to
 * parseLine; the first failing line stops the load and makes it return false, keeping entries
 * already added. parseLine takes the name before ':' and the file before the first '|', then uses
 * parseRange to feed segment items to a SpaceDistributor, first as B segments up to the next '|',
 * then as A segments.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

// Reads stretch templates; each line has the form "name: file | segments | segments".
public final class TemplateLoader
{
	public Hashtable entries = new Hashtable();

	public final boolean loadResource(String resource)
	{
		InputStream is = null;
		
		try
		{
			is = getClass().getResourceAsStream(resource);
			
			if (is == null)
			{
				return false;
			}
		}
		catch (Throwable e)
		{
			return false;
		}
		
		final byte[] buffer = new byte[512];
		int n = 0;

		boolean result = true;

		try
		{
			for (;;)
			{
				final int c = is.read();

				// A last line without a newline is still parsed: -1 with n > 0 falls through, and
				// the next read of -1 with n reset to 0 ends the loop.
				if ((c == -1 && n == 0) || !result)
				{
					break;
				}

				if (c == '\n' || c == -1)
				{
					final String line = new String(buffer, 0, n).trim();

					n = 0;
					
					if (!(line.startsWith("//") || line.startsWith(";") || line.equals("")))
					{
						result = parseLine(line);
					}
				}
				else if (c != '\r')
				{
					// Bytes past 512 on one line are dropped, and bytes become characters through
					// the platform default encoding.
					if (n < buffer.length)
					{
						buffer[n++] = (byte) c;
					}
				}
			}
		}
		catch (Throwable e)
		{
			result = false;
		}

		try
		{
			is.close();
		}
		catch (Throwable e)
		{
		}

		return result;
	}

	private boolean parseLine(String line)
	{
		boolean result = true;

		try
		{
			int n = line.indexOf(':');

			if (n < 0)
			{
				return false;
			}

			final String name = line.substring(0, n).trim();

			int m = line.indexOf('|', n + 1);

			if (m >= 0)
			{
				String filename = "/" + line.substring(n + 1, m).trim();

				n = m + 1;

				SpaceDistributor distributor = new SpaceDistributor();

				for (;;)
				{
					if (!result)
					{
						break;
					}

					m = parseRange(line, n, distributor, true);

					// The last B item ended at a '|', found again here from that item's start; the
					// A items begin just after it.
					if (m == 0)
					{
						m = line.indexOf('|', n);
						
						result = m > 0;

						n = m + 1;
						
						break;
					}
					else if (m < 0)
					{
						result = false;
					}
					else
					{
						n = m;
					}
				}

				for (;;)
				{
					if (!result)
					{
						break;
					}

					m = parseRange(line, n, distributor, false);

					if (m == 0)
					{
						break;
					}
					else if (m < 0)
					{
						result = false;
					}
					else
					{
						n = m;
					}
				}

				if (result)
				{
					ImageSource image = new ImageSource(filename, distributor, (byte) 0);

					entries.put(name, image);
				}
			}
			else
			{
				result = false;
			}
		}
		catch (Throwable e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Parses one "index:no" or "index:repeat" item. It returns the position after a trailing
	 * comma, 0 when the item ends at '|' or the line end, and -1 when malformed. For
	 * "2:repeat,3:no|" the first call adds (2, 1) and returns the index of '3', and the second
	 * adds (3, 0) and returns 0. Running past the line end throws, which parseLine turns into
	 * failure.
	 */
	private static int parseRange(String line, int n, SpaceDistributor distributor, boolean pattern)
	{
		int a = 0;

		char c;

		for (;;)
		{
			c = line.charAt(n++);

			if (Character.isDigit(c))
			{
				a = 10 * a + (c - '0');
			}
			else
			{
				break;
			}
		}

		if (c != ':')
		{
			return -1;
		}

		boolean comma = false;

		int m = n;
		int length = 0;

		for (;;)
		{
			if (n >= line.length())
			{
				break;
			}

			c = line.charAt(n++);

			if (c == ',')
			{
				comma = true;
				break;
			}
			else if (c == '|')
			{
				break;
			}
			else
			{
				length++;
			}
		}

		int repeat;

		final String token = line.substring(m, m + length).trim();

		if (token.equalsIgnoreCase("no"))
		{
			repeat = 0;
		}
		else if (token.equalsIgnoreCase("repeat"))
		{
			repeat = 1;
		}
		else
		{
			return -1;
		}

		if (pattern)
		{
			distributor.addSegmentB(a, repeat);
		}
		else
		{
			distributor.addSegmentA(a, repeat);
		}

		if (comma)
		{
			return n;
		}
		else
		{
			return 0;
		}
	}

}
