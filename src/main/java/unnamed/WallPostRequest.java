/*
 * Posts a message to a user's wall through the API, UTF-8 encoding the message first, and then
 * notifies the listener. progress becomes 0 only when a wall_post_response carries the value 1. A
 * matching response with any other number, or with text that is not a number, sets progress to 1.
 */
package unnamed;

import java.util.Hashtable;

public final class WallPostRequest extends ApiRequest
{
    private String     userId;
    private String     message;
    
    public WallPostRequest(final TaskListener listener, final String userId, final String message)
    {
        // These empty defaults are overwritten immediately by the constructor arguments, so a null
        // argument stays null.
        this.userId = "";
        this.message = "";
        this.listener = listener;
        this.userId = userId;
        this.message = message;
    }
    
    public final void start()
    {
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("method", "facebook.wall.post");
        hashtable.put("to", this.userId);
        hashtable.put("body", TextCodec.utf8Encode(this.message));
        final ApiResponse apiResponse = new ApiResponse();
        // The third callApi argument is 3.
        this.progress = this.callApi(hashtable, apiResponse, 3);
        // A response with a different name or an empty value keeps callApi's code, which can be 0.
        if (this.progress == 0 && apiResponse.getName().equalsIgnoreCase("wall_post_response") && apiResponse.getValue().length() != 0)
        {
            this.progress = 1;
            try
            {
                // For example, a value of "1" gives progress 0, while "0" or "abc" leaves it at 1.
                if (Integer.parseInt(apiResponse.getValue()) == 1)
                {
                    this.progress = 0;
                }
            }
            catch (final NumberFormatException ex) {}
        }
        if (this.listener != null)
        {
            this.listener.onComplete(this);
        }
    }
}
