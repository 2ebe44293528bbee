/*
 * Interpolator with an empty update; reset() reapplies the screen's last state and clears its
 * pending handle.
 */
package unnamed;

final class DismissTask extends Interpolator
{
  private final StateHolder screen;

  DismissTask(StateHolder screen)
  {
    super(0, 100, 500, 5);
    this.screen = screen;
  }

  public void update()
  {
  }

  public void reset()
  {
    screen.onStateApplied(screen.lastState);
    screen.pendingHandle = null;
  }
}
