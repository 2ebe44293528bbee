package unnamed;

import java.util.Hashtable;

public final class RemoveLikeRequest
  extends Request
{
  private String userId = "";
  private String postId = "";
  private String resultCode = "";
  
  public RemoveLikeRequest(Callback callback, String userId, String postId)
  {
    this.callback = callback;
    this.userId = userId;
    this.postId = postId;
  }
  
  public final void removeLike()
  {
    Hashtable params = new Hashtable();
    params.put("method", "facebook.stream.removeLike");
    params.put("uid", userId);
    params.put("post_id", postId);
    Response response = new Response();
    status = send(params, response, 3);
    if ((status == 0) && (response.getMethodName().equalsIgnoreCase("stream_removeLike_response")))
    {
      resultCode = response.getResultCode();
      if (resultCode.equalsIgnoreCase("0")) {
        status = Integer.parseInt(resultCode);
      }
    }
    if (callback != null) {
      callback.onComplete(this);
    }
  }
}
