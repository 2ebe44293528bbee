package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches the photos of an album, or the photos of a user.
 */
public final class GetPhotoAlbumRequest extends ApiRequest {
    /**
     * The fetched photos.
     */
    public Vector photos = new Vector();

    /**
     * The album to fetch the photos of.
     */
    private PhotoAlbumItem albumParams = null;

    /**
     * The limit of photos to get.
     */
    private int photoLimit = -1;

    /**
     * Fetches all photos of the album
     * @param callback To set/notify
     * @param albumParams Item to get the photos of.
     */
    public GetPhotoAlbumRequest(CallbackListener callback, PhotoAlbumItem albumParams) {
    	// A limit of -1 selects every photo.
    	this(callback, albumParams, -1);
    }

    /**
     * The specific limit of photos to fetch.
     * @param callback To set/notify
     * @param albumParams Item to get the album information from.
     * @param photoLimit The limit of photos to fetch
     */
    public GetPhotoAlbumRequest(CallbackListener callback, PhotoAlbumItem albumParams, int photoLimit) {
		super.callback = callback;
		this.albumParams = albumParams;
		this.photoLimit = photoLimit;
    }

    /**
     * Album type 0 needs an album id and type 1 a subject uid. A missing one ends with error 100,
     * but only when a callback is set. Any other type ends with 120.
     */
    public final void start() {
		// Prepare the arguments
		Hashtable h = new Hashtable();
		// Check entry
		if (((albumParams.getAlbumId().length() == 0 && 
				albumParams.albumType == 0) ||
			(albumParams.getSubjectUid().length() == 0 && 
			albumParams.albumType == 1)) && callback != null) {
			errorCode = 100;
			callback.onAttach(this);
			return;
		}

		// 1.1 Add the query
		h.put("method", "facebook.photos.get");
		// 1.2 Add parameters
		if (albumParams.albumType == 1) {
			h.put("subj_id", albumParams.getSubjectUid());
		}
		else if (albumParams.albumType == 0) {
			h.put("aid", albumParams.getAlbumId());
		}
		else {
			// Unknown subj
			errorCode = 120;
			if (callback != null) {
				callback.onAttach(this);
			}
			return;
		}

		// 2. Perform the call
		XmlNode response = new XmlNode();
		// photoLimit is passed to the call and enforced again while parsing.
		errorCode = super.executeCall(h, response,
			photoLimit, "photo", this, 100, true);

		// 3. Parse the data
		if (errorCode == 0) {
			// Check so that it's actually something that we understand
			if (response.getName().equalsIgnoreCase("photos_get_response")) {
				// Only photos the factory actually creates count toward the limit. Other children
				// are skipped with a log line. A response with another root name leaves the list
				// empty with errorCode 0.
				int photos_c = 0;
				for (int i = 0; i < response.getChildCount() && 
					(photoLimit < 0 || photos_c < photoLimit); ++i) {
					XmlNode child = response.getChildAt(i);
					if (child != null && child.getName().
						equalsIgnoreCase("photo")) {
						// Add the photo to the list
						PhotoItem photoitem = (PhotoItem) ItemDataFactory.getInstance().createItem(
							3, child);
						if (photoitem != null) {
							photos.addElement(photoitem);
							++photos_c;
						}
					}
					else {
						Logger2.info("FbGetPhotoAlbumRequest::runRequest" +
							"(): NULL photo or tagName was not \"photo\". " +
							"Skipping\r\n");
					}
				}
			}
		}

		// Reached on success and on call errors alike, so the callback has to check errorCode.
		if (callback != null) {
			callback.onAttach(this);
		}
    }
}
