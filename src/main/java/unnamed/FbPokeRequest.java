/*
 * Sends a poke call with the target uid and turns the reply into errorCode. The request counts as
 * a success only when callMethod returns 0, the reply element is pokes_poke_response, and its text
 * is empty or parses to 1. Any other outcome is logged and errorCode is left non-zero. The
 * callback, if set, is notified either way.
 */
package unnamed;

import java.util.Hashtable;

public final class FbPokeRequest extends ApiRequest {
    private String uid = "";

    public FbPokeRequest(CallbackListener callback, String uid) {
        super.callback = callback;
        this.uid = uid;
    }

    public final void start() {
        Hashtable hashtable;
        (hashtable = new Hashtable()).put("method", "facebook.pokes.poke");
        hashtable.put("uid", uid);
        XmlNode response = new XmlNode();
        errorCode = callMethod(hashtable, response);
        if (errorCode == 0
                && response.getName().equalsIgnoreCase("pokes_poke_response")) {
            if (response.getText().length() != 0) {

                // Assume failure until the text parses to exactly 1. Non-numeric text is logged
                // and keeps code 1.
                errorCode = 1;
                try {
                    if (Integer.parseInt(response.getText()) == 1) {
                        errorCode = 0;
                    }
                } catch (NumberFormatException e) {
                    Logger2.error(new StringBuffer().append(
                            "FbPokeRequest::runRequest(): ").append(e.toString())
                            .toString());
                }
            }
        } else {
            // Also reached when callMethod returned 0 but the element name differs, in which case
            // the logged code is 0.
            Logger2.error(new StringBuffer().append(
                    "FbPokeRequest::runRequest(): CallMethod failed? "
                            + "Status code: ").append(errorCode).toString());
        }
        if (callback != null) {
            callback.onAttach(this);
        }
    }
}
