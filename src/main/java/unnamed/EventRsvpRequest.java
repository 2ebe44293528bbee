package unnamed;

import java.util.Hashtable;

public final class EventRsvpRequest extends ApiRequest {
	
	// The event to answer.
	private String	eventId;
	private int		status = -1;
	
	/**
	 * Default constructor.
	 * @param listener the request's listener
	 * @param eventId the event ID given by the API
	 * @param status 0 attending, 1 unsure, 2 declined
	 */
	public EventRsvpRequest(TaskListener listener, String eventId, int status) {
		this.eventId = null;
		this.status = -1;
		
		this.listener = listener;
		this.eventId = eventId;
		this.status = status;
	}
	
	public void start() {
		this.progress = 1;
		Hashtable params = new Hashtable();
		params.put("method", "facebook.events.rsvp");
		params.put("eid", eventId);
		
		switch (status) {
			case 0:
				params.put("rsvp_status", "attending");
				break;
			case 1:
				params.put("rsvp_status", "unsure");
				break;
			case 2:
				params.put("rsvp_status", "declined");
				break;
			default:
				progress = 2000;
		}
		
		if (progress != 2000) {
			ApiResponse response = new ApiResponse();
			progress = callApi(params, response, 3);
			
			// Function call successful?
			if(progress == 0) {
				// Resolve reply type
				if(response.getName().equalsIgnoreCase("events_rsvp_response")) {
					if(!response.getValue().equalsIgnoreCase("1")) {
						progress = 1;
					}
				}
			}
		}
		
		// Notify listener
		if(listener != null) {
			listener.onComplete(this);
		}
	}

}
