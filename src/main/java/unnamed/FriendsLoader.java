/*
 * Loads the current user's friends into the friends table, keyed by uid, using one of two query
 * styles. It then fetches contact info for the collected uids and merges it into the same entries.
 * If progress is still 0 after the last call, every loaded user is written to the record cache.
 * progress holds the status of the most recent callApi call, and each call overwrites it. The
 * listener is notified at the end whether the load succeeded or failed.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class FriendsLoader extends ApiRequest {
   public Hashtable friends = new Hashtable();
   private boolean limited = false;
   private boolean secure;
   public boolean useMultiQuery = false;

   public FriendsLoader(TaskListener listener, boolean limited, boolean secure, boolean useMultiQuery) {
      this.listener = listener;
      this.limited = limited;
      this.secure = secure;
      this.useMultiQuery = useMultiQuery;
   }

   public final void start() {
      String userId = "";

      try {
         userId = Api.getInstance().getUserId();
      } catch (RequestException e) {
         super.progress = 2003;
      }

      if(userId.length() > 0) {
         StringBuffer uids;
         if(this.useMultiQuery) {
            uids = this.loadFriendsMultiQuery(userId);
         } else {
            uids = this.loadFriendsByIds(userId);
         }

         // Contact details are requested only when at least one uid was collected. Both loaders
         // return null when their call fails.
         if(uids != null && uids.length() > 0) {
            this.loadContactDetails(uids);
         }
      }

      // This tests the status of the last call made. A failed contact-info call therefore skips
      // caching even though the friends themselves were loaded.
      if(super.progress == 0) {
         RecordCache2 cache = Api.getInstance().getCache();
         Enumeration users = this.friends.elements();

         while(users.hasMoreElements()) {
            cache.putRecord((User)users.nextElement(), true, true);
         }

         // The cache timestamp is set to the current time only when limited is true, which is also
         // the case where the by-id query runs without its 20-row cap.
         if(this.limited) {
            cache.setTimestamp((new Date()).getTime());
         }
      }

      // Called on success and failure alike, with this loader as the response.
      if(this.listener != null) {
         this.listener.onComplete(this);
      }

   }

   /**
    * Sends two named queries in one call. The first gets up to 20 friends with a non-empty status,
    * newest status first. The second gets up to 20 friends by latest profile update. Returns the
    * new uids as a comma-separated list. It returns null when the call fails or the response root
    * has a different name.
    */
   private StringBuffer loadFriendsMultiQuery(String userId) {
      String queries = (new StringBuffer()).append("{\"query1\":\"SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2=").append(userId).append(") AND strlen(status.message)>0 ORDER BY status.time DESC LIMIT ").append(20).append("\",").append("\"query2\":\"SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2=").append(userId).append(") AND profile_update_time>0 ORDER BY profile_update_time DESC LIMIT ").append(20).append("\"}").toString();
      Hashtable params;
      (params = new Hashtable()).put("method", "facebook.fql.multiquery");
      params.put("queries", queries);
      ApiResponse response = new ApiResponse();
      // The last argument is 0 when secure and 1 otherwise, and callApi interprets it.
      super.progress = this.callApi(params, response, this.secure?0:1);
      StringBuffer uids = null;
      if(super.progress == 0 && response.getName().equalsIgnoreCase("fql_multiquery_response")) {
         uids = new StringBuffer();

         for(int resultIndex = 0; resultIndex < response.getChildCount(); ++resultIndex) {
            ApiResponse result;
            // Only children named fql_result that contain an fql_result_set are read; other
            // children are ignored.
            if((result = response.getChildAt(resultIndex)) != null && result.getName().equalsIgnoreCase("fql_result")) {
               if((result = result.getChild("fql_result_set")) != null) {
                  for(int userIndex = 0; userIndex < result.getChildCount(); ++userIndex) {
                     User user;
                     if((user = (User)ResponseBuilder.getInstance().buildResponse(1, result.getChildAt(userIndex))) != null) {
                        String uid = user.getUid();
                        // A user present in both query results is stored and listed once, and the
                        // first occurrence is kept.
                        if(!this.friends.containsKey(uid)) {
                           this.friends.put(uid, user);
                           uids.append(uid);
                           uids.append(",");
                        }
                     }
                  }
               }
            }
         }

         // Drops the trailing comma, so "a,b," becomes "a,b".
         if(uids.length() > 0) {
            uids.deleteCharAt(uids.length() - 1);
         }
      }

      return uids;
   }

   /**
    * Fetches contact info for the given uids. Each returned User is merged by the response builder
    * with the friend entry that has the same uid, and the merged object replaces that entry.
    */
   private void loadContactDetails(StringBuffer uids) {
      Hashtable params;
      (params = new Hashtable()).clear();
      params.put("method", "facebook.users.getContactInfo");
      params.put("uids", uids.toString());
      params.put("friends", "0");
      ApiResponse response = new ApiResponse();
      // Overwrites progress, which start then checks before caching.
      super.progress = this.callApi(params, response, 3);
      if(super.progress == 0 && response.getName().equalsIgnoreCase("users_getContactInfo_response")) {
         for(int index = 0; index < response.getChildCount(); ++index) {
            ApiResponse child = response.getChildAt(index);
            User contact;
            if((contact = (User)ResponseBuilder.getInstance().buildResponse(1, child)) != null) {
               User merged = (User)ResponseBuilder.getInstance().mergeResponses((User)this.friends.get(contact.getUid()), contact);
               this.friends.put(contact.getUid(), merged);
            }
         }
      }

   }

   /**
    * Single query for all friends ordered by name, capped at 20 rows unless limited is true.
    * Returns the uids comma-separated without a trailing comma, possibly empty. It returns null
    * when the call fails or the response root has another name.
    */
   private StringBuffer loadFriendsByIds(String userId) {
      StringBuffer query = new StringBuffer((new StringBuffer()).append("SELECT last_name,pic_square,status,profile_update_time,name,uid FROM user WHERE uid IN (SELECT uid1 FROM friend WHERE uid2 IN (").append(userId).append(")) ORDER BY name").toString());
      if(!this.limited) {
         query.append(" LIMIT 20");
      }

      Hashtable params;
      (params = new Hashtable()).put("method", "facebook.fql.query");
      params.put("query", query.toString());
      ApiResponse response = new ApiResponse();
      super.progress = this.callApi(params, response, this.secure?0:1);
      if(super.progress == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
         StringBuffer uids = new StringBuffer();

         for(int index = 0; index < response.getChildCount(); ++index) {
            ApiResponse child = response.getChildAt(index);
            User user;
            if((user = (User)ResponseBuilder.getInstance().buildResponse(1, child)) != null) {
               String uid = user.getUid();
               this.friends.put(uid, user);
               // The separator is written before every uid except the first, so unlike the
               // multi-query path no trimming is needed.
               if(uids.length() > 0) {
                  uids.append(",");
               }
               uids.append(uid);
            }
         }

         return uids;
      } else {
         return null;
      }
   }
}
