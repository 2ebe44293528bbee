/*
 * Fetches one page of a mailbox thread through the getThreadMessages API method and turns each
 * response child into a MessageItemData with a FriendItem sender taken from the session cache or
 * made as a placeholder. A second phase fills in senders whose display name is empty: the
 * logged-in user directly, everyone else from one fetchUserProfiles call. start2 runs all of this
 * synchronously and ends by passing itself to callback.onAttach.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GetThreadMessagesRequest extends ApiRequest {
    private String threadId;
    private int startIndex;
    private int pageLimit;
    /**
     * Filled by start2 in response order and read through the public field after onAttach.
     */
    public Vector messages = new Vector();

    public GetThreadMessagesRequest(final CallbackListener callback, final String tid, final int start) {
        this.callback = callback;
        this.threadId = tid;
        this.startIndex = start;
        // Always 50.
        this.pageLimit = Math.min(50, 50);
    }

    public final void start2() {
        final Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.getThreadMessages");
        params.put("tid", this.threadId);
        params.put("start", "" + this.startIndex);
        params.put("limit", "" + this.pageLimit);

        final XmlNode response = new XmlNode();
        // callMethod2 fills response and returns the error code; 0 means success.
        this.errorCode = this.callMethod2(params, response);

        // If the call fails or the root name differs, nothing is parsed, but start2 still goes on
        // to the sender phase and the callback with errorCode left as returned.
        if (this.errorCode == 0 && response.getName().equalsIgnoreCase("mailbox_getThreadMessages_response")) {
            for (int i = 0; i < response.getChildCount(); ++i) {
                final XmlNode messageNode = response.getChildAt(i);
                // Type code 15 builds a message from the node; a null result is logged and that
                // child skipped.
                final MessageItemData message = (MessageItemData) ItemDataFactory.getInstance().createItem2(15, messageNode);
                if (message != null) {
                    FriendItem sender = null;
                    final FriendCache imgManager = SessionHandler.getInstance().getCache();
                    if (imgManager != null) {
                        sender = imgManager == null ? null : imgManager.getItem(message.getAuthor(), false);
                    }
                    // When there is no cache or it lacks the author, a type-1 FriendItem carrying
                    // only the author uid is used, and the second phase may replace it.
                    if (sender == null) {
                        sender = (FriendItem) ItemDataFactory.getInstance().createItem2(1, null);
                        sender.setUid(message.getAuthor());
                    }
                    message.sender = sender;
                    this.messages.addElement(message);
                    continue;
                }
                Logger2.error2("FbGetThreadMessagesRequest::runRequest(): some child tag of message is null or we could not get author id. Skipping.");
            }
        } else {
            Logger2.error2("FbGetThreadMessagesRequest::runRequest() Call method failed. Skipping response.");
        }

        // fill in senders with an empty display name: the logged-in user directly, the others via fetchUserProfiles
        FriendItem you = null;
        try {
            you = SessionHandler.getInstance().getUser();
        } catch (final ApiException ex) {
        }
        // Without a logged-in uid the request ends with errorCode 1 and notifies the callback;
        // messages already collected stay in the list.
        if (you == null || you.getUid().length() == 0) {
            Logger2.error2("FbGetThreadMessagesRequest::runRequest(): Could not get logged in user id. Session error. Aborting!");
            this.errorCode = 1;
            if (this.callback != null) {
                this.callback.onAttach(this);
            }
            return;
        }
        final String youId = you.getUid();

        final StringList missingSenders = new StringList();
        final Enumeration it = this.messages.elements();
        while (it.hasMoreElements()) {
            final MessageItemData md = (MessageItemData) it.nextElement();
            if (md != null && md.sender != null && md.sender.getDisplayName(false).length() == 0) {
                // The logged-in user is matched by uid ignoring case and substituted without a
                // lookup; all other uids are queued for one profile fetch.
                if (md.sender.getUid().equalsIgnoreCase(youId)) {
                    md.sender = you;
                } else {
                    missingSenders.add(md.sender.getUid());
                }
            }
        }

        final Hashtable infos = new Hashtable();
        // Senders are replaced only when the fetch returns 0, and only for uids present in infos;
        // a failed fetch leaves errorCode unchanged.
        if (this.fetchUserProfiles(missingSenders, infos) == 0) {
            final Enumeration it2 = this.messages.elements();
            while (it2.hasMoreElements()) {
                final MessageItemData md = (MessageItemData) it2.nextElement();
                if (md != null && md.sender != null && md.sender.getDisplayName(false).length() == 0) {
                    final FriendItem realSender = (FriendItem) infos.get(md.sender.getUid());
                    if (realSender != null) {
                        md.sender = realSender;
                    }
                }
            }
        }

        if (this.callback != null) {
            this.callback.onAttach(this);
        }
    }
}
