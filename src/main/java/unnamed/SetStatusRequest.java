package unnamed;

import java.util.Hashtable;

/**
 * Class for setting or clearing the status message of the logged in user.
 */
public final class SetStatusRequest extends ApiRequest {
  /**
   * A <code>String</code> value <code>statusText</code>.
   */
  private String statusText = "";

  /**
   * Creates this request.
   *
   * @param listener   The event listener.
   * @param statusText The new status text. An empty string clears the status.
   */
  public SetStatusRequest(TaskListener listener, String statusText) {
    ((ApiRequest) this).listener = listener;
    this.statusText = statusText;
  }

  /**
   * Executes this request.
   */
  public final void start() {
    Hashtable parameters;
    ApiResponse response;
    parameters = new Hashtable();
    parameters.put("method", "facebook.users.setStatus");
    if ((statusText.length() == 0)) {
      parameters.put("clear", "1");
    } else {
      parameters.put("status", TextCodec.utf8Encode(statusText));
      parameters.put("status_includes_verb", "1");
    }
    response = new ApiResponse();
    progress = callApi(parameters, response, 3);
    if (((progress == 0) && response.getName().equalsIgnoreCase("users_setStatus_response"))) {
      if (!response.getValue().equalsIgnoreCase("1")) {
        progress = 1;
      }
    }
    if ((listener != null)) {
      listener.onComplete(this);
    }
  }
}
