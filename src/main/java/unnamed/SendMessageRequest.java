/*
 * Sends a message through facebook.mailbox.send with the subject and body UTF-8-encoded, and
 * notifies the listener in every case. The send counts as failed unless callApi returns 0, and an
 * expected response with an empty value is also turned into a failure.
 */
package unnamed;

import java.util.Hashtable;

public final class SendMessageRequest extends ApiRequest {
    private String to = "";
    private String subject = "";
    private String body = "";

    public SendMessageRequest(TaskListener taskListener, String recipientUid, String msgSubject, String msgBody) {
        this.listener = taskListener;
        to = recipientUid;
        subject = msgSubject;
        body = msgBody;
    }

    public final void start() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.send");
        // The recipient id is sent as given; only the subject and body are encoded.
        params.put("to", to);
        params.put("subject", TextCodec.utf8Encode(subject));
        params.put("body", TextCodec.utf8Encode(body));
        ApiResponse response = new ApiResponse();
        progress = callApi(params, response, 3);
        if (progress == 0) {
            if (response.getName().equalsIgnoreCase("mailbox_send_response")) {
                if (response.getValue().length() == 0) {
                    progress = 1;
                }
            }
        }
        if (listener != null) {
            listener.onComplete(this);
        }
    }
}
