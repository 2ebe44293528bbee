/*
 * Gathers a user's photo albums in three remote calls made one after another in start. The first
 * query finds photos the user is tagged in and, when it returns rows, builds one album from the
 * whole response and puts it first. The second lists albums the user owns, most recently modified
 * first. The third fetches the cover photos named by the collected cover pids and attaches each
 * one to its album as extraInfo. errorCode holds the last call's result, and the callback's
 * onAttach receives this request at the end, with albums public for it to read.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PhotoAlbumsRequest extends ApiRequest
{
    public Vector albums = new Vector();
    private String userId = null;

    public PhotoAlbumsRequest(CallbackListener owner, String userId)
    {
    	callback = owner;
        this.userId = userId;
    }

    public void start()
    {
        int i;
        String query;
        Hashtable args = new Hashtable();
        XmlNode response = new XmlNode();
        Vector albumPhotoIds = new Vector();

        PhotoAlbumItem photoAlbum;

        query = "SELECT pid,created FROM photo WHERE pid IN " +
            "(SELECT pid FROM photo_tag WHERE subject=" + userId +
            ") ORDER BY created DESC";
        args.put("method", "facebook.fql.query");
        args.put("query", query);
        // args and response are shared by all three calls; args is cleared before each later one.
        errorCode = callMethod(args, response);

        // A failed call, a different response tag or no rows means no tagged-photos album, but
        // owned albums are still fetched.
        if (errorCode != 0 ||
            !response.getName().equalsIgnoreCase("fql_query_response") ||
            response.getChildCount() <= 0)
        {
            photoAlbum = null;
        }
        else
        {
            // Album of the photos the user is tagged in.
            photoAlbum = (PhotoAlbumItem)ItemDataFactory.getInstance().createItem2(
                5, response);
            if (photoAlbum != null)
            {
                photoAlbum.setSubjectUid(userId);
                // Empty cover pids are left out of the final call.
                if (photoAlbum.getCoverPid().length() > 0)
                {
                    albumPhotoIds.addElement(photoAlbum.getCoverPid());
                }

                albums.addElement(photoAlbum);
                Logger2.info("Adding Meta Album: " + userId);
            }
        }

        query = "SELECT aid,cover_pid,name,modified,size FROM album WHERE owner=" +
            userId + " ORDER BY modified DESC";
        args.clear();
        args.put("method", "facebook.fql.query");
        args.put("query", query);
        errorCode = callMethod(args, response);

        if (errorCode == 0 && response.getName().equalsIgnoreCase("fql_query_response"))
        {
            for (i = 0; i < response.getChildCount(); i++)
            {
                XmlNode albumNode;

                albumNode = response.getChildAt(i);
                // Children that are missing or are not album elements are skipped.
                if (albumNode == null ||
                    !albumNode.getName().equalsIgnoreCase("album"))
                {
                    continue;
                }

                photoAlbum = (PhotoAlbumItem)ItemDataFactory.getInstance().createItem2(
                    6, albumNode);
                if (photoAlbum != null)
                {
                    if (photoAlbum.getCoverPid().length() > 0)
                    {
                        albumPhotoIds.addElement(photoAlbum.getCoverPid());
                    }

                    albums.addElement(photoAlbum);
                    Logger2.info("Adding Normal Album: " + photoAlbum.getAlbumId());
                }
            }
        }

        if (albumPhotoIds.size() > 0)
        {
            Hashtable photoMap = new Hashtable();
            i = 0;
            StringBuffer str = new StringBuffer();
            Enumeration tmpE = albumPhotoIds.elements();
            // Joins the pids with commas and none after the last: 11, 22, 33 give 11,22,33.
            while (tmpE.hasMoreElements())
            {
                str.append((String)tmpE.nextElement());
                if (i < albumPhotoIds.size() - 1)
                    str.append(",");
                ++i;
            }
            args.clear();
            args.put("method", "facebook.photos.get");
            args.put("pids", str.toString());
            errorCode = callMethod(args, response);
            // If the cover call fails, the albums are still reported, just without extraInfo.
            if (errorCode != 0 ||
                !response.getName().equalsIgnoreCase("photos_get_response"))
            {
                Logger2.info("FbGetPhotoAlbumsRequest::runRequest(): " +
                    "Could not get cover photos. \r\n");
            }
            else
            {
                for (i = 0; i < response.getChildCount(); i++)
                {
                    XmlNode photoNode = response.getChildAt(i);
                    if (photoNode == null ||
                        !photoNode.getName().equalsIgnoreCase("photo"))
                    {
                        Logger2.info("FbGetPhotoAlbumsRequest::runRequest(): " +
                            "NULL photo or tagName was not \"photo\". Skipping\r\n");
                    }
                    else
                    {
                        PhotoItem photo = (PhotoItem)ItemDataFactory.getInstance().createItem2(
                            3, photoNode);
                        if (photo != null)
                        {
                            // Keyed by pid so each album can find its cover below; a pid seen
                            // twice keeps the later photo.
                            photoMap.put(photo.getPid(), photo);
                        }
                    }
                }

                tmpE = albums.elements();
                while (tmpE.hasMoreElements())
                {
                    photoAlbum = (PhotoAlbumItem)tmpE.nextElement();
                    // An album whose cover is not in the map keeps its extraInfo unchanged and
                    // only logs.
                    PhotoItem photo = (PhotoItem)photoMap.get(photoAlbum.getCoverPid());
                    if (photo != null)
                        photoAlbum.extraInfo = photo;
                    else
                        Logger2.info("FbGetPhotoAlbumsRequest::runRequest(): " +
                            "Could not find cover photo in map. Very strange!\r\n");
                }
            }
        }

        // Reached whatever the calls returned, so the listener is told of failures too.
        if (callback != null)
    		callback.onAttach(this);
    }
}
