package unnamed;

final class ReloadTask
  extends Interpolator
{
  private final BaseScreen4 owner;
  
  ReloadTask(BaseScreen4 paramBaseScreen4)
  {
    super(0, 0, 500, 0);
    this.owner = paramBaseScreen4;
  }
  
  public final void execute() {}
  
  public final void onIdle()
  {
    this.owner.onItemChanged(this.owner.selected.index);
    this.owner.close(true);
  }
}
