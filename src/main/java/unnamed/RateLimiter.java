/*
 * Declares a single query that reports a delay, in milliseconds, as a long (0 = go on now).
 */
package unnamed;

public abstract interface RateLimiter
{
  public abstract long getDelay();
}
