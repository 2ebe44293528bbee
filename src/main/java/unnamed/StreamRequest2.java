/*
 * Requests facebook.stream.get for the given source ids with a limit of 15, since Math.min(50, 15)
 * is always 15, and leaves sending the request to the inherited execute.
 */
package unnamed;

import java.util.Hashtable;

public final class StreamRequest2 extends StreamRequest {
    private String sourceIds;

    public StreamRequest2(TaskListener taskListener, String sourceIds2, boolean flag) {
        super(taskListener, flag);
        sourceIds = sourceIds2;
        limit = Math.min(50, 15);
    }

    public final void start() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.stream.get");
        params.put("limit", new StringBuffer().append("").append(limit).toString());
        params.put("source_ids", sourceIds);
        execute(params);
    }
}
