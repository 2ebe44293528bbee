/*
 * Callback for a change in highlight state that returns a boolean result.
 */
package unnamed;

public interface Condition {
  public boolean setHighlighted(boolean state);
}
