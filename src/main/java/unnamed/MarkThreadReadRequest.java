/*
 * Calls the mailbox mark-read method for one thread id, stores the outcome in errorCode and then
 * hands itself to the callback.
 */
package unnamed;

import java.util.Hashtable;

public final class MarkThreadReadRequest extends ApiRequest
{
    private String threadId = "";

    public MarkThreadReadRequest(CallbackListener caller, String
        messageId)
    {
        super.callback = caller;
        
        threadId = messageId;
    }

    public final void start()
    {
        Hashtable args = new Hashtable();
        args.put("method", "facebook.mailbox.markRead");
        args.put("tid", threadId);

        // execute the query on the server
        XmlNode nodes = new XmlNode();
        errorCode = callMethod(args, nodes);
        
        // errorCode ends as 0 when the call succeeds and the response text is empty or parses to
        // 1. Any other text gives 1, and a number that cannot be parsed is also logged.
        if (errorCode == 0 && nodes.getName().equalsIgnoreCase("mailbox_markRead_response"))
        {
            if (nodes.getText().length() != 0)
            {
                errorCode = 1;
                try
                {
                    if ((Integer.parseInt(nodes.getText()) == 1))
                        errorCode = 0;
                } catch (NumberFormatException e)
                {
                    Logger2.error("FbMarkMessageThreadAsReadRequest::runRequest(): " + e.toString());
                }
            } 
          }
        else
            Logger2.error("FbMarkMessageThreadAsReadRequest::runRequest(): CallMethod failed? Status code: " + errorCode);
        
        // give control back to the controller
        if (super.callback != null)
            super.callback.onAttach(this);
    } // start
}
