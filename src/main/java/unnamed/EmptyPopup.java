package unnamed;

final class EmptyPopup extends ScreenItem
{
  private EmptyPopup(byte paramByte) {}
  
  public final void onShow() {}
  
  public final void onHide()
  {
    clear();
  }
  
  public final void setStyle(KeyState paramh) {}

  EmptyPopup()
  {
    this((byte)0);
  }
}
