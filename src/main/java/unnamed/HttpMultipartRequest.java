/*
 * Assembles a multipart/form-data POST whose length is counted before anything is written, streams
 * it, and reads back the response. A caller first runs preparePostData (text fields only, with the
 * closing boundary) or prepareBinaryData (text fields without it, plus opened files whose sizes
 * are summed into binaryLength), then calls send2. send2 announces binaryLength plus the text
 * bytes as Content-Length, writes the text, lets writeBinaryData stream each file, then reads the
 * body through readFully or readAll. The cancelled flag is polled between chunks in both
 * directions, and the listener gets onTick, onAlarm, onResume and onPause as the exchange
 * progresses.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Builds and posts a multipart/form-data body with a fixed boundary: text fields first, then file
 * parts, then the closing boundary. The body goes through either an HttpConnection or a
 * SocketHttpConnection.
 */
public final class HttpMultipartRequest {

    /** Listens for request status changes. */
    public TickListener listener;

    /**
     * Set only by the first constructor; send2 uses it when non-null and otherwise falls back to
     * altConnection.
     */
    private HttpConnection connection;
    /**
     * Text part of the body built by preparePostData; send2 does nothing while it is empty.
     */
    private String postData;
    /**
     * Opened FileConnection keys mapped to their content type; writeBinaryData sends the files in
     * this table's key enumeration order.
     */
    private Hashtable fileConnections;

    /**
     * Byte count of every file part plus the closing boundary, computed in prepareBinaryData so
     * Content-Length can be set before any body byte is written; zero means a text-only request.
     */
    private long binaryLength;
    /**
     * Running total of body bytes written, compared against the announced length once sending
     * ends.
     */
    private long bytesSent;

    /**
     * Status, length and message of the last response, filled in by send2 before the body is read;
     * a length of -1 makes send2 read until end of stream.
     */
    private int responseCode;
    private long responseLength;
    private String responseMessage;

    /** Set by the user when he wants to cancel this request. */
    public boolean cancelled;

    /**
     * Set only by the second constructor; send2 uses it whenever connection is null.
     */
    private SocketHttpConnection altConnection;

    /**
     * Create a HttpMultipartRequest for HttpConnection type.
     * @param connection the connection the data is posted through.
     */
    public HttpMultipartRequest(HttpConnection connection) {
        // Every field is reset before the given connection is stored, so only that connection is
        // set and altConnection stays null.
        listener = null;
        this.connection = null;
        postData = "";
        fileConnections = new Hashtable();
        binaryLength = 0;
        bytesSent = 0;
        responseCode = 0;
        responseLength = 0;
        responseMessage = "";
        cancelled = false;
        altConnection = null;
        this.connection = connection;
    }

    /**
     * Create a HttpMultipartRequest for SocketHttpConnection type.
     * @param connection the request the data is posted through.
     */
    public HttpMultipartRequest(SocketHttpConnection connection) {
        listener = null;
        this.connection = null;
        postData = "";
        fileConnections = new Hashtable();
        binaryLength = 0;
        bytesSent = 0;
        responseCode = 0;
        responseLength = 0;
        responseMessage = "";
        cancelled = false;
        altConnection = null;
        altConnection = connection;
    }

    /**
     * Prepare a request to upload post data to the server.
     */
    public final boolean preparePostData( Hashtable data, boolean addEnd ) {
        // An empty table is rejected, and any earlier postData is left in place.
        if (data.size() == 0) {
            Logger2.error("HttpMultipartRequest.preparePostData(): Data size is zero.");
            return false;
        } else {
            StringBuffer postData = new StringBuffer("");
            Enumeration temp = data.keys();
            // Each entry becomes one part: boundary line, Content-Disposition naming the key, a
            // blank line, the value, CRLF. For key "id" and value "7" that is 26 + 38 + 2 + 5 + 1
            // + 2 = 74 bytes. Keys and values must be Strings, and part order follows the
            // Hashtable enumeration.
            while(temp.hasMoreElements()) {
                String key = (String)temp.nextElement();
                String value = (String)data.get(key);
                postData.append("--SoMeTeXtWeWiLlNeVeRsEe\r\n");
                postData.append("Content-Disposition: form-data; name=\"");
                postData.append(key);
                postData.append("\"\r\n\r\n");
                postData.append(value);
                postData.append("\r\n");
            }
            // Pass addEnd as false when file parts follow, because writeBinaryData writes the
            // closing boundary itself.
            if (addEnd) {
                postData.append("--SoMeTeXtWeWiLlNeVeRsEe--\r\n");
            }
            this.postData = postData.toString();
            return true;
        }
    }

