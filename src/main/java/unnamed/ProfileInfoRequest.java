/*
 * Fetches one user's profile with two remote API calls in a row, contact info first and general
 * user info second, and parses each XML reply into a single profile item. Both calls share one
 * parameter table and one reply node, and each call overwrites errorCode. Status fields from the
 * second reply also update the friend cache entry for the same uid. When start ends, the callback
 * receives the request whether or not the calls succeeded.
 */
package unnamed;

import java.util.Hashtable;

public final class ProfileInfoRequest extends ApiRequest {
	
    /**
     * A new profile is created on each start call and filled from both replies; the callback reads
     * it after onAttach.
     */
    public EmptyItem profile = null;
    private String uid = "";
    
    public ProfileInfoRequest(CallbackListener list, String uid) {
        super.callback = list;
        this.uid = uid;
    }
    
	// FbGetProfileInfoRequest::runRequest()
	public final void start() {
        // Creating the profile here on every run keeps fields from an earlier run from carrying
        // over.
        this.profile = (EmptyItem) ItemDataFactory.getInstance().createItem2(16, null);
        Hashtable params = new Hashtable();
        params.put("method", "facebook.users.getContactInfo");
        params.put("uids", this.uid);
        params.put("friends", "0");
        // The same node is passed to both calls, and the root name check after each call tells the
        // two replies apart.
        XmlNode temp = new XmlNode();
        super.errorCode = this.callMethod(params, temp);
        // Parsing needs both a zero error code and the expected root element; otherwise only an
        // error is logged and the second call still runs.
        if (super.errorCode == 0 && temp.getName().equalsIgnoreCase("users_getContactInfo_response")) {
            XmlNode subnode = temp.getChild("contact_info");
            if (subnode != null) {
                for (int i = 0; i < subnode.getChildCount(); ++i) {
                    XmlNode namenode = subnode.getChildAt(i);
                    if (namenode == null) continue;
                    String key = namenode.getName();
                    String values = namenode.getText();
                    // The name is copied even when empty, while any other contact field with empty
                    // text is skipped.
                    if (key.compareTo("name") == 0) {
                        this.profile.name = values;
                        continue;
                    }
                    if (values.length() <= 0) continue;
                    this.profile.putField(key, values);
                }
            } else {
            	Logger2.error("FbGetProfileInfoRequest::runRequest(). contact_info tag not found!");
            }
        } else {
            Logger2.error("FbGetProfileInfoRequest::runRequest(): CallMethod failed? Status code: " + super.errorCode);
        }
        // Clearing the table keeps the first call's parameters out of the second; errorCode is
        // overwritten, so callers see only the second call's status.
        params.clear();
        params.put("method", "facebook.users.getInfo");
        params.put("uids", this.uid);
        params.put("fields", "affiliations,pic_square,meeting_for,meeting_sex,birthday,status,relationship_status,political,work_history");
        super.errorCode = this.callMethod(params, temp);
        if (super.errorCode == 0 && temp.getName().equalsIgnoreCase("users_getInfo_response")) {
            XmlNode user = temp.getChild("user");
            if (user != null) {
                for (int i = 0; i < user.getChildCount(); ++i) {
                    XmlNode node = user.getChildAt(i);
                    if (node == null) continue;
                    String key = node.getName();
                    String values = node.getText();
                    // The picture URL gets its own field; other empty values are dropped as in the
                    // first reply.
                    if (key.compareTo("pic_square") == 0) {
                        this.profile.picSquareUrl = values;
                        continue;
                    }
                    if (values.length() <= 0) continue;
                    this.profile.putField(key, values);
                }
            } else {
            	Logger2.error("FbGetProfileInfoRequest::runRequest(). user tag not found!");
            	// Without a user element, the lookups below run on an empty node rather than on
            	// null.
            	user = new XmlNode();
            }
            String values;
            XmlNode node = user.getChild("affiliations");
            // Affiliations are read only when their list attribute is "true"; the names of
            // affiliation children are joined with ", ", so two names A and B give "A, B". The key
            // is the name of the node found on the last loop pass, and nothing is written if that
            // last lookup found none.
            if (node != null && (values = node.getAttribute("list")) != null && values.length() != 0 && values.equalsIgnoreCase("true")) {
                XmlNode snode;
                StringBuffer buffer = new StringBuffer();
                snode = null;
                for (int i2 = 0; i2 < node.getChildCount(); ++i2) {
                    XmlNode n;
                    if ((snode = node.getNamedChildAt("affiliation", i2)) != null && (n = snode.getChild("name")) != null && n.getText().length() > 0) {
                        if (buffer.length() > 0) {
                            buffer.append(", ");
                        }
                        buffer.append(n.getText());
                    }
                }
                if (snode != null) {
                    this.profile.putField(snode.getName(), buffer.toString());
                }
            }
            // Seeking entries are joined the same way, but the separator depends on the loop index
            // rather than on the buffer; each index without usable text logs an error.
            if ((node = user.getChild("meeting_for")) != null && (values = node.getAttribute("list")) != null && values.length() > 0) {
                XmlNode snode;
                if (values.equalsIgnoreCase("true")) {
                    StringBuffer buffer = new StringBuffer();
                    snode = null;
                    for (int i3 = 0; i3 < node.getChildCount(); ++i3) {
                        if ((snode = node.getNamedChildAt("seeking", i3)) != null && snode.getText().length() > 0) {
                            if (i3 > 0) {
                                buffer.append(", ");
                            }
                            buffer.append(snode.getText());
                            continue;
                        }
                        Logger2.error("FbGetProfileInfoRequest::runRequest(). meeting_for: no succeed.");
                    }
                    if (snode != null) {
                        this.profile.putField(snode.getName(), buffer.toString());
                    }
                }
            } else {
            	Logger2.error("FbGetProfileInfoRequest::runRequest(). meeting_for tag not found!");
            }
            // Same scheme as meeting_for, reading sex children instead of seeking ones.
            if ((node = user.getChild("meeting_sex")) != null && (values = node.getAttribute("list")) != null && values.length() > 0) {
                XmlNode snode;
                if (values.equalsIgnoreCase("true")) {
                    StringBuffer buffer = new StringBuffer();
                    snode = null;
                    for (int i4 = 0; i4 < node.getChildCount(); ++i4) {
                        if ((snode = node.getNamedChildAt("sex", i4)) != null && snode.getText().length() > 0) {
                            if (i4 > 0) {
                                buffer.append(", ");
                            }
                            buffer.append(snode.getText());
                            continue;
                        }
                        Logger2.error("FbGetProfileInfoRequest::runRequest(). meeting_sex: no succeed.");
                    }
                    if (snode != null) {
                        this.profile.putField(snode.getName(), buffer.toString());
                    }
                }
            } else {
            	Logger2.error("FbGetProfileInfoRequest::runRequest(). meeting_sex tag not found!");
            }
            // Message and time go both into the profile and into a new status item for this uid;
            // the friend cache is updated only if it already holds this uid.
            if ((node = user.getChild("status")) != null) {
                StatusItemData statuscache = (StatusItemData) ItemDataFactory.getInstance().createItem2(0, null);
                statuscache.setUid(this.uid);
                XmlNode messagenode = node.getChild("message");
                if (messagenode != null && messagenode.getText().length() > 0) {
                    this.profile.status = messagenode.getText();
                    statuscache.setMessage(messagenode.getText());
                }
                if ((messagenode = node.getChild("time")) != null && messagenode.getText().length() > 0) {
                    this.profile.setTimestamp(messagenode.getText());
                    statuscache.setTime(messagenode.getText());
                }
                FriendCache friendCache = SessionHandler.getInstance().getCache();
                if (friendCache != null && friendCache.contains(this.uid)) {
                    friendCache.update(this.uid, statuscache);
                }
            } else {
                Logger2.error("FbGetProfileInfoRequest::runRequest(). status tag not found!");
            }
            // Only the position of the first work_info child is kept, under the key "work".
            XmlNode work_history = user.getChild("work_history");
            if (work_history != null && (values = work_history.getAttribute("list")) != null && values.length() > 0 && values.equalsIgnoreCase("true")) {
                XmlNode work_info = work_history.getChild("work_info");
                if (work_info != null) {
                    XmlNode position = work_info.getChild("position");
                    if (position != null && position.getText().length() > 0) {
                        this.profile.putField("work", position.getText());
                    }
                }
            }
        } else {
        	Logger2.error("FbGetProfileInfoRequest::runRequest(). CallMethod failed!");
        }
        // The callback fires on success and on failure, so it must check errorCode and what the
        // profile holds.
        if (super.callback != null) {
            super.callback.onAttach(this);
        }
    }

}
