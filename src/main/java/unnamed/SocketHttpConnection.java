package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class SocketHttpConnection
  {
    /**
     * Must be opened and assigned by the caller before getOutputStream; the constructor does not
     * connect.
     */
    public SocketConnection socket = null;
    String urlPrefix = "http://";
    public String host = "";
    public String port = "80";
    String path = "";
    String url = "";
    String method = "GET";
    private Hashtable requestHeaders = new Hashtable();
    /**
     * -1 means the status line has not been read yet; getContentLength checks it to read the
     * response head lazily.
     */
    int statusCode = -1;
    String statusText = "";
    private Hashtable responseHeaders = new Hashtable();
    InputStream inputStream = null;
    private OutputStream outputStream = null;

    public SocketHttpConnection(String url, String proxyHost, String proxyPort) throws IOException {
      int i = 0;
      this.url = url;

      if (!url.startsWith("http://")) {
        throw new IOException("Invalid url scheme, could not open connection.");
      }

      if ((i = url.indexOf("/", this.urlPrefix.length())) < 0) {
        this.host = url.substring(this.urlPrefix.length());
        this.path = "/";
      } else {
        this.host = url.substring(this.urlPrefix.length(), i);
        this.path = url.substring(i);
      }

      int j = 0;
      // A colon after the first character splits off the port, so the example ends as host "host"
      // and port "8080"; otherwise the port stays "80".
      if ((j = this.host.indexOf(":")) > 0) {
        this.port = this.host.substring(j + ":".length());
        this.host = this.host.substring(0, j);
      }
      // Built before any proxy swap, so the Host header names the target server, always with an
      // explicit port.
      this.requestHeaders.put("Host", new StringBuffer().append(this.host).append(":").append(this.port).toString());

      // With a proxy, connect to the proxy and request the full url.
      if ((proxyHost != null) && (proxyHost.length() > 0) && (proxyPort != null) && (proxyPort.length() > 0))
      {
        j = proxyHost.indexOf("http://");
        if (j != -1)
          this.host = proxyHost.substring("http://".length() + j);
        else {
          this.host = proxyHost;
        }
        this.port = proxyPort;
        this.path = url;
      }
    }

    /**
     * Closes input, output and socket in that order, skipping any that were never opened.
     */
    public final void close3() throws IOException
    {
      try {
        if (this.inputStream != null) {
          this.inputStream.close();
        }
        if (this.outputStream != null) {
          this.outputStream.close();
        }
        if (this.socket != null)
          this.socket.close();
      }
      catch (Throwable thrown)
      {
        throw rethrowUnchecked(thrown);
      }
    }

    public final OutputStream getOutputStream() {
      try {
        String sentText = "";

        this.outputStream = this.socket.openOutputStream();

        String line = new StringBuffer().append(this.method).append(" ").append(this.path).append(" ").append("HTTP/1.1").append("\r\n").toString();
        this.outputStream.write(line.getBytes());
        sentText = new StringBuffer().append(sentText).append(line).toString();

        // Header lines follow the Hashtable's enumeration order, which is unspecified; the blank
        // line written after them ends the header block.
        Enumeration keys = this.requestHeaders.keys();
        while (keys.hasMoreElements()) {
          String name = (String)keys.nextElement();
          String value = (String)this.requestHeaders.get(name);
          line = new StringBuffer().append(name).append(": ").append(value).append("\r\n").toString();
          sentText = new StringBuffer().append(sentText).append(line).toString();
          this.outputStream.write(line.getBytes());
        }
        this.outputStream.write("\r\n".getBytes());
        sentText = new StringBuffer().append(sentText).append("\r\n").toString();

        // Only the request line and header text are counted; body bytes written later to the
        // returned stream are not.
        UsageCounter.addToSecondCounter(sentText.getBytes().length);

        return this.outputStream;
      } catch (Throwable thrown) {
        throw rethrowUnchecked(thrown);
      }
    }

    public final void setHeader(String name, String value) {
      this.requestHeaders.put(name, value);
    }

    public final void setMethod(String method) {
      this.method = method;
    }

    public final String getUrl() {
      return this.url;
    }

    /**
     * Reads the response head on first use. Returns -1 when Content-Length is absent or not a
     * number, since parseLong throws NumberFormatException for both null and bad text; the lookup
     * is case-sensitive, so a header named content-length is not found.
     */
    public final long getContentLength() {
      if (this.statusCode == -1) {
        readStatusLine();
      }
      long length = -1L;
      try
      {
        length = Long.parseLong((String)this.responseHeaders.get("Content-Length")); } catch (NumberFormatException e) {
      }
      return length;
    }

    final void readStatusLine() {
      try {
        // Flushing first pushes out any buffered request body before the response is read.
        this.outputStream.flush();
        this.inputStream = this.socket.openInputStream();

        InputStream in = this.inputStream;

        StringBuffer buffer = new StringBuffer();
        int[] lineEnd = { 13, 10 };
        int i = 0;
        int j;
        // i counts how much of CR LF has just been seen. The CR is appended before the LF arrives,
        // so it is deleted once the pair completes and the LF is never added; "HTTP/1.1 200 OK"
        // then yields code 200 and text "OK".
        while ((j = in.read()) != -1) {
          if (j == lineEnd[i]) {
            i++;
          } else {
            i = 0;
          }
          if (i == 2) {
            buffer.deleteCharAt(buffer.length() - 1);
            break;
          }
          buffer.append((char)j);
        }

        String statusLine = buffer.toString();
        int firstSpace = statusLine.indexOf(" ");
        int secondSpace = statusLine.indexOf(" ", firstSpace + 1);
        // A status line without a reason phrase, such as "HTTP/1.1 204", has no second space and
        // is rejected.
        if ((firstSpace == -1) || (secondSpace == -1))
          throw new IOException("Invalid format on server response in status line.");
        this.statusCode = Integer.parseInt(statusLine.substring(firstSpace + 1, secondSpace));
        this.statusText = statusLine.substring(secondSpace + 1);
        readHeaders(this.inputStream);
      }
      catch (Throwable thrown)
      {
        throw rethrowUnchecked(thrown);
      }
    }

  /**
   * j counts progress through CR LF CR LF. At 2 a header line is complete: its trailing CR is
   * removed, the line is split at the first colon after position 0, the trimmed value is stored, a
   * repeated name overwrites the earlier value, and lines without such a colon are dropped. At 4
   * the blank line ending the head has been read, and the body is left unread.
   */
  private void readHeaders(InputStream in)
    throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    int[] headerEnd = { 13, 10, 13, 10 };
    int j = 0;
    int k;
    while ((k = in.read()) != -1) {
        if (k == headerEnd[j]) {
            j++;
        } else {
            j = 0;
        }
        if (j == 4) {
            break;
         }
        if (j == 2) {
            buffer.deleteCharAt(buffer.length() - 1);
            String line = buffer.toString();
            int colon = 0;
            if ((colon = line.indexOf(":")) > 0) {
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                this.responseHeaders.put(name, value.trim());
            }
            buffer = new StringBuffer();
        } else {
            buffer.append((char)k);
        }
    }
    Enumeration keys = this.responseHeaders.keys();
    while (keys.hasMoreElements()) {
        String name = (String)keys.nextElement();
        String value = (String)this.responseHeaders.get(name);
    }
  }

    /**
     * Reads until the stream ends; the gathered characters are not returned.
     */
    public final void readBody()
      throws IOException
    {
      StringBuffer buffer = new StringBuffer();
      int i;
      while ((i = this.inputStream.read()) != -1)
        buffer.append((char)i);
    }

    // Lets checked I/O exceptions pass through methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
