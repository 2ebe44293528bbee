package unnamed;

/**
 * A screen container that shows a content page.
 */
public final class ShowScreen
    extends ScreenBase
{
  /**
   * Constructor
   *
   * @param priority the screen priority
   */
  public ShowScreen(int priority)
  {
    super.visible = true;
    setPosition(LayoutItem.originX << 8,
                LayoutItem.originY << 8);
    setFocusable(false);
    setPriority(priority);
  }

  public final void initContent()
  {
    LayoutItem page = new ContentPage();
    addChild(page);
    // Placed at offset 0,0 within this screen.
    page.setSize(0, 0);
  }

  public final void onExit()
  {
    // Children are dropped on exit. initContent adds a fresh ContentPage each time it runs.
    clearChildren();
  }

  public final void handleEvent(KeyState ks) {
    // do nothing
  }

}
