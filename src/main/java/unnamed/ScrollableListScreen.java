/*
 * Shows a localized text in a clipped, centred dialog and lets the keys scroll it when it is
 * taller than the visible area. onShow builds the frame and the text item, and adds a scroll bar
 * with a ScrollHandler only when the text overflows. setStyle then moves the target offset that
 * the handler was set up with. Positions given to the container are scaled by 256, a left shift of
 * 8.
 */
package unnamed;

public final class ScrollableListScreen extends TransitionView
{
  SelectableItemGroup container;
  private UrlLink textField;
  AnimatedImage scrollBar;
  private SmoothedIntArray scrollController;
  int minScroll;
  int maxScroll;
  private int scrollOffset;
  private int visibleHeight;
  int innerWidth;

  public ScrollableListScreen()
  {
    super((byte) 0);
  }

  public final void onShow()
  {
    finished = true;
    transitionType = 4;
    nextTransitionType = 5;
    autoRestart = true;
    this.visibleHeight = (LayoutItem.ALIGN_RIGHT < 410 ? 211 : 281);
    this.textField = new UrlLink(Localizer.getString(196), LauncherConfig.plainFont, LauncherConfig.plainFont, 38, LayoutItem.ALIGN_LEFT - 68, false);

    // The height, 211 or 281 depending on LayoutItem.ALIGN_RIGHT, is capped at the text height
    // plus 30, and innerWidth is that minus 30: text 100 high gives 130 and an inner area of 100.
    int i = this.textField.getMinHeight() + 30;
    if (this.visibleHeight > i)
      this.visibleHeight = i;
    this.innerWidth = (this.visibleHeight - 30);
    // j places the clip so the inner area is centred on LayoutItem.ALIGN_MIDDLE.
    int j = LayoutItem.ALIGN_MIDDLE - this.innerWidth / 2;

    addChild(new DialogFrameHolder(this, this.visibleHeight));
    focusable = true;

    this.container = new SelectableItemGroup(getClock());
    this.container.rootContainer.setClip(38, j, 172, this.innerWidth);
    addChild(this.container.rootContainer);

    this.textField.setLineWidth(0);
    this.textField.setSelection(1);
    this.container.addItem(this.textField);
    this.textField.setHeightMode(20);
    this.textField.setSize(0, 3840);
    this.container.rootContainer.setPosition(0, (-(this.visibleHeight / 2) << 8));
    // Both limits start at the resting position; maxScroll stays there as the top limit.
    this.maxScroll = (this.minScroll = this.container.rootContainer.y);

    // Text taller than the visible area: add a scroll bar and let the keys scroll the content.
    if (this.textField.getMinHeight() > this.innerWidth) {
      // minScroll is lowered by the overflow: text 300 high in an inner area of 181 gives 119 << 8
      // of travel.
      this.minScroll -= (this.textField.getMinHeight() - this.innerWidth << 8);
      this.scrollBar = new AnimatedImage(TextUtil.loadImage("/scrollbar.png"));
      TileView background = new TileView(ResourceLookup.find("ScrollBarBackground"));
      background.setScroll(background.getMapWidth(), this.innerWidth - 2);
      background.setPosition(24832, 0);
      this.scrollBar.setSize(24832, -((this.innerWidth / 2 - this.scrollBar.getMinHeight() / 2) << 8));
      addChild(background);
      addChild(this.scrollBar);

      this.scrollController = new ScrollHandler(this);
      this.scrollController.outputBlend = 10;
      this.scrollController.setAll(this.container.rootContainer.y);
      this.scrollOffset = this.container.rootContainer.y;

      TaskScheduler scheduler = this.container.pointerScroller;
      if (scheduler != null)
        scheduler.addTask(this.scrollController);
    }
  }

  /**
   * Only acts when the text overflows. Key 4 raises and key 8 lowers the target offset by a fixed
   * step, and the result is clamped between minScroll and maxScroll before it is written to the
   * handler's values[0].
   */
  public final void setStyle(KeyState keys)
  {
    if (this.scrollController != null) {
      if (keys.isJustPressed(4))
        this.scrollOffset += 5120;
      else if (keys.isJustPressed(8)) {
        this.scrollOffset -= 5120;
      }

      if (this.scrollOffset < this.minScroll)
        this.scrollOffset = this.minScroll;
      if (this.scrollOffset > this.maxScroll) {
        this.scrollOffset = this.maxScroll;
      }
      this.scrollController.values[0] = this.scrollOffset;
    }
  }
}
