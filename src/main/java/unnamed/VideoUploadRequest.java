/*
 * Uploads a local video file as a request run by start. The content type is checked against a
 * fixed list, the server's size and length limits are fetched, and the file's size and playback
 * duration are measured. The file is then sent as a multipart post, with progress reported to
 * progressListener. Each stage writes super.errorCode, and a later stage runs only while it is
 * still 0. A parsed success response is passed to ItemFactory, and the callback is notified
 * through onAttach on success and failure alike.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class VideoUploadRequest extends ApiRequest {
	private String videoUrl = "";
	private String contentType = "";
	private String caption = "";
	private String description = "";
	private PlaybackListener progressListener = null;

	public VideoUploadRequest(CallbackListener callback, PlaybackListener progressListener, String url,
			String contentType, String caption, String description) {
		super.callback = callback;
		videoUrl = url;
		this.contentType = contentType;
		this.caption = caption;
		this.description = description;
		this.progressListener = progressListener;
	}

	public void start() {
		// 352 marks a content type that is unsupported or could not be determined; nothing is sent
		// to the server in that case.
		if (!isSupportedFormat()) {
			super.errorCode = 352;
		} else {
			Hashtable params = new Hashtable();
			params.put("method", "facebook.video.getUploadLimits");
			XmlNode limitsResponse = new XmlNode();
			super.errorCode = callMethod(params, limitsResponse);
			// The local limits check runs only when the call returned 0, the root is the expected
			// response, and both size and length carry text. In every other case errorCode keeps
			// the call's result, so a 0 result still lets the upload proceed without a local
			// check.
			if (super.errorCode == 0 && limitsResponse.getName().equalsIgnoreCase("video_getUploadLimits_response")) {
				XmlNode sizeNode = limitsResponse.getChild("size");
				XmlNode lengthNode = limitsResponse.getChild("length");
				if (sizeNode != null && sizeNode.getText().length() > 0 && lengthNode != null
						&& lengthNode.getText().length() > 0) {
					try {
						long size = Long.parseLong(sizeNode.getText());
						long maxLength = Long.parseLong(lengthNode.getText());
						super.errorCode = checkLimits(size, maxLength);
					} catch (NumberFormatException e) {
						// Non-numeric limits abort with 2000, the same code postUpload uses when
						// multipart preparation fails.
						super.errorCode = 2000;
					}
				}
			}
			if (super.errorCode == 0) {
				params.clear();
				params.put("method", "facebook.video.upload");
				if (caption.length() > 0) {
					params.put("title", TextCodec.toUtf8(caption));
				}
				if (description.length() > 0) {
					params.put("description", TextCodec.toUtf8(description));
				}
				Hashtable fileParams = new Hashtable();
				// The file table maps the file URL to its content type, which isSupportedFormat
				// may have filled in from the player.
				fileParams.put(videoUrl, contentType);
				XmlNode uploadResponse = new XmlNode();
				super.errorCode = postUpload(params, fileParams, uploadResponse);
				if (super.errorCode == 0 && uploadResponse.getName().equalsIgnoreCase("video_upload_response")) {
					ItemFactory.getInstance().createItem2(13, uploadResponse);
				}
			}
		}
		// The callback runs on every path, so listeners must read errorCode to tell the outcomes
		// apart.
		if (super.callback != null) {
			super.callback.onAttach(this);
		}
	}

	private int postUpload(Hashtable params, Hashtable fname, XmlNode result) {
		String postUrl;
		HttpRequest conn = null;
		byte[] response = null;
		try {
			// If the request URL cannot be built, 2003 is returned before any connection is
			// opened.
			postUrl = ApiRequest.prepareRequest(params, true);
			Logger2.info(new StringBuffer().append("Video Upload URL: ").append(postUrl).toString());
		} catch (ApiException e) {
			return 2003;
		}
		super.serverTime = -1L;
		try {
			conn = HttpRequest.open(postUrl, 3);
			super.multipartRequest = new HttpMultipartRequest(conn);
			// Cancellation is checked after the multipart body is prepared; returning 2000 here
			// still runs the finally block, which closes conn.
			if (!super.multipartRequest.prepareBinaryData(params, fname) || super.cancelled) {
				Logger2.error("FbUploadVideoRequest.callMethod(): Could not prepare binary multipart post.");
				return 2000;
			}
			super.multipartRequest.listener = progressListener;
			response = super.multipartRequest.send2();
			Logger2.info("Everything is now sent");
		} catch (IllegalArgumentException e) {
			Logger2.error(new StringBuffer().append(
					"FbUploadVideoRequest.callMethod(): Invalid parameter when opening connection: ").append(
					e.toString()).toString());
		} catch (ConnectionNotFoundException e) {
			Logger2.error(new StringBuffer().append(
					"FbUploadVideoRequest.callMethod(): Target cannot be found or the protocol is not supported: ")
					.append(e.toString()).toString());
		} catch (IOException e) {
			Logger2.error(new StringBuffer().append(
					"FbUploadVideoRequest.callMethod(): Some kind of I/O operation failed: ").append(e.toString())
					.toString());
		} catch (SecurityException e) {
			Logger2.error(new StringBuffer().append(
					"FbUploadVideoRequest.callMethod(): Protocol handler may be prohibited: ")
					.append(e.toString()).toString());
		}

		catch (Exception e) {
			Logger2.error(new StringBuffer().append("FbUploadVideoRequest.callMethod(): ").append(e.toString())
					.toString());
		} finally {
			if (conn != null) {
				try {
					conn.close2();
				} catch (IOException e) {
					Logger2.error(new StringBuffer().append("FbAPI.CallMethod(): Could not close stream: ").append(
							e.toString()).toString());
				}
			}
		}
		String s;
		if (response == null) {
			if (cancelled) {
				Logger2.info("FbUploadVideoRequest: Request was cancelled.");
				return 2004;
			}
			Logger2.info("HTTP error, got no response");
			return 2002;
		}
		ByteArrayInputStream is = new ByteArrayInputStream(response);
		XmlNode root;
		try {
			long time1 = System.currentTimeMillis();
			root = XmlParser.getInstance().parseWithLimit(is, -1, null, 0, null);
			long time2 = System.currentTimeMillis();
			Logger2.info(new StringBuffer().append("XML PARSING DONE (").append(time2 - time1).append(" ms)")
					.toString());
			if (root == null) {
				Logger2.error("FbUploadVideoRequest.CallMethod(): Error when trying to parse XML response from server");
				return 2001;
			}
			// An error_code element anywhere in the tree becomes the return value; non-numeric
			// text throws inside this try and maps to 2001.
			XmlNode errNode = root.findDescendant("error_code");
			if (errNode != null) {
				s = errNode.getText();
				int i = Integer.parseInt(s);
				return i;
			}
		} catch (Exception e) {
			Logger2.error(new StringBuffer().append(
					"FbAPI.CallMethod(): Error when trying to parse XML response from server: ").append(
					e.toString()).toString());
			return 2001;
		}
		// Only a parsed response without error_code reaches this point; it is copied into the
		// caller's node and 0 signals success.
		result.setContent(root);

		return 0;
	}

	private int checkLimits(long limitSize, long maxLength) {
		int result = 0;
		Connection conn = null;
		Player player = null;
		try {
			// App properties can only tighten the server limits. Each limit is the minimum of the
			// server figure and the property, and a missing or unparseable property leaves the
			// server figure; a server length of 1200 with a property of 600 gives 600.
			String maxVideoLengthStr = Main.midlet.getAppProperty("Facebook-Video-Upload-Length-Limit");
			String maxVideoSizeStr = Main.midlet.getAppProperty("Facebook-Video-Upload-Size-Limit");
			long maxVideoLength = maxLength;
			long maxVideoSize = limitSize;
			if (maxVideoLengthStr != null) {
				try {
					maxVideoLength = Math.min(maxLength, Long.parseLong(maxVideoLengthStr));
				} catch (NumberFormatException e) {
					maxVideoLength = maxLength;
				}
			}
			if (maxVideoSizeStr != null) {
				try {
					maxVideoSize = Math.min(limitSize, Long.parseLong(maxVideoSizeStr));
				} catch (NumberFormatException e) {
					maxVideoSize = limitSize;
				}
			}
			FileConnection fileConn = (FileConnection) Connector.open(videoUrl);
			conn = fileConn;
			long videoSize = fileConn.fileSize();
			player = Manager.createPlayer(videoUrl);
			player.realize();
			// getDuration reports microseconds, or -1 when unknown, which is why the length limit
			// is multiplied by 1000000 below; a limit of 600 allows up to 600,000,000.
			long videoLength = player.getDuration();
			// An unknown duration yields 1, but an oversize file still overrides it with 350, and
			// the length test cannot fire because -1 is below any non-negative limit.
			if (videoLength == -1L) {
				Logger2.info(new StringBuffer().append("Failed to retrieve duration of video. MIME: ")
						.append(player.getContentType()).toString());
				result = 1;
			}
			// Size is tested first, so a file that is both too large and too long reports 350.
			if (videoSize > maxVideoSize) {
				Logger2.info("Video file too large.");
				result = 350;
			} else if (videoLength > maxVideoLength * 1000000L) {
				Logger2.info("Video file too long.");
				result = 3000;
			}
		} catch (Exception e) {
			Logger2.error(new StringBuffer().append("Could not determine size of video. ").append(e.toString())
					.toString());
			result = 1;
		} finally {
			// Player and connection are closed in separate try blocks, so a failure closing one
			// still lets the other be closed.
			try {
				if (player != null) {
					player.close();
				}
			} catch (Exception e) {
				Logger2.error(new StringBuffer().append("Could not close video player. ").append(e.toString())
						.toString());
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
				Logger2.error(new StringBuffer().append("Could not close file connection to video. ").append(
						e.toString()).toString());
			}
		}
		return result;
	}

	private boolean isSupportedFormat() {
		boolean result = true;
		Player player = null;
		try {
			// A null or empty type is learned by realizing a player on the file, and the detected
			// type is kept in contentType for the upload.
			if (contentType == null || contentType.length() == 0) {
				player = Manager.createPlayer(videoUrl);
				player.realize();
				contentType = player.getContentType();
			}
			// Matching is case-insensitive against thirteen MIME types, and anything else returns
			// false.
			if (!contentType.equalsIgnoreCase("video/3gpp2") && !contentType.equalsIgnoreCase("video/3gp")
					&& !contentType.equalsIgnoreCase("video/3gpp") && !contentType.equalsIgnoreCase("video/x-ms-asf")
					&& !contentType.equalsIgnoreCase("video/avi") && !contentType.equalsIgnoreCase("video/x-flv")
					&& !contentType.equalsIgnoreCase("video/mpeg") && !contentType.equalsIgnoreCase("video/mp4")
					&& !contentType.equalsIgnoreCase("application/x-winamp")
					&& !contentType.equalsIgnoreCase("video/ogg") && !contentType.equalsIgnoreCase("video/quicktime")
					&& !contentType.equalsIgnoreCase("video/dvd") && !contentType.equalsIgnoreCase("video/x-ms-wmv")) {
				Logger2.info(new StringBuffer().append("Unsupported MIME type for Video Upload: ").append(contentType)
						.toString());
				result = false;
			}
		} catch (Exception e) {
			Logger2.error(new StringBuffer().append("Could not determine MIME type of video. ").append(e.toString())
					.toString());
			result = false;
		} finally {
			try {
				if (player != null) {
					player.close();
				}
			} catch (Exception e) {
				Logger2.error(new StringBuffer().append("Could not close video player. ").append(e.toString())
						.toString());
			}
		}
		return result;
	}
}