    /**
     * Both tables must be non-empty. binaryData maps a file URL to its content type. Files opened
     * here stay open in fileConnections until send2 has finished with them.
     */
    public final boolean prepareBinaryData( Hashtable postData, Hashtable binaryData ) {
        // Empty tables are rejected before any file is opened.
        if (postData.size() == 0 ||
            binaryData.size() == 0) {
            return false;
        } else {
            boolean result = preparePostData(postData, false);
            if (!preparePostData(postData, false)) {
                return result;
            } else {
                Enumeration temp = binaryData.keys();
                FileConnection file = null;
                String contentType;
                // Reset here so the total covers only the files opened in this call.
                binaryLength = 0;
                while(temp.hasMoreElements()) {
                    String name = (String)temp.nextElement();
                    contentType = (String)binaryData.get(name);
                    try {
                        // Each key is opened as a file URL, and the connection stays open in
                        // fileConnections so send2 can stream it later.
                        file = (FileConnection)Connector.open(name);
                        long fileSize = file.fileSize();
                        // A size of -1 makes the whole preparation fail.
                        if (fileSize != -1) {
                            Logger2.info("HttpMultipartRequest.prepareBinaryData(): file size = " +
                            fileSize + "; file name = " + name);
                            // Put the opened connection into the waiting list.
                            // Increment length of data.
                            this.fileConnections.put(file, contentType);
                            // Mirrors the header writeBinaryData writes, so Content-Length
                            // matches. The fixed strings add 26 + 42 + 17 + 4 + 2 = 91 bytes, so a
                            // 100-byte file named a.jpg with type image/jpeg adds 91 + 5 + 10 +
                            // 100 = 206.
                            this.binaryLength += "--SoMeTeXtWeWiLlNeVeRsEe\r\n".length() +
                            "Content-Disposition: form-data; filename=\"".length() +
                            file.getName().getBytes().length +
                            "\"\r\nContent-Type: ".length() +
                            contentType.getBytes().length +
                            "\r\n\r\n".length() +
                            fileSize +
                            "\r\n".length();
                        } else {
                            // Any failure closes this file and every file already queued, so a
                            // failed preparation leaves none of them waiting in fileConnections.
                            closeFiles(file);
                            Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not read file size, " +
                                          "probable cause is that file can't be found. Filename = " + name);
                            return false;
                        }
                    } catch (IllegalArgumentException e) {
                        closeFiles(file);
                        Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not open file - " + e.toString());
                        return false;
                    } catch (ConnectionNotFoundException e) {
                        closeFiles(file);
                        Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not open file - " + e.toString());
                        return false;
                    } catch (IOException e) {
                        closeFiles(file);
                        Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not open file - " + e.toString());
                        return false;
                    } catch (SecurityException e) {
                        closeFiles(file);
                        Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not open file - " + e.toString());
                        return false;
                    } catch (Exception e) {
                        closeFiles(file);
                        Logger2.error("HttpMultipartRequest.prepareBinaryData(): Could not open file - " + e.toString());
                        return false;
                    }
                }
                // The closing boundary is 28 bytes; with the single 206-byte file above,
                // binaryLength ends at 234.
                binaryLength += "--SoMeTeXtWeWiLlNeVeRsEe--\r\n".length();
                return true;
            }
        }
    }

    /**
     * Opens a connection to the previously given URL and sends the POST data that has been set.
     * @return null if problem sending data, response otherwise.
     */
    public final byte[] send2() {
        // Stays null if postData is empty, on any IOException, or when the request was cancelled.
        byte[] response = null;

        if (this.postData.length() != 0) {
            InputStream input = null;
            ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
            OutputStream output = null;
            long totalSize = binaryLength + this.postData.getBytes().length;
            if (listener != null) {
                // onTick receives the full announced size before onAlarm reports each written
                // chunk.
                listener.onTick(totalSize);
            }
            try {
                // Headers and method are set before the output stream is opened; both branches
                // send the same headers.
                if (connection != null) {
                    connection.setRequestProperty("Accept", "text/xml");
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=SoMeTeXtWeWiLlNeVeRsEe");
                    connection.setRequestProperty("Cache-Control", "no-transform");
                    connection.setRequestProperty("Content-Length", String.valueOf(totalSize));
                    // MIME-version is added only when file parts follow the text.
                    if (binaryLength > 0) {
                        connection.setRequestProperty("MIME-version", "1.0");
                    }
                    connection.setRequestMethod(HttpConnection.POST);
                    Logger2.info("Going to post multipart data to server: " + connection.getURL() +
                                    "; length = " + String.valueOf(totalSize));
                    output = connection.openOutputStream();
                } else {
                    altConnection.setHeader("Accept", "text/xml");
                    altConnection.setHeader("Connection", "close");
                    altConnection.setHeader("Content-Type", "multipart/form-data; boundary=SoMeTeXtWeWiLlNeVeRsEe");
                    altConnection.setHeader("Cache-Control", "no-transform");
                    altConnection.setHeader("Content-Length", String.valueOf(totalSize));
                    if (binaryLength > 0) {
                        altConnection.setHeader("MIME-version", "1.0");
                    }
                    altConnection.setMethod("POST");
                    Logger2.info("Going to post multipart data to server: " + altConnection.getUrl() +
                                    "; length = " + String.valueOf(totalSize));
                    output = altConnection.getOutputStream();
                }

                output.write(this.postData.getBytes());
                // Assigned rather than added to, so the count restarts from the text length on
                // each send2.
                bytesSent = postData.getBytes().length;
                if (listener != null) {
                    listener.onAlarm(this.postData.length());
                }
                if (binaryLength > 0) {
                    Logger2.info("Going to post multipart binary data to server; length = " + binaryLength);
                    writeBinaryData(output);
                }
                // When cancelled, no response is read; the finally block still closes streams and
                // files, and null is returned below.
                if (cancelled == false) {
                    // A mismatch is only logged; the response is still read.
                    if (bytesSent != totalSize) {
                        Logger2.error("Data mismatch! Did not send as much as supposed to. " +
                            bytesSent + " != " + totalSize);
                    } else {
                        Logger2.info("All data has been sent.");
                    }
                    Logger2.info("Checking response from server.");
                    if (connection != null) {
                        this.responseCode = connection.getResponseCode();
                        this.responseMessage = connection.getResponseMessage();
                        this.responseLength = connection.getLength();
                        // A non-200 status becomes an IOException, so the catch block notifies
                        // onResume and the method returns null.
                        if (responseCode != HttpConnection.HTTP_OK) {
                            throw new IOException("HTTP connection to URL: '" + connection.getURL() + "' returned " +
                                "response: " + responseCode + " " + responseMessage);
                        }
                        input = connection.openInputStream();
                    } else {
                        // The status line is read on demand, the first time statusCode is needed
                        // while it is still -1.
                        if (altConnection.statusCode == -1) {
                            altConnection.readStatusLine();
                        }
                        this.responseCode = altConnection.statusCode;
                        if (altConnection.statusCode == -1) {
                            altConnection.readStatusLine();
                        }
                        this.responseMessage = altConnection.statusText;
                        this.responseLength = altConnection.getContentLength();
                        if (responseCode != HttpConnection.HTTP_OK) {
                            // The error body is consumed before throwing, and the IOException then
                            // lands in the catch below like any other failure.
                            altConnection.readBody();
                            throw new IOException("HTTP connection to URL: '" + altConnection.getUrl() + "' returned " +
                                "response: " + responseCode + " " + responseMessage);
                        }
                        if (altConnection.statusCode == -1) {
                            altConnection.readStatusLine();
                        }
                        input = altConnection.inputStream;
                    }
                    Logger2.info("HttpMultipartRequest.send(): Server responded.");
                    Logger2.info("Response Code: " + this.responseCode);
                    // With a known length the body goes into an array of exactly that size;
                    // otherwise readAll collects it in 2048-byte chunks.
                    if (responseLength != -1) {
                        Logger2.info("Response Length: " + this.responseLength);
                        response = readFully(input, (int)responseLength);
                    } else {
                        response = readAll(input);
                    }
                }
            } catch (IOException e) {
                // onResume reports the failure; response is assigned only as the last step of the
                // try block, so null is returned here.
                if (listener != null) {
                    listener.onResume();
                }
                Logger2.error("HttpMultipartRequest.send(): Could not complete send request - " + e.toString());
                return response;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    Logger2.error("HttpMultipartRequest.send(): Could not close stream: " + e.toString());
                }
                try {
                    tempOutput.close();
                } catch (IOException e) {
                    Logger2.error("HttpMultipartRequest.send(): Could not close stream: " + e.toString());
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    Logger2.error("HttpMultipartRequest.send(): Could not close stream: " + e.toString());
                }
                // Prepared files are closed and forgotten after every send2, whatever the outcome,
                // so they must be prepared again before another send.
                closeFiles(null);
            }
            // Checked after cleanup so a cancelled exchange returns null even if some bytes were
            // read.
            if (cancelled) {
                Logger2.info("HttpMultipartRequest::send() Request was cancelled. Returning null bytes");
                return null;
            }
            // onPause reports completion to the listener only after a full, uncancelled exchange.
            if (listener != null) {
                // Reached only when the exchange completed without an IOException and without
                // cancellation.
                listener.onPause();
            }
            Logger2.info("HttpMultipartRequest.send(): Server responded with message: " + new String(response));
        }
        return response;
    }

    /**
     * Fills an array of exactly length bytes with repeated reads, since one read may return fewer.
     * A premature end of stream raises an IOException that send2 treats as a failure, and
     * cancellation at any point returns null.
     */
    private byte[] readFully( InputStream input, int length ) throws IOException {
        byte[] response = new byte[length];
        int totalRead = 0;
        while (totalRead < length) {
            if (cancelled) {
                return null;
            }
            int bytesRead = input.read(response, totalRead, (length - totalRead));
            if (bytesRead == -1) {
                throw new IOException("HttpMultipartRequest.readFully(): end of stream after " +
                    totalRead + " of " + length + " bytes.");
            }
            totalRead += bytesRead;
        }
        if (cancelled) {
            return null;
        }
        return response;
    }

    /**
     * Reads until end of stream in 2048-byte chunks and records the actual count in
     * responseLength, since the server gave none. Cancellation stops the loop, and the collected
     * bytes are then discarded as null.
     */
    private byte[] readAll( InputStream input ) throws IOException {
        final int bufferSize = 2048;
        byte[] readBuffer = new byte[bufferSize];
        ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
        int bytesRead = 0;
        while (true) {
            if (cancelled) {
                break;
            }
            if ((bytesRead = input.read(readBuffer)) == -1) {
                break;
            }
            tempOutput.write(readBuffer, 0, bytesRead);
        }
        tempOutput.flush();
        this.responseLength = tempOutput.size();
        Logger2.info("Resonse Length: " + responseLength);
        byte[] response = tempOutput.toByteArray();
        tempOutput.close();
        if (cancelled) {
            return null;
        }
        return response;
    }

    /**
     * Closes the given file, if any, and every file waiting in fileConnections, then empties it.
     */
    private void closeFiles( FileConnection file ) {
        // The file is passed separately because prepareBinaryData's size check fails before that
        // file is added to the table.
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                Logger2.error("HttpMultipartRequest.closeFiles(): Could not close file: " + e.toString());
            }
        }
        Enumeration files = this.fileConnections.keys();
        while (files.hasMoreElements()) {
            try {
                ((FileConnection)files.nextElement()).close();
            } catch (IOException e) {
                Logger2.error("HttpMultipartRequest.closeFiles(): Could not close file: " + e.toString());
            }
        }
        // Clearing lets the next prepareBinaryData start from an empty list.
        this.fileConnections.clear();
    }

    /**
     * Writes each queued file as a part: the same header prepareBinaryData counted, the file's
     * bytes, then CRLF, and finally the closing boundary. bytesSent and onAlarm track every write.
     * A cancelled upload returns before the closing boundary.
     */
    private void writeBinaryData( OutputStream output ) throws IOException {
        FileConnection file = null;
        InputStream input = null;
        final int bufferSize = 2048; // 2k per read.
        byte[] readBuffer = new byte[bufferSize];
        int bytesRead;
        long len;

        String contentType = null;
        Enumeration enumeration = this.fileConnections.keys();
        while (enumeration.hasMoreElements()) {
            // Reset variables and open file for reading.
            file = (FileConnection)enumeration.nextElement();
            // The stream is opened outside the try, so the finally below closes only a stream that
            // did open.
            input = file.openInputStream();
            try {
                contentType = (String)this.fileConnections.get(file);
                StringBuffer temp = new StringBuffer("");

                // Write content-disposition for file.
                temp.append("--SoMeTeXtWeWiLlNeVeRsEe\r\n");
                temp.append("Content-Disposition: form-data; filename=\"");
                temp.append(file.getName());
                temp.append("\"\r\nContent-Type: ");
                temp.append(contentType);
                temp.append("\r\n\r\n");
                Logger2.info("Writing content-disposition header for file: " + file.getName());
                output.write(temp.toString().getBytes());
                bytesSent += temp.toString().getBytes().length;
                if (listener != null) {
                    listener.onAlarm(temp.length());
                }

                // Write the file to the stream.
                len = file.fileSize();
                while (len > 0) {
                    if (cancelled) {
                        break;
                    }
                    // Each request is capped by both the buffer and the bytes left; a 5000-byte
                    // file asks for 2048, 2048, then 904, subject to what read returns.
                    bytesRead = (int)Math.min(bufferSize, len);
                    bytesRead = input.read(readBuffer, 0, bytesRead);
                    Logger2.info(bytesRead + " bytes read from file.");
                    // A -1 means the file ended before its counted size, which would break
                    // Content-Length, so the send is aborted; a 0-byte read simply loops again.
                    if (bytesRead < 0) {
                        throw new IOException("HttpMultipartRequest.writeBinaryData(): read requested(" +
                        (int)Math.min(bufferSize, len) + ") != actually read(" + bytesRead + ").");
                    } else if (bytesRead > 0) {
                        output.write(readBuffer, 0, bytesRead);
                        len -= bytesRead;
                        bytesSent += bytesRead;
                        if (listener != null) {
                            listener.onAlarm(bytesRead);
                        }
                    }
                }
                if (cancelled) {
                    Logger2.info("Upload cancelled!");
                    return;
                }
                // And also add an end of multipart package.
                Logger2.info("Writing multipart package end.");
                output.write("\r\n".getBytes());
                bytesSent += "\r\n".getBytes().length;
            } finally {
                // Closes the file's stream on every exit, including cancellation; the
                // FileConnection itself is closed later by closeFiles.
                input.close();
            }
        }

        // Finally close the boundry.
        Logger2.info("Writing multipart boundry end.");
        output.write("--SoMeTeXtWeWiLlNeVeRsEe--\r\n".getBytes());
        bytesSent += "--SoMeTeXtWeWiLlNeVeRsEe--\r\n".getBytes().length;
    }
}
