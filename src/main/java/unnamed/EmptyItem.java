/*
 * Holds a profile record: three public string fields plus free-form string pairs kept in the
 * inherited attributes table, with the id used as a timestamp.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EmptyItem extends Entity
{
    public String name = "";
    public String picSquareUrl = "";
    public String status = "";
    /**
     * Refers to the inherited attributes table itself, so putField and getField read and write
     * that table directly.
     */
    private final Hashtable values = attributes;

    public final void putField(String key, String value)
    {
        values.put(key, value);
    }

    public final String getField(String key)
    {
        return (String) values.get(key);
    }

    public final void setTimestamp(String timestamp)
    {
        // Unparsable text is ignored, leaving id as it was; for example "abc" changes nothing.
        try
        {
            id = Long.parseLong(timestamp);
        }
        catch (NumberFormatException e)
        {
        }
    }

    public final String toString()
    {
        StringBuffer sb = new StringBuffer("[ProfileItem {\n");
        sb.append(new StringBuffer().append("\tName: ").append(name).append("\n").toString());
        sb.append(new StringBuffer().append("\tPicSquareUrl: ").append(picSquareUrl).append("\n").toString());
        sb.append(new StringBuffer().append("\tStatus: ").append(status).append("\n").toString());
        sb.append(new StringBuffer().append("\tTimestamp: ").append(id).append("\n").toString());
        Enumeration keys = values.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = values.get(key);
            sb.append(new StringBuffer().append("\t").append(key.toString()).append(": ").append(value.toString()).append("\n").toString());
        }
        // Drops the last newline so "}]" closes the final line; the four fixed lines guarantee
        // there is one to remove.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}]");
        return sb.toString();
    }
}
