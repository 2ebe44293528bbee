/*
 * Fetches the user's pending notifications in one API call and turns each kind into FacebookEvent
 * items. start reads the summary response and then handles each section it contains: it builds a
 * message item directly, and it calls fetchPokes, processFriendRequests, processGroupInvites and
 * processEventInvites for the other sections. All of these feed addNotification, which keeps the
 * shared notifications vector sorted by highest timestamp first. A final pass looks up users for
 * contacts with empty names, and then start reports to the listener. Each callApi result
 * overwrites the inherited progress field, so progress holds the last call's outcome when the
 * listener runs.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GetNotificationsRequest extends ApiRequest
{
    /**
     * Filled by addNotification in descending timestamp order. start never clears it, so a second
     * start adds to the earlier entries.
     */
    public Vector notifications = new Vector();

    public GetNotificationsRequest(final TaskListener callback)
    {
       super.listener = callback;
    }

    public final void start()
    {
       // Set to 1 before the call. callApi's return value replaces it, and 0 is the only value
       // treated as success below.
       progress = 1;
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.notifications.get");

       final ApiResponse responseNode = new ApiResponse();
       progress = callApi(paramTable, responseNode, 3);
       // Sections are read only from a successful response whose root is
       // notifications_get_response. Otherwise start goes straight to the name-fill pass, which
       // then sees only earlier entries.
       if (progress == 0 && responseNode.getName().equalsIgnoreCase("notifications_get_response"))
       {
          final ApiResponse messagesNode = responseNode.getChild("messages");
          final ApiResponse pokesNode = responseNode.getChild("pokes");
          final ApiResponse friendReqsNode = responseNode.getChild("friend_requests");
          final ApiResponse grpInvitesNode = responseNode.getChild("group_invites");
          final ApiResponse evtInvitesNode = responseNode.getChild("event_invites");

          // Fetch Messages
          ApiResponse unreadMsg = null;
          // Messages become a single item of kind 9, built from the whole messages node, and only
          // when its unread count parses to a number above 0. A non-numeric count is logged and
          // skipped.
          if (messagesNode != null && (unreadMsg = messagesNode.getChild("unread")) != null)
          {
             try
             {
                final int messageCount = Integer.parseInt(unreadMsg.getValue());
                if (messageCount > 0)
                {
                   final FacebookEvent ni = (FacebookEvent)ResponseBuilder.getInstance().buildResponse(9, messagesNode);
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
          ApiResponse unreadPoke = null;
          if (pokesNode != null)
          {
             if ((unreadPoke = pokesNode.getChild("unread")) != null)
             {
                try
                {
                   // Only the count is checked here; the poke details come from the separate call
                   // in fetchPokes.
                   final int pokeCount = Integer.parseInt(unreadPoke.getValue());
                   if (pokeCount > 0)
                   {
                      // Issued as a separate call, which overwrites progress. Every later call
                      // does the same, so progress ends up reflecting the last call made.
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
             // Only children named uid with non-empty values are kept, in document order.
             final Vector requestingUids = new Vector();
             for (int i = 0; i < friendReqsNode.getChildCount(); i++)
             {
                final ApiResponse uidNode;
                if ((uidNode = friendReqsNode.getChildAt(i)) != null && uidNode.getName().equalsIgnoreCase("uid"))
                {
                   final String uid = uidNode.getValue();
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
             // Builds a comma-separated list for the FQL IN clause. The separator is added only
             // before the second and later ids, so gids 1 and 2 give "1, 2".
             final StringBuffer invitedGids = new StringBuffer();

             for (int i = 0; i < grpInvitesNode.getChildCount(); i++)
             {
                final ApiResponse gid;
                if ((gid = grpInvitesNode.getChildAt(i)) != null && gid.getName().equalsIgnoreCase("gid"))
                {
                   final String gidstr = gid.getValue();

                   if (gidstr.length() > 0)
                   {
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
             // Same list building as for groups, over eid children.
             final StringBuffer invitedEids = new StringBuffer();

             for (int i = 0; i < evtInvitesNode.getChildCount(); i++)
             {
                final ApiResponse eid;
                if ((eid = evtInvitesNode.getChildAt(i)) != null && eid.getName().equalsIgnoreCase("eid"))
                {
                   final String eidstr = eid.getValue();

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
          final FacebookEvent ni = (FacebookEvent)notifEnumeration.nextElement();

          if (ni != null && ni.contact != null && ni.contact.getName(false).length() == 0)
          {
             uidsToFetch.add(ni.contact.getUid());
          }
       }

       final Hashtable fetchedFriends = new Hashtable();
       // Contacts are swapped only when fetchUsers returns 0. Uids missing from fetchedFriends
       // keep their unnamed contact.
       if (fetchUsers(uidsToFetch, fetchedFriends) == 0)
       {
        for (final Enumeration notifEnumeration = notifications.elements(); notifEnumeration.hasMoreElements();)
          {
             final FacebookEvent ni = (FacebookEvent)notifEnumeration.nextElement();

             if (ni != null && ni.contact != null && ni.contact.getName(false).length() == 0)
             {
                final User friend = (User)fetchedFriends.get(ni.contact.getUid());

                if (friend != null)
                {
                    ni.contact = friend;
                }
             }
          }
       }

       // The listener is read into a local once. It is told on success and failure alike, so it
       // has to check progress itself.
       final TaskListener cl = listener;
       if (cl != null)
           cl.onComplete(this);
    }

    /**
     * Issues its own pokes call and adds one item of kind 8 per poke child, attaching the cached
     * User for the poke's uid.
     */
    private void fetchPokes()
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.pokes.get");

       final ApiResponse responseNode = new ApiResponse();
       progress = callApi(paramTable, responseNode, 3);
       if (progress == 0 && responseNode.getName().equalsIgnoreCase("pokes_get_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final ApiResponse pokeNode;
             if ((pokeNode = responseNode.getChildAt(i)) != null && pokeNode.getName().equalsIgnoreCase("poke"))
             {
                final FacebookEvent pokeItem = (FacebookEvent)ResponseBuilder.getInstance().buildResponse(8, pokeNode);
                if (pokeItem == null)
                {
                   continue;
                }

                User fi = null;
                final RecordCache2 cache = Api.getInstance().getCache();
                if (cache != null)
                {
                   fi = (cache == null) ? null : cache.getRecord(pokeItem.getUid(), false);
                }
                if (fi == null) // If we failed, create a blank object and add it to the list of friends to lookup later.
                {
                   // The placeholder carries only the uid. The closing pass in start replaces
                   // contacts whose names are empty.
                   fi = (User)ResponseBuilder.getInstance().buildResponse(1, null);
                   fi.setUid(pokeItem.getUid());
                   Logger2.info("FbAPI::ProcessGetNotificationThreadMessages(): Failed to lookup uid \"" + pokeItem.getUid() + "\" in friend cache! Adding to fetch list.");
                }

                pokeItem.contact = fi;

                addNotification(pokeItem);
             }
          }
       }
    }

    /**
     * Makes no API call. Each uid becomes an item of kind 10 whose contact comes from the cache
     * or, on a cache miss, from a placeholder User holding just that uid. Duplicate uids give
     * duplicate items.
     */
    private void processFriendRequests(final Vector requestingUids)
    {
        // Fetch enough friend information to display to user.
        for (final Enumeration _friendReqEnumeration = requestingUids.elements(); _friendReqEnumeration.hasMoreElements();)
        {
           final String requestingUid = (String)_friendReqEnumeration.nextElement();

           final FacebookEvent friendReq = (FacebookEvent)ResponseBuilder.getInstance().buildResponse(10, null);

           if (friendReq != null)
           {
              friendReq.setUid(requestingUid);

              User fi = null;

              final RecordCache2 cache = Api.getInstance().getCache();
              if (cache != null)
              {
                 fi = (cache == null) ? null : cache.getRecord(requestingUid, false);
              }

              if (fi == null)
              {
                 fi = (User)ResponseBuilder.getInstance().buildResponse(1, null);
                 fi.setUid(requestingUid);
                 Logger2.info("FbAPI::processGetNotificationFriendRequests(): Failed to lookup uid \"" + requestingUid + "\" in friend cache! Adding to fetch list.");
              }

              friendReq.contact = fi;

              addNotification(friendReq);
           }
        }
    }

    /**
     * Asks FQL for the gid and name of every invited group and adds one kind-11 item per group
     * row. Rows the builder rejects are skipped. The ids go into the query text as given.
     */
    private void processGroupInvites(final String invitedGids)
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.fql.query");
       paramTable.put("query", "SELECT gid,name FROM group WHERE gid IN (" + invitedGids + ")");
       final ApiResponse responseNode = new ApiResponse();

       progress = callApi(paramTable, responseNode, 3);
       if (progress == 0 && responseNode.getName().equalsIgnoreCase("fql_query_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final ApiResponse groupNode;
             if ((groupNode = responseNode.getChildAt(i)) != null && groupNode.getName().equalsIgnoreCase("group"))
             {
                final FacebookEvent groupItem = (FacebookEvent)ResponseBuilder.getInstance().buildResponse(11, groupNode);
                if (groupItem == null)
                {
                   continue;
                }

                addNotification(groupItem);
             }
          }
       }
    }

    /**
     * Same pattern as processGroupInvites, but for events, selecting event fields for the kind-12
     * builder.
     */
    private void processEventInvites(final String invitedEids)
    {
       final Hashtable paramTable = new Hashtable();
       paramTable.put("method", "facebook.fql.query");
       paramTable.put("query", "SELECT eid,name,event_type,start_time,end_time,creator,location FROM event WHERE eid IN (" + invitedEids + ")");
       final ApiResponse responseNode = new ApiResponse();

       progress = callApi(paramTable, responseNode, 3);
       if (progress == 0 && responseNode.getName().equalsIgnoreCase("fql_query_response"))
       {
          for (int i = 0; i < responseNode.getChildCount(); i++)
          {
             final ApiResponse eventNode;
             if ((eventNode = responseNode.getChildAt(i)) != null && eventNode.getName().equalsIgnoreCase("event"))
             {
                final FacebookEvent eventItem = (FacebookEvent)ResponseBuilder.getInstance().buildResponse(12, eventNode);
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
     * Inserts item before the first entry with a smaller timestamp, which keeps the vector in
     * descending order. Example: timestamps 50, 30 with a new 40 give 50, 40, 30. A new 30 is
     * appended after the old 30.
     */
    private void addNotification(final FacebookEvent item)
    {
      boolean inserted = false;

       if (notifications.size() > 0)
       {
          for (int i = 0; !inserted && i < notifications.size(); i++)
          {
             final FacebookEvent current = (FacebookEvent)notifications.elementAt(i);

             // The strict less-than is what places ties after earlier arrivals.
             if (current.getTimestamp() < item.getTimestamp())
             {
                notifications.insertElementAt(item, i);
                inserted = true;
             }
          }
       }
       // Reached when the vector is empty or when every entry's timestamp is at least the new one.
       if (!inserted)
       {
           notifications.addElement(item);
       }
    }
}
