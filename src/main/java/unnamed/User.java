/*
 * Key-value record for a person. The constructor seeds uid, name, pic_square, cell, phone and
 * last_name with empty strings, copies every entry of data over them, and takes recordId from the
 * source's timestamp when a source is given. The merge constructor starts from user and overlays
 * only non-empty delta values, so empty delta fields never erase known data; updatedAt and source
 * come from delta when set, else from user. isSameAs compares the six fields, recordId and source,
 * ignoring updatedAt.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class User extends KeyValueRecord
{
	public User(Hashtable data, StatusUpdate source)
	{
		fields.put("uid", "");
		fields.put("name", "");
		fields.put("pic_square", "");
		fields.put("cell", "");
		fields.put("phone", "");
		fields.put("last_name", "");
		
		Enumeration keys = data.keys();
		
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			
			Object value = data.get(key);
			
			// Keys outside the six defaults are kept too, and values from data replace the empty
			// defaults.
			fields.put(key, value);
		}
		
		if (source != null)
		{
			recordId = source.getTimestamp();
		}
		
		this.source = source;
	}
    
    public StatusUpdate source = null;
    
	public long updatedAt = 0;
	
    User(User user, User delta) 
    {
		this(user.fields, user.source);
		
        Enumeration keys = delta.fields.keys();
        
        while (keys.hasMoreElements()) 
        {
            final Object key = keys.nextElement();
            
            Object value = delta.fields.get(key);
            
            if (value != null && value.toString().length() > 0) 
            {
                fields.put(key, value);
            }
        }
        
        if (delta.updatedAt > 0) 
        {
        	updatedAt = delta.updatedAt;
        }
        else 
        {
        	updatedAt = user.updatedAt;
        }
        
        // compareTo("") != 0 means the delta source has a non-empty uid; otherwise recordId and
        // source stay as taken from user.
        if (delta.source != null && delta.source.getUid().compareTo("") != 0) 
        {
        	recordId = delta.source.getTimestamp();
        	source = delta.source;
        }
    }

	/**
	 * updatedAt is carried over explicitly because the constructor leaves it at 0; the source is
	 * copied and recordId is taken from it again.
	 */
	public final User copy()
	{
		User u = new User(fields, null);
		u.updatedAt = updatedAt;
		
		if (source != null)
		{
			u.recordId = source.getTimestamp();
			u.source = source.copy();
		}
		
    	return u;
	}
	
    public final String getUid() 
    {
        return (String) fields.get("uid");
    }
    
	public final void setUid(String uid)
	{
		if (uid != null)
		{
			fields.put("uid", uid);
		}
	}
	
	public final String getName(boolean unknown)
	{
		String result = (String) fields.get("name");
		
		// With unknown set, an empty name is replaced by localized string 79.
		if (unknown && result.equals(""))
		{
			Api.getInstance();
			result = Localizer.getString(79);
		}
		
		return result;
	}
	
	public final String getPicSquare()
	{
		return (String) fields.get("pic_square");
	}
	
	public final String getCell()
	{
		return (String) fields.get("cell");
	}
	
	public final String getPhone()
	{
		return (String) fields.get("phone");
	}
	
	public final String getLastName()
	{
		return (String) fields.get("last_name");
	}

	public final void setUpdatedAt(long updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	public final boolean isSameAs(User other)
	{
		if (fieldEquals(this, other, "uid") && fieldEquals(this, other, "name") && fieldEquals(this, other, "pic_square") && fieldEquals(this, other, "cell") && fieldEquals(this, other, "phone") && fieldEquals(this, other, "last_name") && recordId == other.recordId && ((source == null && other.source == null) || (source != null && other.source != null && source.isSameAs(other.source))))
		{
			return true;
		}
		
		return false;
	}
}
