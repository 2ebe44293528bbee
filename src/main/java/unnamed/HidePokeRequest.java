/*
 * Asks the server through callApi to hide pokes from one user id, then always notifies the
 * listener. progress ends as 0 only when the response is named pokes_hide_response and its value
 * parses to 1; it stays 1 for an empty or non-numeric value. When callApi returns non-zero, that
 * code is kept.
 */
package unnamed;

import java.util.Hashtable;

public final class HidePokeRequest extends ApiRequest {

    private String uid = "";

    public HidePokeRequest(TaskListener listener, String uid) {
        super();
        this.listener = listener;
        this.uid = uid;
    }

    public final void start() {
        
        Hashtable params = new Hashtable();
        params.put("method","facebook.pokes.hide");
        params.put("uid",uid);
        
        ApiResponse response = new ApiResponse();
        progress = callApi(params,response,3);
        
        if (progress == 0 && response.getName().equalsIgnoreCase("pokes_hide_response")) {
            String val = response.getValue();
            // Assumes failure until the value proves success.
            progress = 1;
            if(val.length() != 0) {
                try {
                    int result = Integer.parseInt(response.getValue());
                    if(result == 1) {
                        progress = 0;
                    }
                } catch (NumberFormatException nfe) { }
            }
        }

        if (listener != null) {
            listener.onComplete(this);
        }
    }
}
