/*
 * Callback receiving one boolean result through onResult.
 */
package unnamed;

public abstract interface Callback2
{
  public abstract void onResult(boolean active);
}
