/*
 * Content-less screen item used as a container; hiding it calls clear().
 */
package unnamed;

final class EmptyPopup extends ScreenItem
{
  private EmptyPopup(byte ignored) {}
  
  public final void onShow() {}
  
  public final void onHide()
  {
    clear();
  }
  
  public final void setStyle(KeyState state) {}

  EmptyPopup()
  {
    this((byte)0);
  }
}
