package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches (meta)data about photos from the server.
 */
public final class PhotoFetcher extends ApiRequest {

    /**
     * The photos fetched from the server.
     */
    public Vector photos = new Vector();

    /**
     * The album or tag subject whose photos to fetch.
     */
    private Album request = null;

    /**
     * Maximum number of photos to fetch.
     */
    private int limit = -1;

    /**
     * Creates a new object that fetches photos for the specified album or
     * tag subject.
     *
     * @param callback the callback for when the fetch is complete
     * @param album    the album or tag subject for which to fetch photos
     */
    public PhotoFetcher(TaskListener callback, Album album) {
        super.listener = callback;
        this.request = album;
        limit = 5;
    }

    public final void start() {
        Hashtable params = new Hashtable();

        if (((request.getAlbumId().length() == 0 && request.type == 0)
                || (request.getSubjectId().length() == 0 &&
                request.type == 1)) && super.listener != null) {

            super.progress = 100;
            super.listener.onComplete(this);
            return;
        }

        String fql = "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo";


        String subfql;
        if (request.type == 1) {
            subfql = fql + " WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=" + quote(request.getSubjectId()) + ")";
        } else if (request.type == 0) {
            subfql = fql + " WHERE aid=";
            subfql = subfql + quote(request.getAlbumId());
        } else {
            progress = 120;
            listener.onComplete(this);
            return;
        }

        if (limit > -1) {
            subfql = subfql + " LIMIT " + Integer.toString(limit);
        }
        params.put("method", "facebook.fql.query");
        params.put("query", subfql);

        ApiResponse parser = new ApiResponse();
        progress = callApi(params, parser, 3, true);

        int cc = 0;
        if (progress == 0 && parser.getName().equalsIgnoreCase("fql_query_response")) {
            for (int i = 0; i < parser.getChildCount() && (limit < 0 || cc < limit); i++) {
                ApiResponse item = parser.getChildAt(i);

                if (item != null && item.getName().equalsIgnoreCase("photo")) {
                    Photo response = (Photo) ResponseBuilder.getInstance().buildResponse(3, item);
                    if (response != null) {
                        photos.addElement(response);
                        cc++;
                    }
                }
            }
        }

        if (super.listener != null) {
            super.listener.onComplete(this);
        }
    }

    /**
     * Returns the value as a quoted FQL string literal.
     *
     * @param value the value to quote
     * @return the quoted literal
     */
    private static String quote(String value) {
        StringBuffer sb = new StringBuffer(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('\'');
        return sb.toString();
    }
}
