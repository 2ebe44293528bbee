/*
 * Declares a single query that reports a size as a long.
 */
package unnamed;

public abstract interface SizeProvider
{
  public abstract long getSize();
}
