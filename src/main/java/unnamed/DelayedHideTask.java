package unnamed;

/**
 * Hides the owner dialog when reset() runs. update() does nothing.
 */
final class DelayedHideTask extends TimedTask
{
  private final PopupDialog owner;

  DelayedHideTask(PopupDialog dialog)
  {
    super(0, 1500);
    owner = dialog;
  }

  public void update()
  {
  }

  public void reset()
  {
    PopupDialog.hide(owner);
  }
}
