/*
 * Uploads one image file with the photos upload method and reports the result through the task
 * listener. start() builds the request parameters and writes a scaled copy of the image into a
 * hidden temporary file named by timestamp when the image needs it. It then passes either that
 * copy or the original path to sendRequest(), which sends a multipart request over a socket and
 * parses the XML reply. The numeric result goes into the inherited progress field (0 on success),
 * and photos parsed from the reply collect in the photos vector before onComplete is called. The
 * finally block reopens and deletes the temporary file and ignores any errors there.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.EffectControl;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Controllable;

/**
 * Uploads a photo with the photos.upload request, scaling it down first when
 * one of its sides is larger than 604 pixels.
 */
public final class PhotoUploadTask extends ApiRequest {

    /**
     * Path of the source image as a Connector file URL; copyImageScaled() opens it directly, and
     * its extension names the temporary copy.
     */
    private String filePath = "";
    private String mimeType = "";
    /**
     * An empty album id or caption is left out of the request parameters rather than sent blank.
     */
    private String albumId = "";
    private String caption = "";
    private String host = "";
    private String port = "";
    /**
     * Progress callback that is attached to the multipart request just before it is sent.
     */
    private TickListener callback = null;
    /**
     * Photos built from a successful upload response; stays empty when progress is not 0 or the
     * response has another name.
     */
    private Vector photos = new Vector();

    /** Creates a new PhotoUploadTask for the specified filesystem path. */
     public PhotoUploadTask(TaskListener listener, TickListener callback,
                            String filePath, String mimeType,
                            String albumId, String caption,
                            String host, String port) {
        this.listener = listener;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.albumId = albumId;
        this.caption = caption;
        this.callback = callback;
        this.host = host;
        this.port = port;
    }

