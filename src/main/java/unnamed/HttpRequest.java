package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class HttpRequest
{
	private String scheme = "http://";
	String host = "";
	String port = "80";
	
	private String path = "";

	String method = "GET";
	
	private Hashtable requestHeaders = new Hashtable();
	
	SocketConnection connection = null;

	int statusCode = -1;

	Hashtable responseHeaders = new Hashtable();

	byte[] body = null;
	
	boolean opened = false;

	InputStream input = null;
	private OutputStream output = null;

	HttpRequest(String url, String proxyHost, String proxyPort) throws IOException
	{
		if (!url.startsWith("http://"))
		{
			throw new IOException("Invalid url scheme, could not open connection.");
		}

		int pos = 0;

		if ((pos = url.indexOf("/", scheme.length())) < 0)
		{
			host = url.substring(scheme.length());
			path = "/";
		}
		else
		{
			host = url.substring(scheme.length(), pos);
			path = url.substring(pos);
		}
		
		// The test is > 0 so a colon at position 0 is not taken as a port separator.
		if ((pos = host.indexOf(":")) > 0)
		{
			port = host.substring(pos + ":".length());
			host = host.substring(0, pos);
		}
		
		// Host is set before the proxy swap below, so it still names the origin server rather than
		// the proxy.
		requestHeaders.put("Host", host + ":" + port);
		
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0)
		{
			if ((pos = proxyHost.indexOf("http://")) != -1)
			{
				host = proxyHost.substring(pos + "http://".length());
			}
			else
			{
				host = proxyHost;
			}
			
			port = proxyPort;
			
			// Requests through a proxy carry the absolute URL as the request target.
			path = url;
		}
	}

	public HttpRequest()
	{
	}

	/**
	 * Streams and connection are closed in this order; the first failure skips the remaining
	 * closes and is rethrown unchecked.
	 */
	public final void close2()
	{
		try
		{
			if (input != null)
			{
				input.close();
			}
			
			if (output != null)
			{
				output.close();
			}
			
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	public final void setHeader(String header, String value)
	{
		requestHeaders.put(header, value);
	}

	/**
	 * Gives -1 when the header is absent (Long.parseLong(null) also throws NumberFormatException)
	 * or not a number; the lookup is case-sensitive because keys are stored as received.
	 */
	public final long getContentLength()
	{
		if (statusCode == -1)
		{
			send();
		}

		long result = -1;
		
		try
		{
			result = Long.parseLong((String) responseHeaders.get("Content-Length"));
		}
		catch (NumberFormatException nfe)
		{
		}
		
		return result;
	}

	/**
	 * Loops because read may return fewer bytes than asked; ending early throws, and length 0
	 * returns an empty array.
	 */
	static byte[] readFully(final InputStream in, final int length) throws IOException
	{
		final byte[] buffer = new byte[length];

		int pointer = 0;

		while (pointer < length)
		{
			final int count = in.read(buffer, pointer, length - pointer);

			if (count < 0)
			{
				throw new IOException("Unexpected end of stream.");
			}

			pointer += count;
		}

		return buffer;
	}

	final void send()
	{
		try
		{
			// Headers are written only while output is null, so a second send only flushes and
			// re-reads status and headers. Header order follows Hashtable enumeration, not
			// insertion order.
			if (output == null)
			{
				output = connection.openOutputStream();
				
				String logee = "";
				
				String requestLine = method + " " + path + " " + "HTTP/1.1" + "\r\n";
				
				output.write(requestLine.getBytes());
				
				logee += requestLine;
				
				Enumeration keys = requestHeaders.keys();
				
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					
					String value = (String) requestHeaders.get(key);
					
					String requestHeader = key + ": " + value + "\r\n";
					
					logee += requestHeader;
					
					output.write(requestHeader.getBytes());
				}
				
				output.write("\r\n".getBytes());
				
				logee += "\r\n";
			}
			
			output.flush();

			input = connection.openInputStream();

			readStatusLine(input);
			readHeaders(input);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}		
	}

	private void readStatusLine(InputStream is) throws IOException
	{
		StringBuffer sb = new StringBuffer();

		int read;
		int pos = 0;
		
		int[] tokens = new int[]{13, 10};

		while ((read = is.read()) != -1)
		{
			// pos counts how much of CR LF has matched; the CR has already been appended when LF
			// arrives, hence the deleteCharAt, while the LF never is.
			pos = (read == tokens[pos]) ? pos + 1 : 0;

			if (pos == tokens.length)
			{
				sb.deleteCharAt(sb.length() - 1);
				break;
			}

			sb.append((char) read);
		}

		String line = sb.toString();

		int f = line.indexOf(" ");
		int l = line.indexOf(" ", f + 1);

		if (f == -1 || l == -1)
		{
			throw new IOException(
					"Invalid format on server response in status line.");
		}

		// For "HTTP/1.1 200 OK" the text between the first two spaces gives 200; a non-numeric
		// code throws NumberFormatException, which send rethrows.
		statusCode = Integer.parseInt(line.substring(f + 1, l));

		String reason = line.substring(l + 1);
	}

	private void readHeaders(InputStream is) throws IOException
	{
		StringBuffer sb = new StringBuffer();

		int read;
		int pos = 0;
		
		int[] headerTokens = new int[] {'\r', '\n', '\r', '\n'};

		while ((read = is.read()) != -1)
		{
			pos = (read == headerTokens[pos]) ? pos + 1 : 0;
			
			// pos 2 ends a header line; pos is not reset, so a CR LF right after it reaches 4 and
			// ends the block. Lines with no colon, or one at position 0, are dropped, values are
			// trimmed but keys are not, and a repeated name keeps its last value.
			if (pos == 2)
			{
				sb.deleteCharAt(sb.length() - 1);
	
				String line = sb.toString();
				
				int index;
				if ((index = line.indexOf(":")) > 0)
				{
					String key = line.substring(0, index);
					String value = line.substring(index + 1);
					
					responseHeaders.put(key, value.trim());
				}
				
				sb = new StringBuffer();
			}
			else if (pos == headerTokens.length)
			{
				break;
			}
			else 
			{
				sb.append((char) read);
			}
		}
	}

	public static int blendRgb(final int a, final int b, final int blend)
	{
		// Weights are out of 256: blend 0 yields a, 256 yields b. Example a=0xFF0000, b=0x0000FF,
		// blend=128: red (128*255)>>>8 = 0x7F, blue likewise, result 0x7F007F with alpha dropped.
		final int value = 256 - blend;

		final int r = ((value * ((a >>> 16) & 0xFF)) + (blend * ((b >>> 16) & 0xFF))) >>> 8 << 16;
		final int g = ((value * ((a >>> 8) & 0xFF)) + (blend * ((b >>> 8) & 0xFF))) >>> 8 << 8;
		final int d = ((value * (a & 0xFF)) + (blend * (b & 0xFF))) >>> 8;

		return r | g | d;
	}

	public static int blendArgb(final int a, final int b, final int blend)
	{
		final int value = 256 - blend;

		// The same per-channel weighting, including alpha; masking before >>> 24 keeps the alpha
		// byte unsigned.
		final int A = (((value * ((0xFF000000 & a) >>> 24)) + (blend * ((0xFF000000 & b) >>> 24))) >>> 8) << 24;
		final int R = (((value * ((0x00FF0000 & a) >>> 16)) + (blend * ((0x00FF0000 & b) >>> 16))) >>> 8) << 16;
		final int G = (((value * ((0x0000FF00 & a) >>> 8)) + (blend * ((0x0000FF00 & b) >>> 8))) >>> 8) << 8;
		final int B = (((value * (0x000000FF & a)) + (blend * (0x000000FF & b))) >>> 8);

		return A | R | G | B;
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original Throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
