/*
 * Contract for a mailbox entry: load state, child items and request parameters, message fields
 * such as title, sender, body, recipients, snippet and timestamp, read and starred flags, labels
 * and a type code.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface MailboxInfo {
    boolean isLoaded();
    Vector getItems();
    Hashtable getParams();
    void setParams(Hashtable params);
    String getTitle();
    long getTimestamp();
    String getSender();
    String getUserId();
    String getBody();
    String getLink();
    String[] getRecipients();
    String getSnippet();
    Vector getChildren();
    void setLabel(String label);
    void setLabel(String label, boolean isDefault);
    boolean isRead();
    boolean isStarred();
    void setChildren(Vector children);
    String getStatus();
    Album getAvatar();
    int getCount2();
    SessionListener getAttachments();
    int getType();
}
