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
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class UploadPhotoRequest extends ApiRequest {
	
	private String filePath = "";
	private String mimeType = "";
	private String albumId = "";
	private String caption = "";
	private PlaybackListener listener = null;
	
	private Vector results = new Vector();

	public UploadPhotoRequest(CallbackListener callback, PlaybackListener listener, String filePath, String mimeType, String albumId, String caption) {
		
		this.callback = callback;		
		this.filePath = filePath;
		this.mimeType = mimeType;
		this.albumId = albumId;
		this.caption = caption;
		this.listener = listener;
	}	
	
	
	public final void start() {	
		
		// Prepare HTTP POST arguments
		Hashtable args = new Hashtable();
		args.put("method", "facebook.photos.upload");
		if (albumId.length() > 0)
			args.put("aid", this.albumId);		
		if (caption.length() > 0)			
			args.put("caption", TextCodec.toUtf8(this.caption));
		
		// Scale the image if it is too large
		// and create a temporary file.
		FileConnection tempFileConnection = null;
		// The extension keeps its dot, so "a/photo.jpg" gives ".jpg". filePath must contain a '.',
		// because substring(-1) throws here, before the try block.
		String extension = filePath.substring(filePath.lastIndexOf('.'));
		String tempFilePath = "file:///c:/other/" + Long.toString(System.currentTimeMillis()) + extension;
		
		try { 
			// Open connection to tempFilePath
			tempFileConnection = (FileConnection)Connector.open(tempFilePath);
			// An existing file is cut to zero length so no old bytes trail the new image.
			if (tempFileConnection.exists()) {				
				// File already exists, wipe it
				tempFileConnection.truncate(0);
			} else {
				tempFileConnection.create();
			}
			tempFileConnection.setHidden(true);			
			
			// Upload the scaled temporary file, or the original if no scaling was needed
			String uploadFilePath = tempFilePath;
			// When no side is over 604 pixels, the original file is uploaded. The empty temporary
			// file is still deleted in the finally block.
			if (!scaleImage(tempFileConnection)) {		
				Logger2.info("No need to scale image.");
				uploadFilePath = filePath;
			}
			Hashtable files = new Hashtable();
			// The map is keyed by file path and holds the MIME type. The same mimeType also sets
			// the processor input and output format in scaleImage.
			files.put(uploadFilePath, mimeType);
			XmlNode xml = new XmlNode();												
			errorCode = callMethod(args, files, xml);		
			if (errorCode == 0 && xml.getName().equalsIgnoreCase("photos_upload_response")) {
				for (int i = 0; i < xml.getChildCount(); ++i) {
					XmlNode nextXmlNode = xml.getChild(i);
					PhotoItem item = (PhotoItem)ItemDataFactory.getInstance().createItem2(3, nextXmlNode);
					if (item != null) {
						results.addElement(item);
					}	
				}
			}
		 } catch (IllegalArgumentException e) {
			 Logger2.error("Could not scale image for upload. " + e.toString());
			 // Code 2000 covers every scaling or temporary-file failure. callMethod also returns
			 // 2000 when the multipart body cannot be prepared.
			 errorCode = 2000;
		 } catch (ConnectionNotFoundException ex) {
			 Logger2.error("Could not scale image for upload. " + ex.toString());
			 errorCode = 2000;
		} catch (IOException e) {
			Logger2.error("Could not scale image for upload. " + e.toString());
			errorCode = 2000;
		} catch (SecurityException e) {
			Logger2.error("Could not scale image for upload. " + e.toString());
			errorCode = 2000;
		} catch (Exception e) {
			Logger2.error("Could not scale image for upload. " + e.toString());
			errorCode = 2000;
		} finally {
			// scaleImage closes outputFile in its finally block on every path, including when no
			// scaling was needed. The file must be reopened here before it can be deleted.
			try { 
				// Reopen the temporary file, scaleImage closes the connection
				tempFileConnection = (FileConnection)Connector.open(tempFilePath);							
			 } catch (IllegalArgumentException e) {
				 Logger2.error("Could open scaled file. " + e.toString());
			 } catch (ConnectionNotFoundException ex) {
				 Logger2.error("Could open scaled file. " + ex.toString());
			} catch (IOException ex) {
				Logger2.error("Could open scaled file. " + ex.toString());
			} catch (SecurityException e) {
				Logger2.error("Could open scaled file. " + e.toString());
			} catch (Exception e) {
				Logger2.error("Could open scaled file. " + e.toString());
			}
			
			// Delete temporary file
			try { 
				// If the reopen fails, this still refers to the connection opened earlier. That
				// connection is already closed, so delete fails into the catch below.
				if (tempFileConnection != null) {
					Logger2.info("Deleting temporary file.");
					tempFileConnection.delete();
				}
			} catch (Exception e) {
				Logger2.error("Could not delete scaled image file. " + e.toString());
			}	
			
			// Close the connection to the temporary file
			try {
				if (tempFileConnection != null)
					tempFileConnection.close();
			} catch (Exception e) {
				Logger2.error("Could not close scaled image file connection. " + e.toString());
			}
		}
		
		// Notify the callback that this request has finished
	    if (callback != null) {
	    	// Called on every path that gets here, success or failure. errorCode tells the
	    	// callback which it was.
	    	callback.onAttach(this);
	    }
	}
	

	/**
	 * Returns 0 on success with result filled, 2003 if the URL cannot be built, and 2000 if the
	 * body cannot be prepared or the request is already cancelled. It returns 2004 when cancelled
	 * with no response and 2002 for any other missing response. Exceptions in the send leave
	 * httpResponse null and end in 2002 or 2004. An answer that does not parse gives 2001, and
	 * the server's error_code is returned as it is.
	 */
	private int callMethod (Hashtable args, Hashtable files, XmlNode result) {	
		 
        String url = "";
        try {
            url = ApiRequest.prepareRequest(args);
        } catch (ApiException ex) {
            return 2003;
        }
       
        HttpRequest conn = null;
        // Reset before each call so a value from an earlier request is not reused.
        serverTime = -1;        
        byte[] httpResponse = null;
        
        try {           
        	conn = HttpRequest.open(url, 3);   
        	httpRequest = new HttpMultipartRequest(conn);   
        	if (httpRequest.prepareBinaryData(args, files) && !cancelled) {   
        		// The listener is attached only after preparation succeeds, so it sees only the
        		// send.
        		httpRequest.listener = this.listener;
        		httpResponse = httpRequest.send2();
        		Logger2.info("Everything is now sent");
        	} else {
        		Logger2.error("FbUploadPhotoRequest.callMethod(): Could not prepare binary multipart post.");
        		return 2000;
        	}
        } catch (IllegalArgumentException e) {
        	Logger2.error("FbUploadPhotoRequest.callMethod(): Invalid parameter when opening connection: " + e.toString());
        } catch (ConnectionNotFoundException e) {
        	Logger2.error("FbUploadPhotoRequest.callMethod(): Target cannot be found or the protocol is not supported: " + e.toString());
        } catch (IOException e) {
        	Logger2.error("FbUploadPhotoRequest.callMethod(): Some kind of I/O operation failed: " + e.toString());
        } catch (SecurityException e) {
        	Logger2.error("FbUploadPhotoRequest.callMethod(): Protocol handler may be prohibited: " + e.toString());
        } catch (Exception e) {
        	Logger2.error("FbUploadPhotoRequest.callMethod(): " + e.toString());
        } finally {
        	 if (conn != null) {
        		 try {
        			 conn.close2();
        		 } catch (IOException e) {
        			 Logger2.error("FbAPI.CallMethod(): Could not close stream: " + e.toString());
        		 }	 
        	 }
        }       
        
        // No response received, we have an error
        if (httpResponse == null) {
        	if (cancelled) {
        		Logger2.info("FbUploadPhotoRequest: Request was cancelled.");
        		return 2004;
        	} else {
        		// HTTP error
                Logger2.info("HTTP error, got no response");
                return 2002;     
        	}
        }
        
        // An error_code anywhere in the answer becomes the result, as in the video upload.
        XmlNode root;
        try {
        	root = XmlParser.getInstance().parseWithLimit(new ByteArrayInputStream(httpResponse), -1, null, 0, null);
        	if (root == null) {
        		return 2001;
        	}
        	XmlNode errNode = root.findDescendant("error_code");
        	if (errNode != null) {
        		return Integer.parseInt(errNode.getText());
        	}
        } catch (Exception e) {
        	return 2001;
        }
        result.copyFrom(root);
        // All ok at this point.
        Logger2.info("Upload COMPLETE!!!");      
        return 0;
	}
	
	/**
	 * Scales the image at filePath so that neither side is larger than 604 pixels. 
	 * @param outputFile	The file to store the new image in.
	 * @return true if the image was scaled, false if no scaling was needed.
	 * @throws IOException if the image could not be scaled.
	 */
	private boolean scaleImage(FileConnection outputFile) throws IOException {
		final int SCALED_SIZE = 604;
		FileConnection inputFile = null;		
		InputStream inputFileStream = null;
		OutputStream outputFileStream = null;
		
		try {
			// Open connection to the original file
			 inputFile = (FileConnection)Connector.open(filePath);
			 inputFileStream = inputFile.openInputStream();
			 outputFileStream = outputFile.openOutputStream();
						
			// Open MediaProcessor
			MediaProcessor mp = GlobalManager.createMediaProcessor(mimeType);
			// available() of the newly opened stream is passed as the input length.
			mp.setInput(inputFileStream, inputFileStream.available());
			mp.setOutput(outputFileStream);

			// Get the transform and format controls of the processor
			ImageTransformControl tfControl = (ImageTransformControl)mp.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
			ImageFormatControl formatControl = (ImageFormatControl)mp.getControl("javax.microedition.amms.control.ImageFormatControl");
			((EffectControl)tfControl).setEnabled(true);
			
			int originalWidth = tfControl.getSourceWidth();
			int originalHeight = tfControl.getSourceHeight();	
			
			// If original width is larger than SCALED_SIZE pixels or 
			// height is larger SCALED_SIZE pixels, initiate scaling
			if (originalWidth > SCALED_SIZE || originalHeight > SCALED_SIZE) {
				int newWidth = SCALED_SIZE;
				int newHeight = SCALED_SIZE;		   
				// A square image takes the else branch, e.g. 800x800 becomes 604x604. A landscape
				// 1600x1200 has ratio 0.75 and becomes 604x453. A portrait 1200x1600 becomes
				// 453x604. The cast truncates, e.g. 1000x333 gives 201.13, which becomes 201.
				if (originalWidth > originalHeight) {
					// Width becomes SCALED_SIZE, height is scaled
					// in order to maintain proportions.
					float ratio = (float)originalHeight / (float)originalWidth;
					newHeight = (int)(SCALED_SIZE * ratio);
				} else {
					// Height becomes SCALED_SIZE, width is scaled
		            float ratio = (float)originalWidth / (float)originalHeight;
		            newWidth = (int)(SCALED_SIZE * ratio); 
				}
				Logger2.info("Scaling image from size(" + originalWidth + ", " + originalHeight + ") to size(" + newWidth + ", " + newHeight + ")");
				
				// Set source area and target size, no rotation
				tfControl.setSourceRect(0, 0, originalWidth, originalHeight);
				tfControl.setTargetSize(newWidth, newHeight, 0);
				
				// Set format and quality
				formatControl.setFormat(mimeType);					    
				formatControl.setParameter("quality", 80);								    
				
				// Scale the image
				mp.complete();
			} else {
				// Scaling is not needed
				return false;
			}
			
			Logger2.info("Image was successfully scaled.");
		} catch (IllegalArgumentException e) {
			Logger2.error("Could not scale original image to new size. " + e.toString());
			// Every failure is turned into an IOException so that start reports it as 2000.
			throw new IOException("Could not scale upload image.");
		} catch (ConnectionNotFoundException ex) {
			Logger2.error("Could not scale original image to new size. " + ex.toString());
			throw new IOException("Could not scale upload image.");
		} catch (SecurityException e) {
			Logger2.error("Could not scale original image to new size. " + e.toString());
			throw new IOException("Could not scale upload image.");
		} catch (Exception e) {
			Logger2.error("Could not scale original image to new size. " + e.toString());
			throw new IOException("Could not scale upload image.");
		} finally {
			// Close input stream
			try { 
				if (inputFileStream != null)
					inputFileStream.close();
			} catch (IOException e) {
				Logger2.error("Could not close input stream for original image. " + e.toString());
			}
		
			// Close temporary output stream
			try {
				if (outputFileStream != null)
					outputFileStream.close();
			} catch (IOException e) {
				Logger2.error("Could not close output stream for scaled image. " + e.toString());
			}

			// Close the connection to source file
			try {
				if (inputFile != null)
					inputFile.close();
			} catch (IOException e) {
				Logger2.error("Could not close file connection to original image. " + e.toString());
			}
			
			// Close the connection to output file
			try {
				// This closes the caller's connection too, which is why start reopens the
				// temporary file.
				if (outputFile != null)
					outputFile.close();
			} catch (IOException e) {
				Logger2.error("Could not close file connection to scaled image. " + e.toString());
			}
		}
		
		return true;		
	}

}
