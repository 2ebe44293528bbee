package unnamed;

/**
 * Mutable holder for one long timestamp, which starts at 0.
 */
public final class TimestampHolder
{
   public long timestamp;
}
