/*
 * Fetches one page of a mailbox thread's messages and attaches a sender User to each. Senders come
 * from the API cache first, otherwise as blank placeholders carrying only the author uid.
 * Placeholders are matched against the current user or filled by a single fetchUsers call. The
 * listener is notified at the end whatever the outcome, with progress non-zero if the call failed
 * or no current user was found.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ThreadMessagesRequest extends ApiRequest {

    private int limit;
	private int start;
	private String threadId;
	
	public Vector messages = new Vector();
	
    public ThreadMessagesRequest(TaskListener listener, String id, int offset) {
    	
        this.listener = listener;
        this.threadId = id;
        this.start = offset;
		// Always 50, the page size sent as the limit parameter.
		this.limit = Math.min(50, 50);
        
    }
    
    public void start() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.getThreadMessages");
        params.put("tid", threadId);
        params.put("start", "" + start);
        params.put("limit", "" + limit);
        ApiResponse response = new ApiResponse();
        progress = callApi(params, response, 3);
        
        if(progress == 0
        	&& response.getName().equalsIgnoreCase("mailbox_getThreadMessages_response")
        	) {
        	
        	for(int i = 0; i < response.getChildCount(); i++) {
                ApiResponse messageNode =
                        response.getChildAt(i);
                Message2 message = (Message2) ResponseBuilder.getInstance()
                        .buildResponse(15, messageNode);
                if(message != null) {
                	User user = null;
                	{
        				RecordCache2 cache = Api.getInstance().getCache();
        				if(cache != null) {
        					user = cache.getRecord(message.getAuthor(), false);
        				}
        			}
                	// With no cached record, a blank User holding only the author uid stands in;
                	// the empty-name checks below treat it as unresolved.
                	if(user == null) {
                		user = (User) ResponseBuilder.getInstance()
	                        .buildResponse(1, null);
                		
                		user.setUid(message.getAuthor());
                	}
                	
                	message.sender = user;
        			
                    messages.addElement(message);
        
                }
            }
        }
        
        User currentUser = null;
		try {
			currentUser = Api.getInstance().getCurrentUser();
		} catch (RequestException e) {
			
		}
        // A RequestException above leaves currentUser null. The request is then marked failed, but
        // it still goes on to resolve senders and notify the listener.
        if(currentUser == null || currentUser.getUid().length() == 0) {
            // No current user: flag the request as failed
            progress = 1;
        }
		
        String ownId = currentUser == null ? null : currentUser.getUid();
        StringList unknownIds = new StringList();
        for(Enumeration e = messages.elements(); e.hasMoreElements();) {
            Message2 message = (Message2) e.nextElement();
            if(message != null
            && message.sender != null
            && message.sender.getName(false).length() == 0) {
            	
            	// A null ownId never matches, so without a current user every unnamed sender is
            	// queued for lookup.
            	if (message.sender.getUid().equalsIgnoreCase(ownId))
            		message.sender = currentUser;
            	else
            		unknownIds.add(message.sender.getUid());
            }
        }

        Hashtable userMap = new Hashtable();
        // Senders are replaced only when fetchUsers returns 0 and the map holds their uid; any
        // others keep the placeholder.
        if (fetchUsers(unknownIds, userMap) == 0) {
            for(Enumeration e = messages.elements(); e.hasMoreElements();) {
                Message2 message = (Message2) e.nextElement();
                if(message != null
                && message.sender != null
                && message.sender.getName(false).length() == 0) {
                    User user = (User) userMap.get(message.sender.getUid());
                    if(user != null)
                        message.sender = user;
                }
            }
        }
        
        if(listener != null) {
	          listener.onComplete(this);
	    }
    }
}
