/*
 * A feed entry kept as attributes in the inherited values table, with a numeric type, a time and a
 * Vector of comments. The constructor first puts empty text, href and icon values, so those
 * getters return "" when the data lacks them. It then copies every attribute over them and parses
 * type and time; a parse failure is logged and leaves the field at its default. Numbered
 * attributes such as image0, image1 or uid0 are counted by probing keys until the first missing
 * one. The other optional getters return an empty string for absent keys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NewsItem
   extends Entity
{
   /**
    * Stays 0 unless the type attribute parses.
    */
   public int type = 0;
   public Vector comments = new Vector();
   public boolean commentsLoaded = false;
   /**
    * Set to the same parsed value as the inherited id.
    */
   public long time;

   public NewsItem(Hashtable attributes)
   {
      values.put("text", "");
      values.put("href", "");
      values.put("icon", "");
      Enumeration keys = attributes.keys();
      while (keys.hasMoreElements())
      {
         Object key = keys.nextElement();
         Object value = attributes.get(key);
         // Incoming attributes override the three empty defaults.
         values.put(key, value);
      }
      try
      {
         // Integer.parseInt throws NumberFormatException for null too, so a missing type is logged
         // just like a malformed one.
         type = Integer.parseInt((String)values.get("type"));
      }
      catch (NumberFormatException e)
      {
         Logger2.error("FbNewsItem.<init>(): Could not parse type information from data.");
      }
      try
      {
         // id and time are set only when parsing succeeds; on failure time stays 0.
         id = Long.parseLong((String)values.get("time"));
         time = id;
      }
      catch (NumberFormatException e)
      {
         Logger2.error("FbNewsItem.<init>(): Could not parse time information.");
      }
   }

   /**
    * Stores the given Vector itself, not a copy, together with the loaded flag.
    */
   public final void setComments(Vector data, boolean loaded)
   {
      comments = data;
      commentsLoaded = loaded;
   }

   public final String getText()
   {
      return (String)values.get("text");
   }

   public final String getHref()
   {
      return (String)values.get("href");
   }

   public final String getIcon()
   {
      return (String)values.get("icon");
   }

   /**
    * Counts from image0 upward and stops at the first gap; with image0, image1 and image3 present
    * it returns 2.
    */
   public final int getImageCount()
   {
      int i;
      for (i = 0; values.get("image" + i) != null; ++i);
      return i;
   }

   public final String getImage(int which)
   {
      Object value = values.get("image" + which);
      if (value == null)
         return "";
      return (String)value;
   }

   public final String getFbId()
   {
      Object value = values.get("fbid");
      if (value == null)
         return "";
      return (String)value;
   }

   /**
    * Same probing as for images, over uid0, uid1 and so on.
    */
   public final int getUidCount()
   {
      int i;
      for (i = 0; values.get("uid" + i) != null; ++i);
      return i;
   }

   public final String getUid(int which)
   {
      Object value = values.get("uid" + which);
      if (value == null)
         return "";
      return (String)value;
   }

   public final String getTarget()
   {
      Object value = values.get("target");
      if (value == null)
         return "";
      return (String)value;
   }

   /**
    * Prints the scalar fields, each image and uid the counters find, then each comment's own
    * toString. Time shows getId(), which the constructor set from the time attribute.
    */
   public String toString()
   {
      StringBuffer b = new StringBuffer("[NewsItem {\n");
      b.append("\tType=" + typeName(type) + ",\n");
      b.append("\tText=" + getText() + ",\n");
      int nImages = getImageCount();
      b.append("\tNrImages=" + nImages + ",\n");
      for (int i = 0; i < nImages; ++i)
         b.append("\tImage[" + i + "]=" + getImage(i) + ",\n");
      b.append("\tFBid=" + getFbId() + ",\n");
      b.append("\tTarget=" + getTarget() + ",\n");
      int nUids = getUidCount();
      b.append("\tNrUids=" + nUids + ",\n");
      for (int i = 0; i < nUids; ++i)
         b.append("\tUid[" + i + "]=" + getUid(i) + ",\n");
      b.append("\tHref=" + getHref() + ",\n");
      b.append("\tIcon=" + getIcon() + ",\n");
      b.append("\tTime=" + getId() + ",\n");
      b.append("\tComments:\n");
      int nComments = comments.size();
      b.append("\tNrComments=" + nComments + ",\n");
      for (int i = 0; i < nComments; ++i)
      {
         CommentData d = (CommentData)comments.elementAt(i);
         b.append(d.toString());
      }
      b.append("}]");
      return b.toString();
   }

   /**
    * Maps each known code to a name with the code in parentheses; any code missing from the switch
    * gives "Unknown value".
    */
   public String typeName(int type)
   {
      String typeStr = "Unknown value";
      switch (type)
      {
         case 0:
            typeStr = "UnknownStory(0)";
            break;
         case 1:
            typeStr = "AddAffiliationStory(1)";
            break;
         case 2:
            typeStr = "AddInterestStory(2)";
            break;
         case 5:
            typeStr = "AddPhotoToEventStory(5)";
            break;
         case 6:
            typeStr = "AddPhotoToGroupStory(6)";
            break;
         case 8:
            typeStr = "ApproveFriendStory(8)";
            break;
         case 9:
            typeStr = "ApproveRelationshipStory(9)";
            break;
         case 11:
            typeStr = "CreateGroupStory(11)";
            break;
         case 12:
            typeStr = "CreateEventStory(12)";
            break;
         case 13:
            typeStr = "CreatePhotoAlbumStory(13)";
            break;
         case 21:
            typeStr = "JoinGroupStory(21)";
            break;
         case 22:
            typeStr = "LeaveGroupStory(22)";
            break;
         case 32:
            typeStr = "RemoveInterestStory(32)";
            break;
         case 33:
            typeStr = "RemoveRelationshipStory(33)";
            break;
         case 38:
            typeStr = "RsvpYesEventStory(38)";
            break;
         case 46:
            typeStr = "UpdateProfileStatusStory(46)";
            break;
         case 56:
            typeStr = "WallPostUserStory(56)";
            break;
         case 60:
            typeStr = "ChangeProfilePictureStory(60)";
            break;
         case 62:
            typeStr = "ChangeRelationshipStatusStory(62)";
            break;
         case 63:
            typeStr = "UpdateProfileStory(63)";
            break;
         case 64:
            typeStr = "UploadMobilePhotoStory(64)";
            break;
         case 65:
            typeStr = "TaggedInPhotoStory(65)";
            break;
         case 66:
            typeStr = "CreateNoteStory(66)";
            break;
         case 68:
            typeStr = "TaggedInNoteStory(68)";
            break;
         case 79:
            typeStr = "SaveAlbumStory(79)";
            break;
         case 81:
            typeStr = "SaveNoteStory(81)";
            break;
         case 82:
            typeStr = "SavePhotoStory(82)";
            break;
         case 83:
            typeStr = "SaveProfileStory(83)";
            break;
         case 87:
            typeStr = "WallPostNoteStory(87)";
            break;
         case 92:
            typeStr = "SaveGroupStory(92)";
            break;
         case 94:
            typeStr = "SaveEventStory(94)";
            break;
         case 101:
            typeStr = "PhotoCommentStory(101)";
      }
      return typeStr;
   }
}
