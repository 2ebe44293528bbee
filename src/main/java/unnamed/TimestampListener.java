/*
 * Callback that receives a year together with a time in milliseconds.
 */
package unnamed;

public abstract interface TimestampListener {
    public void onTimestamp(int year, long msTime);
}
