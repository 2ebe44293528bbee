package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The initial loading screen.
 */
public final class SplashScreen
    extends Overlay
{
  /**
   * Starts at 1 so the first paint runs the start-up action. It is set to 0 afterwards.
   */
  private int pendingAction = 1;

  public SplashScreen(int globeType)
  {
    super((byte) 0);
    super.isModal = true;
    super.forwardType = 0;
    super.backType = 0;
    // Covers the screen minus the title bar's span, anchored at the origin.
    AlphaRect overlay = new AlphaRect(0x00ffffff, LayoutItem.screenWidth, LayoutItem.screenHeight
                                                                - TitledScreen.getInstance()
                                                                    .getSpan());
    overlay.anchor = Graphics.TOP | Graphics.LEFT;
    overlay.setLocation(LayoutItem.originX << 8,
             LayoutItem.originY << 8, -1);
    // Add content
    addChild(overlay);
    addChild(new BlueShaderScreen());
    setPriority(8000);
  }

  public final void initContent() {
  }

  /**
   * Overridden to paint the screen and then run the pending action once.
   *
   * @param canvas the <code>Graphics</code> object to be used for rendering the
   *        item
   */
  public final void paint(Graphics canvas)
  {
    super.paint(canvas);
    // Execute the appropriate action, if any
    switch (pendingAction)
    {
      case 1:
        MainController.getInstance().ensureHomeTab();
        BaseMidlet.instance.onStarted();
        break;

      default:
        // nothing to do
    }
    // Cleared after every paint, so ensureHomeTab and onStarted run at most once, and only after
    // super.paint has drawn the screen.
    pendingAction = 0;
  }

  /**
   * Overridden to hide the title/status bar labels.
   */
  public final void updateStatusBar()
  {
    TitledScreen.getInstance().setLabels("", "", "");
  }

  public final void handleEvent(KeyState ks) {
    // do nothing
  }

}
