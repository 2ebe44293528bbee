package unnamed;

import java.util.Hashtable;

/**
 * Sends a reply to a mailbox thread.
 */
public final class ReplyToMessageRequest
    extends ApiRequest
{
  /**
   * The Mail thread identifier.
   */
  private String threadId = "";

  /**
   * The reply body.
   */
  private String body = "";


  /**
   * Constructor.
   *
   * @param callback Simple Request Callback to respond to when execution is
   *                 finished (can be null).
   * @param threadId The Mail thread identifier.
   * @param body     The reply body.
   */
  public ReplyToMessageRequest(CallbackListener callback, String threadId, String body)
  {
    this.callback = callback;
    this.threadId = threadId;
    this.body = body;
  }

  public final void start()
  {
    Hashtable args = new Hashtable();
    args.put("method", "facebook.mailbox.reply");
    args.put("tid", this.threadId);
    args.put("body", TextCodec.toUtf8(this.body));

    XmlNode response = new XmlNode();

    this.errorCode = callMethod(args, response);
    // Success needs status 0 and a mailbox_reply_response root. Any other outcome keeps the status
    // code and is logged.
    if ((this.errorCode == 0) &&
        response.getName().equalsIgnoreCase("mailbox_reply_response"))
    {
      // A matching response with empty text counts as failure, with code 1.
      if (response.getText().length() == 0)
      {
        this.errorCode = 1;
        Logger2.error("FbReplyToMessageThreadRequest::runRequest(): Could not get" +
                          " thread id...");
      }
    }
    else
    {
      Logger2.error("FbReplyToMessageThreadRequest::runRequest(): CallMethod" +
                        " failed? Status code: " + this.errorCode);
    }
    // The callback hears about success and failure alike. A null callback is skipped.
    if (this.callback != null)
    {
      this.callback.onAttach(this);
    }
  }
}
