/*
 * Interface for an object that can be reset, started and stopped, and that reports a count and an
 * elapsed time.
 */
package unnamed;

public abstract interface Response
{
  public abstract void reset();
  
  public abstract void start();
  
  public abstract void stop();
  
  public abstract int getCount();
  
  public abstract long getElapsed();
}
