package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects messages, pokes, friend requests, group invites and event invites into one list, newest
 * first. The callback fires at the end even after a failed call.
 */
public final class GetNotificationsRequest extends ApiRequest
{
    public Vector notifications = new Vector();

    public GetNotificationsRequest(final CallbackListener callback)
    {
       super.callback = callback;
    }

    public final void start()
    {
       errorCode = 1;
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.notifications.get");

       final XmlNode responseNode = new XmlNode();
       errorCode = callMethod(paramTable, responseNode);
       // A failed call or an unexpected response skips all parsing, but the profile fetch and the
       // callback below still run.
       if (errorCode == 0 && responseNode.getName().equalsIgnoreCase("notifications_get_response"))
       {
          final XmlNode messagesNode = responseNode.getChild("messages");
          final XmlNode pokesNode = responseNode.getChild("pokes");
          final XmlNode friendReqsNode = responseNode.getChild("friend_requests");
          final XmlNode grpInvitesNode = responseNode.getChild("group_invites");
          final XmlNode evtInvitesNode = responseNode.getChild("event_invites");

          // Fetch Messages
          XmlNode unreadMsg = null;
          if (messagesNode != null && (unreadMsg = messagesNode.getChild("unread")) != null)
          {
             try
             {
                final int messageCount = Integer.parseInt(unreadMsg.getText());
                if (messageCount > 0)
                {
                   final NotificationItem ni = (NotificationItem)ItemDataFactory.getInstance().createItem2(9, messagesNode);
                   if (ni != null)
                   {
                       addNotification(ni);
                   }
                }
             }
             catch (final NumberFormatException e)
             {
                Logger2.info("FbGetNotificationsRequest::runRequest(): Messages " + e.toString());
             }
          }

          // Fetch Pokes.
          XmlNode unreadPoke = null;
          if (pokesNode != null)
          {
             if ((unreadPoke = pokesNode.getChild("unread")) != null)
             {
                try
                {
                   final int pokeCount = Integer.parseInt(unreadPoke.getText());
                   if (pokeCount > 0)
                   {
                      // Issued as a separate call, which overwrites errorCode. Every later call
                      // does the same, so errorCode ends up reflecting the last call made.
                      fetchPokes();
                   }
                }
                catch (final NumberFormatException e)
                {
                   Logger2.info("FbGetNotificationsRequest::runRequest(): Pokes " + e.toString());
                }
             }
          }

          // Fetch Friend Requests.
          if (friendReqsNode != null)
          {
             final Vector requestingUids = new Vector();
             // Only <uid> children with non-empty text are collected.
             for (int i = 0; i < friendReqsNode.getChildCount(); i++)
             {
                final XmlNode uidNode;
                if ((uidNode = friendReqsNode.getChildAt(i)) != null && uidNode.getName().equalsIgnoreCase("uid"))
                {
                   final String uid = uidNode.getText();
                   if (uid.length() > 0)
                       requestingUids.addElement(uid);
                }
             }

             if (requestingUids.size() > 0)
             {
                processFriendRequests(requestingUids);
             }
          }

          // Fetch Group Invites.
          if (grpInvitesNode != null)
          {
             final StringBuffer invitedGids = new StringBuffer();

             for (int i = 0; i < grpInvitesNode.getChildCount(); i++)
             {
                final XmlNode gid;
                if ((gid = grpInvitesNode.getChildAt(i)) != null && gid.getName().equalsIgnoreCase("gid"))
                {
                   final String gidstr = gid.getText();

                   if (gidstr.length() > 0)
                   {
                      // Builds the IN list, e.g. "12, 34" becomes "gid IN (12, 34)".
                      if (invitedGids.length() > 0)
                       invitedGids.append(", ");
                      invitedGids.append(gidstr);
                   }
                }
             }
             if (invitedGids.length() > 0)
             {
                processGroupInvites(invitedGids.toString());
             }
          }

          // Fetch Event Invites.
          if (evtInvitesNode != null)
          {
             final StringBuffer invitedEids = new StringBuffer();

             for (int i = 0; i < evtInvitesNode.getChildCount(); i++)
             {
                final XmlNode eid;
                if ((eid = evtInvitesNode.getChildAt(i)) != null && eid.getName().equalsIgnoreCase("eid"))
                {
                   final String eidstr = eid.getText();

                   if (eidstr.length() > 0)
                   {
                      if (invitedEids.length() > 0)
                       invitedEids.append(", ");
                      invitedEids.append(eidstr);
                   }
                }
             }
             if (invitedEids.length() > 0)
             {
                processEventInvites(invitedEids.toString());
             }
          }
       }

       // We may have failed to retrieve some friend information. If we need some fetch it.
       final StringList uidsToFetch = new StringList();
       for (final Enumeration notifEnumeration = notifications.elements(); notifEnumeration.hasMoreElements();)
       {
          final NotificationItem ni = (NotificationItem)notifEnumeration.nextElement();

          if (ni != null && ni.attachment != null && ni.attachment.getDisplayName(false).length() == 0)
          {
             uidsToFetch.add(ni.attachment.getUid());
          }
       }

       final Hashtable fetchedFriends = new Hashtable();
       // Placeholders are replaced only when the fetch returns 0. A uid missing from the result
       // keeps its placeholder.
       if (fetchUserProfiles(uidsToFetch, fetchedFriends) == 0)
       {
        for (final Enumeration notifEnumeration = notifications.elements(); notifEnumeration.hasMoreElements();)
          {
             final NotificationItem ni = (NotificationItem)notifEnumeration.nextElement();

             if (ni != null && ni.attachment != null && ni.attachment.getDisplayName(false).length() == 0)
             {
                final FriendItem friend = (FriendItem)fetchedFriends.get(ni.attachment.getUid());

                if (friend != null)
                {
                    ni.attachment = friend;
                }
             }
          }
       }

       // Read once into a local, so the null check and the call use the same reference.
       final CallbackListener cl = callback;
       if (cl != null)
           cl.onAttach(this);
    }

