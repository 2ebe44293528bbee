/*
 * Sends a reply to a mailbox thread through the API and then reports completion to the listener,
 * if one is set.
 */
package unnamed;

import java.util.Hashtable;

public final class MailboxReplyRequest extends ApiRequest
{
  private String threadId = "";
  private String body = "";

  public MailboxReplyRequest(TaskListener listener, String threadId, String body)
  {
    this.listener = listener;
    this.threadId = threadId;
    this.body = body;
  }

  public final void start()
  {
    Hashtable params;
    (params = new Hashtable()).put("method", "facebook.mailbox.reply");
    params.put("tid", this.threadId);
    // Only the body is UTF-8 encoded; the thread id is sent as given.
    params.put("body", TextCodec.utf8Encode(this.body));
    ApiResponse response = new ApiResponse();
    this.progress = callApi(params, response, 3);

    // Success is marked only when callApi returned 0 and the response is named
    // mailbox_reply_response with an empty value; otherwise progress keeps callApi's result.
    if ((this.progress == 0) && (response.getName().equalsIgnoreCase("mailbox_reply_response")) && (response.getValue().length() == 0))
      this.progress = 1;
    if (this.listener != null)
      this.listener.onComplete(this);
  }
}
