package unnamed;

/**
 * Ends the owner tab bar's tooltip when onIdle() runs. execute() does nothing.
 */
final class DelayedHideTask extends PeriodicTask
{
  private final TabBar owner;

  DelayedHideTask(TabBar dialog)
  {
    super(0, 1500);
    owner = dialog;
  }

  public void execute()
  {
  }

  public void onIdle()
  {
    TabBar.dismissTooltipOf(owner);
  }
}
