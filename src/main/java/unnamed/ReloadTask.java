/*
 * An Interpolator whose idle callback passes the owning ChoiceForm's selected kind to
 * onItemChanged and then closes the form; execute does nothing.
 */
package unnamed;

final class ReloadTask
  extends Interpolator
{
  private final ChoiceForm owner;
  
  ReloadTask(ChoiceForm form)
  {
    super(0, 0, 500, 0);
    this.owner = form;
  }
  
  public final void execute() {}
  
  public final void onIdle()
  {
    this.owner.onItemChanged(this.owner.selected.kind);
    this.owner.close(true);
  }
}
