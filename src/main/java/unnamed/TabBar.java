package unnamed;

import javax.microedition.lcdui.Image;

public final class TabBar extends FocusableItemList
{
  private TileView tabBackground;
  private AnimatedImage selector;
  private boolean hasSelection = false;
  private int selectedIndex = 0;
  private int hoverIndex = 0;
  private Job pendingAction;
  private EmptyPopup tooltipPopup = null;
  private TextLabel tooltipContent;
  private TileView tooltipLeft;
  private TileView tooltipCenter;
  private TileView tooltipRight;
  private static final Image selectorImage = TextUtil.loadImage("/menu_selector.png");
  
  public TabBar(ScreenItem paramScreenItem)
  {
    super(paramScreenItem);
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
  private static int indexOfId(int paramInt)
  {
    return 5 + selectorImage.getWidth() / 2 + paramInt * 40;
  }
  
  private void updateFocusStates()
  {
    if (this.pendingAction != null)
    {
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
  
  public final void removeAllChildren(boolean paramBoolean) {
	updateFocusStates();
    super.removeAllChildren(paramBoolean);
  }
  
  /* 选中项从 paramInt1 移动到 paramInt2 */
  protected final synchronized void onSelectionMoved(int paramInt1, int paramInt2) {
	updateFocusStates();
	if ((paramInt1 < 0) || (paramInt2 < 0)) return; 
    hasSelection = true; 
    this.selectedIndex = paramInt1;
    this.hoverIndex = paramInt2;
  }
  
  /* 为当前悬停的标签显示提示框 */
  protected final synchronized void refreshContent()
  {
    hasSelection = false;
	int index = hoverIndex;
    TabBar localui = this;
    localui.updateFocusStates();
    localui.tooltipContent = ((FocusItem)localui.items.elementAt(index)).labelView;
    if (localui.tooltipContent != null)
    {
      localui.tooltipPopup = new EmptyPopup();
      localui.tooltipPopup.setVisible(false);
      int tabX = indexOfId(index);
      localui.tooltipContent.setFonts(LauncherConfig.bodyFont, LauncherConfig.plainFont);
      int width = localui.tooltipContent.getMinWidth() + 12;
      int extraHeight = 0;
      if (localui.tooltipContent.getActiveFont() == LauncherConfig.plainFont) {
        extraHeight = LauncherConfig.plainFont.getHeight() - LauncherConfig.bodyFont.getHeight();
      }
      int centerWidth = localui.tooltipCenter.getMapWidth();
      int leftWidth = (width - centerWidth) / 2;
      if (tabX - (centerWidth / 2 + leftWidth) < 5) { leftWidth = tabX - centerWidth / 2 - 5; }
      if (leftWidth < 7) { leftWidth = 7; }//最小宽度7
      int rightWidth;
      if ((rightWidth = width - (centerWidth + leftWidth)) < 7) { rightWidth = 7; }
      /* 超出屏幕右边界时，向左收缩 */
      if (tabX + (centerWidth / 2 + rightWidth) > LayoutItem.ALIGN_LEFT - 5)
      {
        if ((rightWidth = LayoutItem.ALIGN_LEFT - 5 - (tabX + centerWidth / 2)) < 7) { rightWidth = 7; }
        if ((leftWidth = width - (centerWidth + rightWidth)) < 7) { leftWidth = 7; }
      }
      int startX;
      int leftX = startX = LayoutItem.ANCHOR_DEFAULT + (tabX - (centerWidth / 2 + leftWidth)) << 8;
      int y = localui.getAbsoluteY() - 256;
      localui.tooltipPopup.addChild(localui.tooltipLeft);
      localui.tooltipLeft.setScroll(leftWidth, extraHeight + 27);
      localui.tooltipLeft.setSizeWithDepth(leftX, y, 1);
      localui.tooltipLeft.setVisible(true);
      
      int centerX = leftX + (leftWidth << 8);
      localui.tooltipPopup.addChild(localui.tooltipCenter);
      localui.tooltipCenter.setScroll(centerWidth, extraHeight + 27);
      localui.tooltipCenter.setSizeWithDepth(centerX, y, 1);
      localui.tooltipCenter.setVisible(true);
      
      int rightX = centerX + (centerWidth << 8);
      localui.tooltipPopup.addChild(localui.tooltipRight);
      localui.tooltipRight.setScroll(rightWidth, extraHeight + 27);
      localui.tooltipRight.setSizeWithDepth(rightX, y, 1);
      localui.tooltipRight.setVisible(true);
      
      localui.removeChild(localui.tooltipContent);
      localui.tooltipPopup.addChild(localui.tooltipContent);
      localui.tooltipContent.anchor = 6;
      localui.tooltipContent.setSizeWithDepth(startX + 1536, localui.getAbsoluteY() + (-17 - extraHeight / 2 << 8), 2);
      localui.tooltipContent.setColor(3820415);
      localui.tooltipContent.setVisible(true);
      
      localui.tooltipPopup.setOrder(80);
      
      /* 显示提示框，并安排后续任务 */
      localui.tooltipPopup.show();
      localui.pendingAction = new DelayedShowTask(localui);
      localui.eventQueue.addTask(localui.pendingAction);
    }
  }
  
  /* 布局各标签图标和选中框 */
  protected final synchronized void layoutItems()
  {
    int centerY = getMinHeight() / 2 << 8;
    this.selector.setVisible(false);
    
    FocusItem localFocusItem;
    int j;
    int m;
    for (int i = 0; i < this.items.size(); i++)
    {
      localFocusItem = (FocusItem)this.items.elementAt(i);
      
      int k = 0;
      /* 选中移动过程中，按插值计算透明度 */
      if (hasSelection)
      {
        if (i == this.selectedIndex) {
        	k = interpolate(255, 0);
        } else if (i == this.hoverIndex) {
        	k = interpolate(0, 255);
        }       
      } 
      else if (localFocusItem.index == this.selectedId) {
    	  k = 255;
      }
      
      /* 标签中心点 */
      j = indexOfId(i) << 8;
      m = k >= 128 ? 1 : 0;
      

      if (m != 0) {
    	selector.setSizeWithDepth(j, centerY, -1);
        selector.setVisible(true);
      }

      if (localFocusItem.iconView != null)
      {
        localFocusItem.iconView.anchor = 3;
        localFocusItem.iconView.setSizeWithDepth(j, centerY, 0);
        localFocusItem.iconView.setVisible(true);
      }
    }
  }
  
  public final void setActive(boolean paramBoolean)
  {
    if (!paramBoolean) {
      updateFocusStates();
    }
    super.setActive(paramBoolean);
  }
  
  static void showSelector(TabBar paramui)
  {
    TabBar localui = paramui;
    if (paramui.tooltipPopup != null)
    {
      localui.tooltipPopup.setVisible(true);
      localui.pendingAction = new DelayedHideTask(localui);
      localui.eventQueue.addTask(localui.pendingAction);
    }
  }
  
  static void dismissTooltipOf(TabBar paramui)
  {
    paramui.updateFocusStates();
  }
}
