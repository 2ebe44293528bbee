/*
 * Builds a query that lists the numeric user ids it is given and, on start, sends it through
 * callApi. Each child of the response is turned into a StatusUpdate, stored by uid, and attached
 * to the matching cache entry when one exists. The listener is notified once start finishes,
 * whether or not the call succeeded.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserStatusLoader extends ApiRequest {
    /**
     * The length of the query with empty parentheses; the built query is exactly this long only
     * when no id was appended.
     */
    private static final int QUERY_PREFIX_LENGTH =
            "SELECT uid,status FROM user WHERE uid IN ()".length();
    private StringBuffer query = new StringBuffer("SELECT uid,status FROM user WHERE uid IN (");
    private Hashtable statusByUid = new Hashtable();

    public UserStatusLoader(TaskListener callback, Vector uids) {
        super.listener = callback;

        boolean first = true;

        for (int i = 0; i < uids.size(); i++) {
            String uid = (String) uids.elementAt(i);
            // Skipped ids leave no comma behind, because first changes only after an id has been
            // appended: ids "1", "x", "2" give "(1,2)".
            if (!isNumericId(uid)) {
                Logger2.error(new StringBuffer()
                        .append("Skipping malformed uid: ")
                        .append(uid)
                        .toString());
                continue;
            }

            if (!first) {
                this.query.append(",");
            }

            this.query.append(uid);
            first = false;
        }

        this.query.append(")");
    }

    /**
     * Accepts only non-empty strings made entirely of ASCII digits, so "123" passes and "12a" or
     * "" fail.
     */
    private static boolean isNumericId(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }

        return true;
    }

    public final void start() {
        if (this.query.length() <= QUERY_PREFIX_LENGTH) {
            // With no ids, progress is set to 2000 and no request is made.
            super.progress = 2000;
        } else {
            Hashtable params;
            (params = new Hashtable()).put("method", "facebook.fql.query");
            params.put("query", this.query.toString());
            ApiResponse response;
            super.progress = this.callApi(params, response = new ApiResponse(), 3);
            // Results are read only when progress is 0 and the response root is named
            // fql_query_response; children that build to null are skipped.
            if (super.progress == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
                RecordCache2 cache;
                cache = Api.getInstance().getCache();

                for (int i = 0; i < response.getChildCount(); i++) {
                    ApiResponse child;
                    StatusUpdate status;
                    if ((status = (StatusUpdate)
                                    ResponseBuilder.getInstance()
                                            .buildResponse(0, child = response.getChildAt(i)))
                            != null) {
                        this.statusByUid.put(status.getUid(), status);
                        Logger2.info(new StringBuffer()
                                .append("Status of user: ")
                                .append(status.getMessage())
                                .toString());
                        if (cache != null && cache.hasEntry(status.getUid())) {
                            cache.attachListener(status.getUid(), status);
                        }
                    }
                }
            }
        }

        // Runs on every path, including an empty id list or a failed call.
        if (super.listener != null) {
            super.listener.onComplete(this);
        }
    }

    public final Hashtable getResults() {
        return this.statusByUid;
    }
}
