/*
 * Status record kept as KeyValueRecord fields, plus like and comment summaries. The constructor
 * starts six keys as empty strings, copies every entry of the given table over them, and derives
 * recordId from a numeric "time". Accessors read and write single keys. isSameAs compares uid,
 * message, recordId and the sizes and counts of the like and comment lists to decide whether two
 * updates match.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class StatusUpdate
extends KeyValueRecord {
    /**
     * Like list set by setLikes; likeCount is tracked separately from its size.
     */
    public Vector friends = new Vector();
    public Hashtable extraData;
    private int likeCount = 0;
    public boolean hasLikes = false;
    public Vector comments = new Vector();
    private int commentCount = 0;
    public boolean hasComments = false;
    public String attribution;

    /**
     * The defaults make the six getters return "" for any key the given table omits, and a null
     * table leaves only these defaults.
     */
    public StatusUpdate(Hashtable hashtable) {
        ((KeyValueRecord)this).fields.put("uid", "");
        ((KeyValueRecord)this).fields.put("message", "");
        ((KeyValueRecord)this).fields.put("name", "");
        ((KeyValueRecord)this).fields.put("pic_square", "");
        ((KeyValueRecord)this).fields.put("status_id", "");
        ((KeyValueRecord)this).fields.put("time", "");
        if (hashtable != null) {
            Enumeration enumeration = hashtable.keys();
            while (enumeration.hasMoreElements()) {
                Object object = enumeration.nextElement();
                Object object2 = hashtable.get(object);
                ((KeyValueRecord)this).fields.put(object, object2);
            }
            // An empty or non-numeric time leaves recordId unchanged; "1234" gives recordId 1234.
            if (((String)((KeyValueRecord)this).fields.get("time")).length() > 0) {
                try {
                    ((KeyValueRecord)this).recordId = Long.parseLong((String)((KeyValueRecord)this).fields.get("time"));
                }
                catch (NumberFormatException numberFormatException) {
                    // empty catch block
                }
            }
        }
    }

    public final StatusUpdate copy() {
        // The new record gets every field entry and a recordId re-parsed from "time". Likes and
        // comments are not carried over and start empty with zero counts.
        return new StatusUpdate(((KeyValueRecord)this).fields);
    }

    /**
     * Sets recordId only; the "time" field keeps its old text, and an unparsable string changes
     * nothing.
     */
    public final void setTimestamp(String string) {
        try {
            ((KeyValueRecord)this).recordId = Long.parseLong(string);
        }
        catch (NumberFormatException numberFormatException) {
            // empty catch block
        }
    }

    public final String getUid() {
        return (String)((KeyValueRecord)this).fields.get("uid");
    }

    public final void setUid(String string) {
        ((KeyValueRecord)this).fields.put("uid", string);
    }

    public final String getMessage() {
        return (String)((KeyValueRecord)this).fields.get("message");
    }

    public final void setMessage(String string) {
        ((KeyValueRecord)this).fields.put("message", string);
    }

    public final String getStatusId() {
        return (String)((KeyValueRecord)this).fields.get("status_id");
    }

    /**
     * Joins uid and status id, e.g. "123" and "456" give "123_456". Returns "" if either is
     * missing or empty.
     */
    public final String getPostId() {
        String string = (String)((KeyValueRecord)this).fields.get("status_id");
        String string2 = (String)((KeyValueRecord)this).fields.get("uid");
        if (string == null || string.length() == 0 || string2 == null || string2.length() == 0) {
            return "";
        }
        return new StringBuffer().append(string2).append("_").append(string).toString();
    }

    public final long getTimestamp() {
        return ((KeyValueRecord)this).recordId;
    }

    public final String getName() {
        return (String)((KeyValueRecord)this).fields.get("name");
    }

    public final String getPicSquare() {
        return (String)((KeyValueRecord)this).fields.get("pic_square");
    }

    public final void setPicSquare(String string) {
        ((KeyValueRecord)this).fields.put("pic_square", string);
    }

    public final void setLikes(Vector vector, int n, boolean bl, String string) {
        // Stores the caller's vector itself, so later changes to that vector show here.
        this.friends = vector;
        this.likeCount = n;
        this.hasLikes = bl;
        this.attribution = string;
    }

    public final void setComments(Vector vector, int n, boolean bl) {
        this.comments = vector;
        this.commentCount = n;
        this.hasComments = bl;
    }

    /**
     * Also requires equal recordId. hasLikes, hasComments, attribution and the list contents are
     * not compared, only list sizes and counts.
     */
    public final boolean isSameAs(StatusUpdate statusUpdate) {
        if (KeyValueRecord.fieldEquals(this, statusUpdate, "uid") && KeyValueRecord.fieldEquals(this, statusUpdate, "message")) {
            long l = ((KeyValueRecord)this).recordId;
            StatusUpdate statusUpdate2 = statusUpdate;
            StatusUpdate statusUpdate3 = statusUpdate2;
            // When both friends vectors are null the like counts are not compared; the same holds
            // for comments on the next line.
            if (l == statusUpdate2.recordId && (this.friends == null && statusUpdate3.friends == null || this.friends != null && statusUpdate3.friends != null && this.friends.size() == statusUpdate3.friends.size() && this.likeCount == statusUpdate3.likeCount)) {
                return this.comments == null && statusUpdate3.comments == null || this.comments != null && statusUpdate3.comments != null && this.comments.size() == statusUpdate3.comments.size() && this.commentCount == statusUpdate3.commentCount;
            }
        }
        return false;
    }
}