    /**
     * Does the upload with blocking I/O on the calling thread, then calls
     * listener.onComplete(this) after the temporary-file cleanup, whether progress holds 0 or an
     * error value.
     */
    public final void start() {
        // build request parameters
        Hashtable params = new Hashtable();
        params.put("method", "facebook.photos.upload");
        if (albumId.length() > 0) {
            params.put("aid", albumId);
        }
        if (caption.length() > 0) {
            // The caption goes through TextCodec.utf8Encode before it is stored; the album id is
            // sent as given.
            params.put("caption", TextCodec.utf8Encode(caption));
        }

        // perform scaling if necessary and prepare temporary filesystem paths
        FileConnection tempFile = null;
        String tempFileURL = null;
        // Takes everything from the last '.' onward, so "photo.jpg" gives ".jpg". A path with no
        // '.' makes substring(-1) throw here, before the try block, so start() exits with that
        // exception and onComplete is not reached.
        String fileExtension =
                filePath.substring(filePath.lastIndexOf('.'));
        tempFileURL = "file:///c:/other/"
                + System.currentTimeMillis() + fileExtension;
        try {
            tempFile = (FileConnection) Connector.open(tempFileURL);
            if (tempFile.exists()) {
                tempFile.truncate(0);
            } else {
                tempFile.create();
            }
            tempFile.setHidden(true);

            // upload filename
            String uploadFilePath = tempFileURL;

            // copy the image, performing necessary scaling; the original file
            // is uploaded when no scaled copy was written
            if (!copyImageScaled(tempFile)) {
                // copyImageScaled() returns false when neither side exceeds 604 pixels, which
                // leaves the temporary file empty, so the original path is uploaded instead.
                uploadFilePath = filePath;
            }

            // files to upload, mapped to their MIME type
            Hashtable uploadFiles = new Hashtable();
            // There is a single entry, the chosen path mapped to the caller's MIME type, because
            // the scaled copy is encoded in that same type.
            uploadFiles.put(uploadFilePath, mimeType);

            ApiResponse response = new ApiResponse();
            // sendRequest() returns 0 on success, the reply's error_code value, or one of its own
            // values from 2000 to 2004; that number becomes progress.
            progress = sendRequest(params, uploadFiles, response);
            if (progress == 0) {
                // Each child of a photos_upload_response element is built into a Photo, and
                // children that build to null are skipped. Any other response name leaves photos
                // empty while progress stays 0.
                if (response.getName().equalsIgnoreCase("photos_upload_response")) {
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse photoResponse = response.getChildAt(i);
                        Photo photo = (Photo) ResponseBuilder.getInstance().buildResponse(3, photoResponse);
                        if (photo != null) {
                            photos.addElement(photo);
                        }
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            // Any exception from temporary-file setup, scaling or response handling sets progress
            // to 2000. This includes the IOException that copyImageScaled() throws when scaling
            // fails.
            progress = 2000;
        } catch (ConnectionNotFoundException ex) {
            progress = 2000;
        } catch (IOException ex) {
            progress = 2000;
        } catch (SecurityException ex) {
            progress = 2000;
        } catch (Exception ex) {
            progress = 2000;
        } finally {
            // done uploading or gave up, clean up
            try {
                // copyImageScaled() closes tempFile itself, so this close matters only when a
                // failure happens before that method runs; errors here are ignored.
                if (tempFile != null) {
                    tempFile.close();
                }
            } catch (Exception e) {
            }
            try {
                // Reopens the temporary path so the file can be deleted, because the handle above
                // is closed by now. Open, delete and close failures are all swallowed.
                tempFile = (FileConnection) Connector.open(tempFileURL);
            } catch (IllegalArgumentException e) {
            } catch (ConnectionNotFoundException e) {
            } catch (IOException e) {
            } catch (SecurityException e) {
            } catch (Exception e) {
            }
            try {
                if (tempFile != null) {
                    tempFile.delete();
                }
            } catch (Exception e) {
            }
            try {
                if (tempFile != null) {
                    tempFile.close();
                }
            } catch (Exception e) {
            }
        }

        // report results to the listener
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    /**
     * Sends the parameters and files as one multipart request and returns a status. It returns
     * 2003 when the URL cannot be built, 2000 when the body cannot be prepared or the task is
     * cancelled at that point, and 2004 or 2002 when no reply bytes arrive (cancelled or not). It
     * returns 2001 when the reply does not parse, the error_code value when the reply has one, and
     * 0 after copying the reply into data.
     */
    private int sendRequest(Hashtable params, Hashtable files, ApiResponse data) {
        // compose the server URL
        String page_url = "";
        try {
            page_url = ApiRequest.buildUrl(params);
        } catch (RequestException ex) {
            return 2003;
        }

        // send the full request composed of all the parameters
        SocketHttpConnection connection = null;
        cacheTime = -1;
        byte[] bytes = null;

        try {
            SocketHttpConnection conn = new SocketHttpConnection(page_url, host, port);
            // The third Connector.open argument turns on timeouts. The socket is attached to the
            // connection object before the multipart request is built from it.
            conn.socket = (SocketConnection) Connector.open("socket://" + conn.host + ":" + conn.port,
                    Connector.READ_WRITE, true);
            connection = conn;
            response = new HttpMultipartRequest(connection);
            // Cancellation is checked here once, after the body is prepared; a cancel at this
            // point returns 2000 rather than 2004.
            if (!response.prepareBinaryData(params, files) || cancelled) {
                return 2000;
            }
            response.listener = callback;
            // Exceptions from opening or sending are swallowed, which leaves bytes null, so the
            // cancelled flag decides the result below.
            bytes = response.send2();
        } catch (IllegalArgumentException ex) {
        } catch (ConnectionNotFoundException ex) {
        } catch (IOException ex) {
        } catch (SecurityException ex) {
        } catch (Exception ex) {
        } finally {
            if (connection != null) {
                try {
                    // The connection is closed on every exit from the try block, including the
                    // early return of 2000.
                    connection.close3();
                } catch (IOException e) {
                }
            }
        }

        // check if the request failed or was cancelled
        if (bytes == null) {
            if (cancelled) {
                return 2004;
            }
            return 2002;
        }

        ApiResponse parsed;
        try {
            // A null result from parseLimited counts as a parse failure, the same as an exception.
            parsed = XmlParser.getInstance().parseLimited(new ByteArrayInputStream(bytes), 0, null);
            if (parsed == null) {
                return 2001;
            }

            // check for an API error
            ApiResponse child = parsed.getChild("error_code");
            if (child != null) {
                // A non-numeric error_code value throws NumberFormatException, which is caught
                // below and gives 2001.
                return Integer.parseInt(child.getValue());
            }
        } catch (Exception e) {
            return 2001;
        }
        // data is filled only on success, so callers read it only after checking for 0.
        data.copyFrom(parsed);
        return 0;
    }

    /**
     * Copies the image at the upload path to the given file, scaling it down
     * when one of its sides is larger than 604 pixels.
     * This method will close the streams and connections, including the given
     * file, before completing.
     *
     * @param file to write the scaled image to
     * @return true if a scaled copy was written
     */
    private boolean copyImageScaled(FileConnection file) throws IOException {
        Connection connIn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            connIn = (FileConnection) Connector.open(this.filePath);
            is = ((FileConnection) connIn).openInputStream();
            os = file.openOutputStream();
            // The processor for the upload's MIME type reads the whole input, with the length
            // taken from available(), and writes to the temporary file's output stream.
            MediaProcessor processor = GlobalManager.createMediaProcessor(mimeType);
            processor.setInput(is, is.available());
            processor.setOutput(os);
            // One control object serves two roles: as the transform control it reports and sets
            // sizes, and cast to EffectControl it is enabled below. The format control sets the
            // output type and quality.
            ImageTransformControl tc = (ImageTransformControl) ((Controllable) processor).
                    getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
            EffectControl effectCtl = (EffectControl) tc;

            ImageFormatControl fc = (ImageFormatControl) (Object) ((Controllable) processor).
                    getControl("javax.microedition.amms.control.ImageFormatControl");

            effectCtl.setEnabled(true);

            // Start of processing
            int sourceWidth = tc.getSourceWidth();
            int sourceHeight = tc.getSourceHeight();
            int targetWidth = sourceWidth;
            int targetHeight = sourceHeight;
            float scalingFactor = 1;
            boolean processed = false;

            // Scaling happens only when a side exceeds 604. The longer side becomes 604 and the
            // other keeps the ratio, truncated. For 1200x800 the ratio is 0.6667 and the height is
            // (int)(604*0.6667) = 402, and 800x1200 gives 402x604. A square 900x900 takes the else
            // branch and becomes 604x604.
            if (sourceWidth > 604 || sourceHeight > 604) {
                // keep the aspect ratio, longer side becomes 604
                if (sourceWidth > sourceHeight) {
                    targetWidth = 604;
                    scalingFactor = 604.0f;
                    float ratio = (float) sourceHeight / sourceWidth;
                    targetHeight = (int) (scalingFactor * ratio);
                } else {
                    targetHeight = 604;
                    scalingFactor = 604.0f;
                    float ratio = (float) sourceWidth / sourceHeight;
                    targetWidth = (int) (scalingFactor * ratio);
                }

                // The whole source image is the source rectangle, and the output is encoded in the
                // same MIME type at quality 80.
                tc.setSourceRect(0, 0, sourceWidth, sourceHeight);
                tc.setTargetSize(targetWidth, targetHeight, 0);

                fc.setFormat(mimeType);
                fc.setParameter("quality", 80);

                // complete() blocks until the processor has finished writing the scaled image to
                // os.
                processor.complete();

                processed = true;
            }

            // Images that already fit fall through to return false, and nothing is written to the
            // file.
            if (processed) {
                return true;
            }
        } catch (IllegalArgumentException ex) {
            // Every failure is rethrown as a plain IOException, which start() turns into progress
            // 2000.
            throw new IOException("Could not scale upload image.");
        } catch (ConnectionNotFoundException ex) {
            throw new IOException("Could not scale upload image.");
        } catch (SecurityException ex) {
            throw new IOException("Could not scale upload image.");
        } catch (Exception ex) {
            throw new IOException("Could not scale upload image.");
        } finally {
            // All four resources are closed on every exit, including the caller's file, so the
            // caller must reopen that file to do anything more with it.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                if (connIn != null) {
                    connIn.close();
                }
            } catch (IOException e) {
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }

        return false;
    }
}
