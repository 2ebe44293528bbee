package unnamed;

import java.util.Hashtable;

/**
 * This class marks the mailbox thread read to the server.
 * 
 */
public final class MarkMailboxReadTask extends ApiRequest {

    /** The ID of the thread to mark as read. */
    private String threadId = "";

    /**
     * Creates the MarkMailboxReadTask class which marks the mailbox thread
     * read.
     * 
     * @param l The task listener listening the result of the request.
     * @param id The ID of the thread to mark as read.
     */
    public MarkMailboxReadTask(final TaskListener l, final String id) {
        super();
        this.listener = l;
        threadId = id;
    }

    /** {@inheritDoc} */
    public void start() {
        Hashtable parameters = new Hashtable();

        // create parameters
        parameters.put("method", "facebook.mailbox.markRead");
        parameters.put("tid", threadId);

        // create response
        ApiResponse result = new ApiResponse();
        progress = callApi(parameters, result, 3);

        if (progress == 0
                && result.getName().equalsIgnoreCase(
                    "mailbox_markRead_response")
                && result.getValue().length() > 0) {
            // the body holds the number of rows updated
            progress = 1;

            try {
                int rowsUpdated = Integer.parseInt(result.getValue());

                if (rowsUpdated == 1) {
                    // success
                    progress = 0;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        if (listener != null) {
            listener.onComplete(this);
        }
    }
}
