package unnamed;

/**
 * Shows the owner tab bar's tooltip when onIdle() runs. execute() does nothing.
 */
final class DelayedShowTask extends PeriodicTask {
  private final TabBar owner;

  DelayedShowTask(TabBar dialog)
  {
    super(0, 300);
    owner = dialog;
  }

  public void execute()
  {
  }

  public void onIdle()
  {
    TabBar.showSelector(owner);
  }
}
