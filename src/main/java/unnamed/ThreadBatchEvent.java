/*
 * Event carrying one page of ThreadSummary objects that InboxLoader sends to its handler.
 */
package unnamed;

import java.util.Vector;

public final class ThreadBatchEvent extends KeyValueRecord {
    public Vector items;
}
