/*
 * Horizontal tab bar with tabs at fixed 40-pixel spacing over a tiled background and a selector
 * image behind the highlighted tab. onSelectionMoved records the old and new index, and
 * layoutItems fades between them. refreshContent then builds a tooltip popup for the new tab from
 * three tiles and its label, and queues a DelayedShowTask. showSelector reveals it and queues a
 * DelayedHideTask, while updateFocusStates cancels the task and hides the popup. Positions passed
 * to setSizeWithDepth are in 1/256 pixel, hence the shifts by 8.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TabBar extends FocusableItemList
{
  private TileView tabBackground;
  private AnimatedImage selector;
  private boolean hasSelection = false;
  private int selectedIndex = 0;
  private int hoverIndex = 0;
  /**
   * The single scheduled show or hide task, kept so it can be cancelled.
   */
  private Job pendingAction;
  /**
   * Non-null only while a tooltip exists; it holds the tooltip tiles and label while shown.
   */
  private EmptyPopup tooltipPopup = null;
  private TextLabel tooltipContent;
  private TileView tooltipLeft;
  private TileView tooltipCenter;
  private TileView tooltipRight;
  private static final Image selectorImage = TextUtil.loadImage("/menu_selector.png");
  
  public TabBar(ScreenItem screenItem)
  {
    super(screenItem);
    this.pendingAction = null;
    this.tooltipContent = null;
    this.tabBackground = new TileView(ResourceLookup.find("TabBarBackground"));
    this.tabBackground.setScroll(LayoutItem.ALIGN_LEFT, this.tabBackground.getMapHeight());
    this.tabBackground.anchor = 20;
    
    addChild(this.tabBackground);
    this.tabBackground.setSizeWithDepth(0, 0, -2);
    
    this.selector = new AnimatedImage(selectorImage);
    this.selector.anchor = 3;
    this.selector.setVisible(false);
    addChild(this.selector);
    
    this.tooltipLeft = new TileView(ResourceLookup.find("TabTooltipLeft"));
    this.tooltipLeft.anchor = 36;
    this.tooltipLeft.setVisible(false);
    addChild(this.tooltipLeft);
    
    this.tooltipCenter = new TileView(ResourceLookup.find("TabTooltipCenter"));
    this.tooltipCenter.anchor = 36;
    this.tooltipCenter.setVisible(false);
    addChild(this.tooltipCenter);
    
    this.tooltipRight = new TileView(ResourceLookup.find("TabTooltipRight"));
    this.tooltipRight.anchor = 36;
    this.tooltipRight.setVisible(false);
    addChild(this.tooltipRight);
  }
  
  public final int getMinHeight()
  {
    return this.tabBackground.getMinHeight() - 9;
  }
  
  /* 第paramInt个标签中心的横坐标 */
  private static int indexOfId(int index)
  {
    // Example: with a 30-pixel selector, tab 2 is centred at 5 + 15 + 80 = 100.
    return 5 + selectorImage.getWidth() / 2 + index * 40;
  }
  
  private void updateFocusStates()
  {
    if (this.pendingAction != null)
    {
      // Both flags are set on the job before it is dropped, marking the queued task as cancelled
      // and done.
      this.pendingAction.cancelled = true;
      this.pendingAction.finished = true;
      this.pendingAction = null;
    }
    if (this.tooltipPopup != null)
    {
      this.tooltipPopup.hide();
      this.tooltipPopup = null;
    }
  }
  
  public final void removeAllChildren(boolean recursive) {
	updateFocusStates();
    super.removeAllChildren(recursive);
  }
  
  /* 选中项从 fromIndex 移动到 toIndex */
  protected final synchronized void onSelectionMoved(int fromIndex, int toIndex) {
	updateFocusStates();
	// A negative index only dismisses the tooltip and leaves the fade state as it was.
	if ((fromIndex < 0) || (toIndex < 0)) return; 
    hasSelection = true; 
    this.selectedIndex = fromIndex;
    this.hoverIndex = toIndex;
  }
  
  /* 为当前悬停的标签显示提示框 */
  protected final synchronized void refreshContent()
  {
    hasSelection = false;
	int index = hoverIndex;
    TabBar bar = this;
    bar.updateFocusStates();
    // The tooltip text is the hovered item's own label, moved into the popup below; a tab without
    // a label gets no tooltip and no task.
    bar.tooltipContent = ((FocusItem)bar.items.elementAt(index)).labelView;
    if (bar.tooltipContent != null)
    {
      bar.tooltipPopup = new EmptyPopup();
      bar.tooltipPopup.setVisible(false);
      int tabX = indexOfId(index);
      bar.tooltipContent.setFonts(LauncherConfig.bodyFont, LauncherConfig.plainFont);
      int width = bar.tooltipContent.getMinWidth() + 12;
      int extraHeight = 0;
      if (bar.tooltipContent.getActiveFont() == LauncherConfig.plainFont) {
        // When the label falls back to plainFont, the tiles grow by the difference in font height.
        extraHeight = LauncherConfig.plainFont.getHeight() - LauncherConfig.bodyFont.getHeight();
      }
      int centerWidth = bar.tooltipCenter.getMapWidth();
      // Example: a 50-pixel label gives width 62, and with a 10-pixel centre tile each side starts
      // at 26. The left side then shrinks so the tooltip starts at least 5 pixels from the left,
      // and both sides stay at least 7.
      int leftWidth = (width - centerWidth) / 2;
      if (tabX - (centerWidth / 2 + leftWidth) < 5) { leftWidth = tabX - centerWidth / 2 - 5; }
      if (leftWidth < 7) { leftWidth = 7; }//最小宽度7
      int rightWidth;
      if ((rightWidth = width - (centerWidth + leftWidth)) < 7) { rightWidth = 7; }
      /* 超出屏幕右边界时，向左收缩 */
      if (tabX + (centerWidth / 2 + rightWidth) > LayoutItem.ALIGN_LEFT - 5)
      {
        // When the right side would pass ALIGN_LEFT - 5, it is cut to end there and the left side
        // takes the rest of the width, both again at least 7.
        if ((rightWidth = LayoutItem.ALIGN_LEFT - 5 - (tabX + centerWidth / 2)) < 7) { rightWidth = 7; }
        if ((leftWidth = width - (centerWidth + rightWidth)) < 7) { leftWidth = 7; }
      }
      int startX;
      // Shift binds looser than +, so the whole sum ANCHOR_DEFAULT + left edge is scaled by 256.
      int leftX = startX = LayoutItem.ANCHOR_DEFAULT + (tabX - (centerWidth / 2 + leftWidth)) << 8;
      // The tooltip row starts one pixel above the bar.
      int y = bar.getAbsoluteY() - 256;
      bar.tooltipPopup.addChild(bar.tooltipLeft);
      bar.tooltipLeft.setScroll(leftWidth, extraHeight + 27);
      bar.tooltipLeft.setSizeWithDepth(leftX, y, 1);
      bar.tooltipLeft.setVisible(true);
      
      int centerX = leftX + (leftWidth << 8);
      bar.tooltipPopup.addChild(bar.tooltipCenter);
      bar.tooltipCenter.setScroll(centerWidth, extraHeight + 27);
      bar.tooltipCenter.setSizeWithDepth(centerX, y, 1);
      bar.tooltipCenter.setVisible(true);
      
      int rightX = centerX + (centerWidth << 8);
      bar.tooltipPopup.addChild(bar.tooltipRight);
      bar.tooltipRight.setScroll(rightWidth, extraHeight + 27);
      bar.tooltipRight.setSizeWithDepth(rightX, y, 1);
      bar.tooltipRight.setVisible(true);
      
      bar.removeChild(bar.tooltipContent);
      bar.tooltipPopup.addChild(bar.tooltipContent);
      bar.tooltipContent.anchor = 6;
      // The label starts 6 pixels (1536/256) inside the left tile and is raised by 17 pixels plus
      // half the extra height.
      bar.tooltipContent.setSizeWithDepth(startX + 1536, bar.getAbsoluteY() + (-17 - extraHeight / 2 << 8), 2);
      bar.tooltipContent.setColor(3820415);
      bar.tooltipContent.setVisible(true);
      
      bar.tooltipPopup.setOrder(80);
      
      /* 显示提示框，并安排后续任务 */
      bar.tooltipPopup.show();
      // The popup is shown but still invisible from setVisible(false) above until the delayed task
      // reveals it.
      bar.pendingAction = new DelayedShowTask(bar);
      bar.eventQueue.addTask(bar.pendingAction);
    }
  }
  
  /* 布局各标签图标和选中框 */
  protected final synchronized void layoutItems()
  {
    // Every icon is centred vertically on half the bar's minimum height.
    int centerY = getMinHeight() / 2 << 8;
    this.selector.setVisible(false);
    
    FocusItem item;
    int tabX;
    int highlighted;
    for (int i = 0; i < this.items.size(); i++)
    {
      item = (FocusItem)this.items.elementAt(i);
      
      int alpha = 0;
      /* 选中移动过程中，按插值计算透明度 */
      if (hasSelection)
      {
        // During a move the old tab fades from 255 to 0 and the new one from 0 to 255; a tab is
        // highlighted at alpha 128 or more, and with one selector the later highlighted tab in the
        // loop takes it.
        if (i == this.selectedIndex) {
        	alpha = interpolate(255, 0);
        } else if (i == this.hoverIndex) {
        	alpha = interpolate(0, 255);
        }       
      } 
      else if (item.index == this.selectedId) {
    	  // With no move in progress, only the item whose index equals selectedId is highlighted.
    	  alpha = 255;
      }
      
      /* 标签中心点 */
      tabX = indexOfId(i) << 8;
      highlighted = alpha >= 128 ? 1 : 0;
      

      if (highlighted != 0) {
    	selector.setSizeWithDepth(tabX, centerY, -1);
        selector.setVisible(true);
      }

      if (item.iconView != null)
      {
        item.iconView.anchor = 3;
        item.iconView.setSizeWithDepth(tabX, centerY, 0);
        item.iconView.setVisible(true);
      }
    }
  }
  
  public final void setActive(boolean activate)
  {
    if (!activate) {
      updateFocusStates();
    }
    super.setActive(activate);
  }
  
  static void showSelector(TabBar tabBar)
  {
    TabBar bar = tabBar;
    // Does nothing if the tooltip was dismissed before this runs; otherwise reveals it and swaps
    // in a hide task.
    if (tabBar.tooltipPopup != null)
    {
      bar.tooltipPopup.setVisible(true);
      bar.pendingAction = new DelayedHideTask(bar);
      bar.eventQueue.addTask(bar.pendingAction);
    }
  }
  
  static void dismissTooltipOf(TabBar tabBar)
  {
    tabBar.updateFocusStates();
  }
}
