/*
 * Uploads a local video file as a multipart API request and then informs the listener. start
 * rejects content types outside a fixed video list, asks the API for upload limits, checks the
 * file's size and duration against the limits given to the constructor, posts the file, and passes
 * a recognised reply to the response builder. Each stage leaves a numeric code in progress, where
 * 0 means success, and later stages run only while it is 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class VideoUploadTask extends ApiRequest {
    private String filePath = "";
    private String contentType = "";
    private String title = "";
    private String description = "";
    /**
     * Limits in bytes and seconds; 0 disables the matching check.
     */
    private long maxSize = 0L;
    private long maxDuration = 0L;
    /**
     * Handed to the multipart request as its listener.
     */
    private TickListener callback = null;

    public VideoUploadTask(TaskListener target, TickListener async,
            String path, String type, String title, String description,
            long fileSize, long duration) {
        listener = target;
        filePath = path;
        contentType = type;
        this.title = title;
        this.description = description;
        callback = async;
        maxSize = fileSize;
        maxDuration = duration;
    }

    /**
     * Performs the upload operation.
     */
    public final void start() {
        Hashtable params;

        if (!isVideoType()) {
            // 352 marks a content type outside the accepted list, and nothing is sent.
            progress = 352;
        } else {
            ApiResponse videoResponse;
            // retrieve upload limitations
            (params = new Hashtable()).put("method",
                    "facebook.video.getUploadLimits");
            videoResponse = new ApiResponse();
            // The result of the limits call becomes progress; any non-zero code skips the upload.
            progress = callApi(params, videoResponse, 3);
            if (progress == 0) {
                // If the reply has another name or lacks either value, progress stays 0 and the
                // upload goes ahead without the local checks.
                if (videoResponse.getName().equalsIgnoreCase(
                        "video_getUploadLimits_response")) {
                    ApiResponse sizeNode = videoResponse.getChild("size");
                    ApiResponse lengthNode = videoResponse.getChild("length");
                    if (sizeNode != null && sizeNode.getValue().length() > 0) {
                        if (lengthNode != null &&
                            lengthNode.getValue().length() > 0) {
                            // perform checks
                            try {
                                // Both values must parse as longs, otherwise progress becomes
                                // 2000; checkVideo then measures the file against maxSize and
                                // maxDuration.
                                Long.parseLong(sizeNode.getValue());
                                Long.parseLong(lengthNode.getValue());
                                progress = checkVideo(maxSize,
                                        maxDuration);
                            } catch (NumberFormatException nfe) {
                                progress = 2000;
                            }
                        }
                    }
                }
            }
            // actual upload process
            if (progress == 0) {
                // The same table is reused for the upload call after clearing.
                params.clear();
                params.put("method", "facebook.video.upload");
                // Title and description are sent UTF-8 encoded, and only when non-empty.
                if (title.length() > 0) {
                    params.put("title",
                            TextCodec.utf8Encode(title));
                }
                if (description.length() > 0) {
                    params.put("description", TextCodec
                            .utf8Encode(description));
                }

                Hashtable filesMap = new Hashtable();
                // One file, keyed by its path and mapped to its content type.
                filesMap.put(filePath, contentType);
                ApiResponse responseRoot = new ApiResponse();
                progress = postRequest(params, filesMap, responseRoot);
                if (progress == 0) {
                    // Only a reply with this name is passed on to the response builder.
                    if (responseRoot.getName().equalsIgnoreCase(
                            "video_upload_response")) {
                        // build response
                        ResponseBuilder.getInstance().buildResponse(13,
                                responseRoot);
                    }
                }
            }
        }
        // The listener is called on every path, with progress holding the outcome.
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    /**
     * Sends the request with the attached files and parses the XML reply.
     */
    private int postRequest(Hashtable params, Hashtable files, ApiResponse data) {
        // construct the url with its parameters
        String url = null;
        try {
            // A failure to build the URL returns 2003 before any connection is opened.
            url = buildUrl(params, true);
        } catch (RequestException e) {
            return 2003;
        }

        // declare special connection reference for disconnecting
        HttpConnection connection = null;
        cacheTime = -1L;

        ByteArrayInputStream is;
        byte[] content = null;
        try {
            // open connection and send the request
            connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE,
                    true);
            response = new HttpMultipartRequest(connection);
            // Returns 2000 if the body cannot be prepared or the task was cancelled; the finally
            // block still closes the connection.
            if (!response.prepareBinaryData(params, files) || cancelled) {
                return 2000;
            }
            response.listener = callback;
            // send2 returns the whole reply body; any exception leaves content null.
            content = response.send2();
        } catch (IllegalArgumentException e) {
        } catch (ConnectionNotFoundException e) {
        } catch (IOException e) {
        } catch (SecurityException e) {
        } catch (Exception e) {
        } finally {
            // close the connections
            if (connection != null) {
                try {
                    // Closing here is enough because the body is already in memory.
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        // No body gives 2004 if cancelled, otherwise 2002.
        if (content == null) {
            if (cancelled) {
                return 2004;
            } else {
                return 2002;
            }
        }

        is = new ByteArrayInputStream(content);
        ApiResponse parsed;
        try {
            // A parse failure or a null result gives 2001.
            parsed = XmlParser.getInstance().parseLimited(is, 0, null);
            if (parsed == null) {
                return 2001;
            }

            // check for an API error
            ApiResponse child = parsed.getChild("error_code");
            if (child != null) {
                // An error_code element makes its integer value the result; a non-numeric value
                // falls through to 2001.
                return Integer.parseInt(child.getValue());
            }
        } catch (Exception e) {
            return 2001;
        }
        // data is filled only on success.
        data.copyFrom(parsed);
        return 0;
    }

    /**
     * Checks the video file's size and duration against the given limits.
     */
    private int checkVideo(long maxSize, long maxDuration) {
        int code = 0;
        Connection connection = null;
        Player player = null;
        try {
            // Size comes from the file connection, and duration from a realized player on the same
            // path.
            FileConnection fileConnection = (FileConnection)Connector.open(filePath);
            connection = fileConnection;
            long size = fileConnection.fileSize();
            player = Manager.createPlayer(filePath);
            player.realize();
            long duration = player.getDuration();
            if (duration == -1) {
                // An unknown duration gives 1, but an oversized file still replaces it with 350.
                code = 1;
            }
            // Player durations are in microseconds, so the limit in seconds is multiplied by
            // 1,000,000: a 30-second limit rejects anything over 30,000,000. Size is tested first,
            // so 350 wins over 3000.
            if (maxSize > 0L && size > maxSize) {
                code = 350;
            } else if (maxDuration > 0L &&
                    duration > maxDuration * 1000000L) {
                code = 3000;
            }
        } catch (Exception e) {
            // Any failure while opening or probing the file gives 1.
            code = 1;
        } finally {
            // Player and connection are closed in separate try blocks, so a failure closing one
            // still lets the other close.
            try {
                if (player != null) {
                    player.close();
                }
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
        return code;
    }

    /**
     * Checks the file's mime type to verify it's a video file.
     * @return true if it's a known video type or false otherwise
     */
    private boolean isVideoType() {
        boolean valid = true;
        Player player = null;
        try {
            // An empty content type is filled in from a realized player, and the probed type stays
            // in contentType for the upload.
            if (contentType == null || contentType.length() == 0) {
                player = javax.microedition.media.Manager.
                        createPlayer(filePath);
                player.realize();
                contentType = player.getContentType();
            }
            // Case-insensitive match against a fixed list of video MIME types plus one application
            // type.
            if (contentType.equalsIgnoreCase("video/3gpp2") ||
                    contentType.equalsIgnoreCase("video/3gp") ||
                    contentType.equalsIgnoreCase("video/3gpp") ||
                    contentType.equalsIgnoreCase("video/x-ms-asf") ||
                    contentType.equalsIgnoreCase("video/avi") ||
                    contentType.equalsIgnoreCase("video/x-flv") ||
                    contentType.equalsIgnoreCase("video/mpeg") ||
                    contentType.equalsIgnoreCase("video/mp4") ||
                    contentType.equalsIgnoreCase("application/x-winamp") ||
                    contentType.equalsIgnoreCase("video/ogg") ||
                    contentType.equalsIgnoreCase("video/quicktime") ||
                    contentType.equalsIgnoreCase("video/dvd") ||
                    contentType.equalsIgnoreCase("video/x-ms-wmv")) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (Exception e) {
            // Any probing error, including a null probed type, counts as not a video.
            valid = false;
        } finally {
            try {
                if (player != null) {
                    player.close();
                }
            } catch (Exception e) {
            }
        }
        return valid;
    }
}
