package unnamed;

import java.util.Hashtable;

/**
 * Class to implements a RSVP to an event on behalf of the logged in user.
 */
public final class RsvpEventRequest extends ApiRequest {
	private int rsvpStatus = -1;
	private String eventId = null;

	/**
	 * Class constructor
	 *
	 * @param listener
	 *            is notified when the request completes
	 * @param eventId
	 *            is the ID of the event we are RSVPing to
	 * @param rsvpStatus
	 *            is the RSVP status: 0 attending, 1 unsure, 2 declined
	 *
	 */
	public RsvpEventRequest(final CallbackListener listener,final String eventId, final int rsvpStatus) {
		callback = listener;
		this.eventId = eventId;
		this.rsvpStatus = rsvpStatus;
	}

	/**
	 * Starts the facebook.events.rsvp request
	 */
	public void start() {
		// errorCode starts at 1, and the invalid-status branch overwrites it with 2000.
		errorCode = 1;
		// Set the method string.
		final Hashtable methodParams = new Hashtable();
		methodParams.put("method", "facebook.events.rsvp");
		methodParams.put("eid", eventId);
		// Only the codes 0, 1 and 2 map to an rsvp_status string. Any other code sets 2000 and
		// skips the network call.
		switch (rsvpStatus) {
			case 0x00:
				methodParams.put("rsvp_status", "attending");
				break;
			case 0x01:
				methodParams.put("rsvp_status", "unsure");
				break;
			case 0x02:
				methodParams.put("rsvp_status", "declined");
				break;
			default:
				// invalid parameters
				errorCode = 2000;
				break;
		}

		// Only make request if no error.
		if (errorCode != 2000) {
			// Make the method call.
			final XmlNode resp = new XmlNode();
			errorCode = callMethod(methodParams, resp);

			// 0 means no error
			if (errorCode == 0) {
				// check if we have an events_rsvp_response node. The content will be
				// '1' if it was successful.
				if (resp.getName().equalsIgnoreCase("events_rsvp_response")
						&& !resp.getText().equalsIgnoreCase("1")) {
					errorCode = 1;
					Logger2.error("Could not rsvp event for logged in user.");
				}
			}
		}
		// The callback runs on every path, including an invalid status, where errorCode is 2000.
		if (callback != null)
			callback.onAttach(this);
	}
}
