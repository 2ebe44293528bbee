/*
 * Request that loads photo records either for an explicit album id or for an Album object. For an
 * Album, type 0 selects photos by its album id and type 1 selects photos tagged with its subject
 * id. start builds one query string with LIMIT and OFFSET and sends it through callApi. It turns
 * each returned photo child into a Photo appended to photos, then notifies the listener. progress
 * holds callApi's result, and only a result of 0 leads to parsing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PhotoFetchTask extends ApiRequest
{
    public  Vector photos = new Vector();
    public  int    offset = -1;
    private Album  user   = null;
    private String albumId;
    private int    limit  = -1;

    public PhotoFetchTask(TaskListener listener, Album user, int offset, int limit)
    {
        this.listener = listener;
        this.user     = user;
        this.offset   = offset;
        this.limit    = limit;
    }

    public PhotoFetchTask(TaskListener listener, String id, int offset, int limit)
    {
        this.listener = listener;
        this.albumId  = id;
        this.offset   = offset;
        this.limit    = limit;
    }

    public final void start()
    {
        Hashtable   params = new Hashtable();
        ApiResponse response;

        // With no album id and an Album whose id for its type is empty, the task finishes at once
        // with progress 100 and sends no query. This shortcut is taken only when a listener is
        // set.
        if (albumId == null
            && ((user.getAlbumId().length()   == 0 && user.type == 0)
                ||
                (user.getSubjectId().length() == 0 && user.type == 1))
            && listener != null)
        {
            progress = 100;
            listener.onComplete(this);
            return;
        }

        params.put("method", "facebook.fql.query");
        StringBuffer querySb = new StringBuffer();
        querySb.append("");

        if (albumId == null && user.type == 1)
        {
            querySb.append("SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=").append(user.getSubjectId()).append(")");
        }
        else if (albumId != null || user.type == 0)
        {
            querySb.append("SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE aid='");

            if (albumId != null) querySb.append(albumId).append("'");
            else                 querySb.append(user.getAlbumId()).append("'");
        }
        else
        {
            // Reached only when albumId is null and the Album type is neither 0 nor 1; progress
            // becomes 120 and no query is sent.
            progress = 120;
            listener.onComplete(this);
            return;
        }

        // For example, limit 20 and offset 40 append " LIMIT 20 OFFSET 40" to the query.
        querySb.append(" LIMIT ").append(Integer.toString(limit));
        querySb.append(" OFFSET ").append(Integer.toString(offset));
        params.put("query", querySb.toString());

        response = new ApiResponse();
        progress = callApi(params, response, 3, true);
        if (progress == 0 && response.getName().equalsIgnoreCase("fql_query_response"))
        {
            ApiResponse child;
            Photo       imageObject;

            for (int i = 0; i < response.getChildCount(); i++)
            {
                // Only children named photo, in any letter case, are converted, and a null result
                // from the builder is skipped rather than stored.
                if ((child = response.getChildAt(i)) != null
                    && child.getName().equalsIgnoreCase("photo"))
                {
                    imageObject = (Photo)ResponseBuilder.getInstance().buildResponse(3, child);
                    if (imageObject == null) continue;
                    photos.addElement(imageObject);
                }
            }
        }
        if (listener != null) listener.onComplete(this);
    }
}
