/*
 * Callback interface that is passed an entry index through onIndexChanged.
 */
package unnamed;

public abstract interface IndexListener2
{
  public abstract void onIndexChanged(int entryIndex);

}
