/*
 * Screen item that builds a full-width title bar in onShow from a tiled background, a centred
 * one-line bold label with a one-pixel offset decoration, and a loading indicator; onHide clears
 * them. It is created disabled, and its minimum height is the bar image's height.
 */
package unnamed;

public final class TitleScreen extends ScreenItem
{
  public String title;
  public TextLabel titleLabel;
  private LoadingIndicator loadingIndicator;
  private ImageSource titleBarImage;
  private TileView titleBar;
  
  public TitleScreen(int zOrder)
  {
    setOrder(zOrder);
    setEnabled(false);
    this.title = "";
    this.titleBarImage = ResourceLookup.find("FullscreenTitleBar");
  }
  
  public final void onShow()
  {
    this.titleBar = new TileView(this.titleBarImage);
    this.titleBar.setScroll(LayoutItem.ALIGN_LEFT, this.titleBarImage.loader.totalA);
    
    this.titleLabel = new TextLabel(this.title, LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 16777215);
    this.titleLabel.addDecoration(1, 1, 5329233);
    this.titleLabel.setAlignment(2);
    this.titleLabel.setWidth(LayoutItem.ALIGN_LEFT - 50);
    this.titleLabel.setMaxLines(1);
    
    this.titleBar.anchor = 20;
    this.titleLabel.anchor = 3;
    
    addChild(this.titleBar);
    addChild(this.titleLabel);
    
    this.loadingIndicator = new LoadingIndicator(getClock(), true);
    // Places the indicator 12 pixels (3072/256) from the left and centred vertically in the bar; a
    // 30-pixel bar and 10-pixel indicator give (5 + 10) × 256.
    this.loadingIndicator.setSize(3072, 256 * (this.loadingIndicator.getMinHeight() / 2 + (this.titleBar.getMinHeight() - this.loadingIndicator.getMinHeight()) / 2));
    addChild(this.loadingIndicator);
    
    setPosition(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8);
    this.titleBar.setSize(0, 0);
    // The label is centred at half the width, half the bar's height below the bar's top.
    this.titleLabel.setSize(LayoutItem.ALIGN_LEFT / 2 << 8, this.titleBar.height + 256 * (this.titleBar.getMinHeight() / 2));
    this.focusable = true;
  }
  
  public final void onHide()
  {
    clear();
  }
  
  public final int getMinHeight()
  {
    // With no bar image the screen takes no height.
    if (this.titleBarImage == null) {
      return 0;
    }
    return this.titleBarImage.loader.totalA;
  }
  
  public final void setStyle(KeyState state) {}
}
