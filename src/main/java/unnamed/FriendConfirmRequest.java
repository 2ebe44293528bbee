package unnamed;

import java.util.Hashtable;

/**
 * Class for accepting or denying a friend connection request.
 */
public final class FriendConfirmRequest extends ApiRequest {
  /**
   * A <code>String</code> value <code>userId</code>.
   */
  private String userId = "";
  /**
   * A <code>String</code> value <code>confirmValue</code>.
   */
  private String confirmValue = "";
  /**
   * A <code>String</code> value <code>limitedValue</code>.
   */
  private String limitedValue = "";

  /**
   * Creates this request.
   *
   * @param listener     The event listener.
   * @param id           The ID of the friend to accept a friend request from.
   * @param confirmValue Accepting a friends request.
   * @param limited      Limited flag; only sent when it is "1".
   */
  public FriendConfirmRequest(TaskListener listener, String id, String confirmValue, String limited) {
    ((ApiRequest) this).listener = listener;
    userId = id;
    this.confirmValue = confirmValue;
    limitedValue = limited;
  }

  /**
   * Executes this request.
   */
  public final void start() {
    Hashtable parameters;
    ApiResponse response;
    parameters = new Hashtable();
    parameters.put("method", "facebook.friends.confirm");
    parameters.put("uid", userId);
    parameters.put("confirm", confirmValue);
    if (limitedValue.equalsIgnoreCase("1")) {
      parameters.put("limited", limitedValue);
    }
    response = new ApiResponse();
    progress = callApi(parameters, response, 3);
    if ((progress == 0) && response.getName().equalsIgnoreCase("friends_confirm_response") && (response.getValue().length() > 0)) {
      progress = 1;
      try {
        if (Integer.parseInt(response.getValue()) == 1) {
          progress = 0;
        }
      } catch (NumberFormatException ex) {
      }
    }
    if ((listener != null)) {
      listener.onComplete(this);
    }
  }
}
