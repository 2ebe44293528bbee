/*
 * An API request that marks a mailbox thread as read. markRead sends the method name and thread id
 * and checks the XML reply. It then always reports through onLoad, whatever the result.
 */
package unnamed;

import java.util.Hashtable;

public final class MarkReadRequest extends ApiRequest {

    private String threadId = "";

    public MarkReadRequest(RequestListener listener, String threadId) {
        this.listener = listener;
        this.threadId = threadId;
    }

    public final void markRead() {
        Hashtable hashtable;
        (hashtable = new Hashtable()).put("method", "facebook.mailbox.markRead");
        hashtable.put("tid", threadId);
        XmlElement responseXml = new XmlElement();
        // call fills responseXml and sets status, and only status 0 leads to the reply check.
        super.status = call(hashtable, responseXml, 3);
        if (super.status == 0) {
            if (responseXml.getName().equalsIgnoreCase("mailbox_markRead_response") 
                    && responseXml.getText().length() != 0) {
                // A matching reply element with non-empty text sets status to 1. Status returns to 0
                // only when the text parses to 1.
                super.status = 1;
                try {
                    int responseCode = Integer.parseInt(responseXml.getText());
                    if (responseCode == 1) {
                        super.status = 0;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        if (listener != null) {
            listener.onLoad(this);
        }
    }
}
