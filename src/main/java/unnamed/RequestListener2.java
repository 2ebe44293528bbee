/*
 * Callbacks for a request's start, its response data keyed by request id, an error, a cancel and
 * its finish.
 */
package unnamed;

import java.util.Hashtable;

public interface RequestListener2
{
    void onResponse(String requestId, Hashtable responseData);

    void onError(String error);

    void onStart();

    void onFinish();

    void onCancel(String requestId);
}
