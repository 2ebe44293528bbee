package unnamed;

/**
 * Shows the owner dialog when reset() runs. update() does nothing.
 */
final class DelayedShowTask extends TimedTask {
  private final PopupDialog owner;

  DelayedShowTask(PopupDialog dialog)
  {
    super(0, 300);
    owner = dialog;
  }

  public void update()
  {
  }

  public void reset()
  {
    PopupDialog.show(owner);
  }
}
