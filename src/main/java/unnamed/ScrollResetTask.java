/*
 * An Interpolator that, once idle, reapplies the owner ToggleItem's appliedMode through
 * onModeChanged and clears the item's activeTask reference.
 */
package unnamed;

final class ScrollResetTask
  extends Interpolator
{
  private final ToggleItem owner;
  
  ScrollResetTask(ToggleItem item)
  {
    super(0, 100, 500, 5);
    this.owner = item;
  }
  
  public final void execute() {}
  
  public final void onIdle()
  {
    this.owner.onModeChanged(this.owner.appliedMode);
    this.owner.activeTask = null;
  }
}
