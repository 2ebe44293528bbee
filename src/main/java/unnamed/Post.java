/*
 * Holds a post as key-value fields copied from a table, plus getters and the post's replies and
 * likes lists. The constructor seeds text, description, href and icon with empty strings, copies
 * every entry of the given table over them, and takes recordId from the "time" field. The actor,
 * target and post id getters and getImage return "" for missing keys. setReplies and setLikes
 * replace a list together with its index and loaded flag.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Post extends KeyValueRecord
{
    public Post(Hashtable hashtable)
    {
        replies = new Vector();
        repliesIndex = 0;
        repliesLoaded = false;
        likes = new Vector();
        likesIndex = 0;
        likesLoaded = false;
        // These defaults keep getBody, getHref and getIcon from returning null when the table
        // lacks those keys.
        fields.put("text", "");
        fields.put("description", "");
        fields.put("href", "");
        fields.put("icon", "");
        Enumeration enumeration1 = hashtable.keys();
        do
        {
            if (!enumeration1.hasMoreElements())
            {
                break;
            }
            Object obj1 = enumeration1.nextElement();
            Object obj2 = hashtable.get(obj1);
            fields.put(obj1, obj2);
        } while (true);
        // A missing or non-numeric time makes parseLong throw, so recordId is left unchanged.
        try
        {
            recordId = Long.parseLong((String)fields.get("time"));
        }
        catch (NumberFormatException numberformatexception) { }
    }

    public final String getActorId()
    {
        String actorid;
        if ((actorid = (String)fields.get("actorid")) != null)
        {
            return actorid;
        }
        return "";
    }

    public final String getTargetId()
    {
        String targetid;
        if ((targetid = (String)fields.get("targetid")) != null)
        {
            return targetid;
        }
        return "";
    }

    public final void setReplies(Vector vector, int i, boolean flag)
    {
        replies = vector;
        repliesIndex = i;
        repliesLoaded = flag;
    }

    public final void setLikes(Vector vector, int i, boolean flag)
    {
        likes = vector;
        likesIndex = i;
        likesLoaded = flag;
    }

    /**
     * Joins text and description with CRLF when both are non-empty, so "Hi" and "link" give
     * "Hi\r\nlink". Otherwise it returns whichever one is set, or "" when both are empty.
     */
    public final String getBody()
    {
        String s = (String)fields.get("text");
        String s1 = (String)fields.get("description");
        if (s.length() == 0)
        {
            return s1;
        }
        if (s1.length() == 0)
        {
            return s;
        }
        else
        {
            return (new StringBuffer()).append(s).append("\r\n").append(s1).toString();
        }
    }

    public final String getHref()
    {
        return (String)fields.get("href");
    }

    public final String getIcon()
    {
        return (String)fields.get("icon");
    }

    /**
     * Counts consecutive keys image0, image1 and so on, and stops at the first gap: with only
     * image0 and image2 present, the result is 1.
     */
    public final int getImageCount()
    {
        int i = 0;
        while (fields.get((new StringBuffer()).append("image").append(i).toString()) != null)
        {
            i++;
        }
        return i;
    }

    public final String getImage(int i)
    {
        Object obj;
        if ((obj = fields.get((new StringBuffer()).append("image").append(i).toString())) == null)
        {
            return "";
        }
        else
        {
            return (String)obj;
        }
    }

    /**
     * Unlike the other id getters, this returns null when there is no "aid" field.
     */
    public final String getAid()
    {
        return (String)fields.get("aid");
    }

    public final String getPostId()
    {
        Object obj;
        if ((obj = fields.get("postid")) == null)
        {
            return "";
        }
        else
        {
            return (String)obj;
        }
    }

    /**
     * The constructor starts each list empty, at index 0 and not loaded.
     */
    public Vector replies;
    public int repliesIndex;
    public boolean repliesLoaded;
    public Vector likes;
    public int likesIndex;
    public boolean likesLoaded;
}
