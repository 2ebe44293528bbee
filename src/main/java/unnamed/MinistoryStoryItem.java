/*
 * A news item whose typeName turns a numeric story type code into the name of its constant; for
 * example, 20 becomes MINISTORY_WALL_POST.
 */
package unnamed;

import java.util.Hashtable;

public final class MinistoryStoryItem extends NewsItem
{
	public MinistoryStoryItem(Hashtable hEntries)
	{
		// All handling of the entry table is left to NewsItem.
		super(hEntries);
		
	}
	
	/**
	 * Code 0 has its own unknown-type name. Any code not listed, such as 8, yields the generic
	 * text "Ministory: Unknown value".
	 */
	public String typeName(int t) {
		String s;
		switch (t) {
		case 3:
			s = "MINISTORY_CHANGE_RELATIONSHIP_STATUS";
			break;
		case 13:
			s = "MINISTORY_LEAVE_GROUP";
			break;
		case 4:
			s = "MINISTORY_CREATE_GROUP";
			break;
		case 16:
			s = "MINISTORY_TAGGED_IN_NOTE";
			break;
		case 14:
			s = "MINISTORY_CREATE_NOTE";
			break;
		case 12:
			s = "MINISTORY_JOIN_GROUP";
			break;
		case 18:
			s = "MINISTORY_TAGGED_IN_PHOTOS";
			break;
		case 7:
			s = "MINISTORY_ADD_PHOTOS";
			break;
		case 6:
			s = "MINISTORY_CREATE_PHOTO_ALBUM";
			break;
		case 32:
			s = "MINISTORY_SHARE_ADD_POST";
			break;
		case 20:
			s = "MINISTORY_WALL_POST";
			break;
		case 1:
			s = "MINISTORY_ADD_AFFILIATION";
			break;
		case 22:
			s = "MINISTORY_CHANGE_STATUS";
			break;
		case 24:
			s = "MINISTORY_CHANGE_MOBILE_PHONE";
			break;
		case 100:
			s = "MINISTORY_RECEIVED_WALL_POST";
			break;
		case 5:
			s = "MINISTORY_CREATE_EVENT";
			break;
		case 10:
			s = "MINISTORY_CHANGE_RSVP";
			break;
		case 21:
			s = "MINISTORY_ADD_FRIEND";
			break;
		case 2:
			s = "MINISTORY_REMOVE_AFFILIATION";
			break;
		case 0:
			s = "MINISTORY_UNKNOWN_STORY_TYPE";
			break;
		default:
			s = "Ministory: Unknown value";
			break;
		}
		return s;
	}

}
