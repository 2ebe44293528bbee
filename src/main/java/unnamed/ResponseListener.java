/*
 * Callback that receives a response together with header and parameter tables.
 */
package unnamed;

import java.util.Hashtable;

public abstract interface ResponseListener extends ActionHandler
{
    void onResponse(final Response result, final Hashtable headers, final Hashtable params);
}
