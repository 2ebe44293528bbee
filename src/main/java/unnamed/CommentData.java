/*
 * Holds a comment record copied from a response Hashtable into the inherited values map, with its
 * id taken from the "time" entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CommentData extends Entity
{
    public CommentData(Hashtable data)
    {
        // text defaults to empty and is overwritten by any "text" key in data, since the copy runs
        // afterwards.
        values.put("text", "");
        Enumeration keys = data.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = data.get(key);
            values.put(key, value);
        }
        try
        {
            // A missing or non-numeric time throws NumberFormatException (Long.parseLong also
            // throws it for null); the error is logged and id keeps its prior value.
            id = Long.parseLong((String) values.get("time"));
        }
        catch (NumberFormatException e)
        {
            Logger2.error("FbCommentItemData.<init>(): Could not parse time information.");
        }
    }

    public final String getText()
    {
        return (String) values.get("text");
    }

    public final String getFrom()
    {
        return (String) values.get("from");
    }

    public final String toString()
    {
        StringBuffer sb = new StringBuffer("[CommentItem {\n");
        sb.append(new StringBuffer().append("\tText=").append(getText()).append(",\n").toString());
        sb.append(new StringBuffer().append("\tCid=").append((String) values.get("cid")).append(",\n").toString());
        sb.append(new StringBuffer().append("\tFrom=").append(getFrom()).append(",\n").toString());
        sb.append(new StringBuffer().append("\tTime=").append(getId()).append("}]").toString());
        return sb.toString();
    }
}
