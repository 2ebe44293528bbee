/*
 * Sends one stream.removeLike call for a user and a post. start() builds the parameters and calls
 * the inherited callApi. It keeps the reply value when the reply has the expected name, then
 * notifies the listener if one is set.
 */
package unnamed;

import java.util.Hashtable;

public final class RemoveLikeRequest
  extends ApiRequest
{
  private String userId = "";
  private String postId = "";
  private String resultCode = "";
  
  public RemoveLikeRequest(TaskListener callback, String userId, String postId)
  {
    this.listener = callback;
    this.userId = userId;
    this.postId = postId;
  }
  
  public final void start()
  {
    Hashtable params = new Hashtable();
    params.put("method", "facebook.stream.removeLike");
    params.put("uid", userId);
    params.put("post_id", postId);
    ApiResponse response = new ApiResponse();
    progress = callApi(params, response, 3);
    if ((progress == 0) && (response.getName().equalsIgnoreCase("stream_removeLike_response")))
    {
      resultCode = response.getValue();
      if (resultCode.equalsIgnoreCase("0")) {
        progress = Integer.parseInt(resultCode);
      }
    }
    if (listener != null) {
      listener.onComplete(this);
    }
  }
}
