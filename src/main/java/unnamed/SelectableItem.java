package unnamed;

public abstract class SelectableItem
  extends ItemGroup
  implements ListRow
{
  private int itemHeight;
  private int itemWidth;
  private SoftkeysBar listener = null;
  private String listenerArg = "";
  private boolean selected = false;
  
  public void setSize2(int paramInt1, int paramInt2)
  {
    this.itemHeight = paramInt2;
    this.itemWidth = paramInt1;
  }
  
  public int getMinHeight()
  {
    return this.itemHeight;
  }
  
  public int getMinWidth()
  {
    return this.itemWidth;
  }
  
  public ItemGroup getTitleView()
  {
    return null;
  }
  
  public abstract boolean isSelectable();
  
  public void setFocused(boolean paramBoolean)
  {
    if (this.selected != paramBoolean)
    {
      this.selected = paramBoolean;
      if (this.listener != null)
      {
        SoftkeysBar localSoftkeysBar = this.listener;
        String str;
        if (this.selected) {
          str = this.listenerArg;
        } else {
          str = "";
        }
        localSoftkeysBar.setCenterText(str);
      }
    }
  }
  
  public boolean isChecked()
  {
    return this.selected;
  }
  
  public final void setListener(SoftkeysBar paramSoftkeysBar, String paramString)
  {
    this.listener = paramSoftkeysBar;
    this.listenerArg = paramString;
    if ((this.listener != null) && (this.selected)) {
      this.listener.setCenterText(paramString);
    }
  }
  
  public ItemGroup getSubtitleView()
  {
    return this;
  }
}