    private void fetchPokes()
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.pokes.get");

       final XmlNode responseNode = new XmlNode();
       errorCode = callMethod(paramTable, responseNode);
       if (errorCode == 0 && responseNode.getName().equalsIgnoreCase("pokes_get_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final XmlNode pokeNode;
             if ((pokeNode = responseNode.getChildAt(i)) != null && pokeNode.getName().equalsIgnoreCase("poke"))
             {
                final NotificationItem pokeItem = (NotificationItem)ItemDataFactory.getInstance().createItem2(8, pokeNode);
                if (pokeItem == null)
                {
                   continue;
                }

                FriendItem fi = null;
                final FriendCache cache = SessionHandler.getInstance().getCache();
                if (cache != null)
                {
                   fi = (cache == null) ? null : cache.getItem(pokeItem.getUid(), false);
                }
                if (fi == null) // If we failed, create a blank object and add it to the list of friends to lookup later.
                {
                   // Placeholder holding only the uid. Its empty display name puts it on the batch
                   // fetch list in start().
                   fi = (FriendItem)ItemDataFactory.getInstance().createItem2(1, null);
                   fi.setUid(pokeItem.getUid());
                   Logger2.info("FbAPI::ProcessGetNotificationThreadMessages(): Failed to lookup uid \"" + pokeItem.getUid() + "\" in friend cache! Adding to fetch list.");
                }

                pokeItem.attachment = fi;

                addNotification(pokeItem);
             }
          }
       }
    }

    private void processFriendRequests(final Vector requestingUids)
    {
        // Fetch enough friend information to display to user.
        for (final Enumeration _friendReqEnumeration = requestingUids.elements(); _friendReqEnumeration.hasMoreElements();)
        {
           final String requestingUid = (String)_friendReqEnumeration.nextElement();

           final NotificationItem friendReq = (NotificationItem)ItemDataFactory.getInstance().createItem2(10, null);

           if (friendReq != null)
           {
              friendReq.setUid(requestingUid);

              FriendItem fi = null;

              final FriendCache cache = SessionHandler.getInstance().getCache();
              if (cache != null)
              {
                 fi = (cache == null) ? null : cache.getItem(requestingUid, false);
              }

              if (fi == null)
              {
                 fi = (FriendItem)ItemDataFactory.getInstance().createItem2(1, null);
                 fi.setUid(requestingUid);
                 Logger2.info("FbAPI::processGetNotificationFriendRequests(): Failed to lookup uid \"" + requestingUid + "\" in friend cache! Adding to fetch list.");
              }

              friendReq.attachment = fi;

              addNotification(friendReq);
           }
        }
    }

    private void processGroupInvites(final String invitedGids)
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.fql.query");
       paramTable.put("query", "SELECT gid,name FROM group WHERE gid IN (" + invitedGids + ")");
       final XmlNode responseNode = new XmlNode();

       errorCode = callMethod(paramTable, responseNode);
       if (errorCode == 0 && responseNode.getName().equalsIgnoreCase("fql_query_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final XmlNode groupNode;
             if ((groupNode = responseNode.getChildAt(i)) != null && groupNode.getName().equalsIgnoreCase("group"))
             {
                final NotificationItem groupItem = (NotificationItem)ItemDataFactory.getInstance().createItem2(11, groupNode);
                if (groupItem == null)
                {
                   continue;
                }

                addNotification(groupItem);
             }
          }
       }
    }

    private void processEventInvites(final String invitedEids)
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.fql.query");
       paramTable.put("query", "SELECT eid,name,event_type,start_time,end_time,creator,location FROM event WHERE eid IN (" + invitedEids + ")");
       final XmlNode responseNode = new XmlNode();

       errorCode = callMethod(paramTable, responseNode);
       if (errorCode == 0 && responseNode.getName().equalsIgnoreCase("fql_query_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final XmlNode eventNode;
             if ((eventNode = responseNode.getChildAt(i)) != null && eventNode.getName().equalsIgnoreCase("event"))
             {
                final NotificationItem eventItem = (NotificationItem)ItemDataFactory.getInstance().createItem2(12, eventNode);
                if (eventItem == null)
                {
                   continue;
                }

                addNotification(eventItem);
             }
          }
       }
    }

    /**
     * Inserts before the first older item, keeping the list newest first. An equal timestamp goes
     * after the existing entries: inserting 20 into [30, 20, 10] gives [30, 20, 20, 10]. An empty
     * list just appends.
     */
    private void addNotification(final NotificationItem item)
    {
      boolean inserted = false;

       if (notifications.size() > 0)
       {
          for (int i = 0; !inserted && i < notifications.size(); i++)
          {
             final NotificationItem current = (NotificationItem)notifications.elementAt(i);

             if (current.getTimestamp() < item.getTimestamp())
             {
                notifications.insertElementAt(item, i);
                inserted = true;
             }
          }
       }
       if (!inserted)
       {
           notifications.addElement(item);
       }
    }
}
