/*
 * Runs an FQL query for the 20 newest photos in albums owned by the current user's friends, using
 * the user id as the subject. Each response child is built into a Photo and added to results. The
 * non-empty owners are gathered and resolved through fetchUsers into extras. progress ends up
 * holding the result code of the last step that ran, and the listener is notified on every path.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PhotoQueryRequest extends ApiRequest
{
    public Vector      results;
    public Hashtable   extras;
    private boolean    secureMode;
    
    public PhotoQueryRequest(final TaskListener listener, final boolean secureMode)
    {
        this.results = new Vector();
        this.extras = new Hashtable();
        this.listener = listener;
        this.secureMode = secureMode;
    }
    
    public final void start()
    {
        // The empty default means a failed user-id lookup skips the query entirely. progress is
        // then 2003, and the listener is still called.
        String sessionKey = "";
        try
        {
            sessionKey = Api.getInstance().getUserId();
        }
        catch (final RequestException ex)
        {
            this.progress = 2003;
        }
        if (sessionKey.length() > 0)
        {
            // The user id is inserted straight into the query text. The fixed 20 becomes the
            // LIMIT.
            final String query = "SELECT aid,pid,owner,caption,created,src FROM photo WHERE aid IN ( SELECT aid FROM album WHERE owner in (select uid1 from friend where uid2 = " + sessionKey + ")) ORDER BY created DESC LIMIT " + 20;
            final Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("method", "facebook.fql.query");
            hashtable.put("query", query);
            final ApiResponse apiResponse = new ApiResponse();
            // secureMode chooses the third callApi argument: 0 when true, 1 when false.
            this.progress = this.callApi(hashtable, apiResponse, this.secureMode ? 0 : 1);
            // If the response root has a different name, results stay empty but progress keeps
            // callApi's code, which can be 0.
            if (this.progress == 0 && apiResponse.getName().equalsIgnoreCase("fql_query_response"))
            {
                final StringList list = new StringList();
                for (int i = 0; i < apiResponse.getChildCount(); ++i)
                {
                    // Builder kind 3 yields Photo objects. Children that build to null are
                    // skipped, and photos with a null or empty owner add no entry to the owner
                    // list.
                    final Photo photo = (Photo)ResponseBuilder.getInstance().buildResponse(3, apiResponse.getChildAt(i));
                    if (photo != null)
                    {
                        this.results.addElement(photo);
                        final String owner = photo.getOwner();
                        if (owner != null && owner.length() > 0)
                        {
                            list.add(owner);
                        }
                    }
                }
                // This overwrites the callApi code, so a failed user lookup reports failure even
                // when results already holds photos.
                this.progress = this.fetchUsers(list, this.extras);
            }
        }
        if (this.listener != null)
        {
            this.listener.onComplete(this);
        }
    }
}
