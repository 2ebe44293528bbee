/*
 * A base list row that stores the size passed to setSize2 as its minimum size and tracks a
 * selected flag. While a SoftkeysBar is attached, selection sets the bar's centre text to the
 * stored string and deselection clears it.
 */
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
  
  public void setSize2(int newWidth, int newHeight)
  {
    this.itemHeight = newHeight;
    this.itemWidth = newWidth;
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
  
  public void setFocused(boolean focus)
  {
    // Only real changes touch the softkeys bar, so repeated calls with the same value do not
    // overwrite text set elsewhere.
    if (this.selected != focus)
    {
      this.selected = focus;
      if (this.listener != null)
      {
        SoftkeysBar softkeys = this.listener;
        String centerText;
        if (this.selected) {
          centerText = this.listenerArg;
        } else {
          centerText = "";
        }
        softkeys.setCenterText(centerText);
      }
    }
  }
  
  public boolean isChecked()
  {
    return this.selected;
  }
  
  public final void setListener(SoftkeysBar softkeys, String centerText)
  {
    this.listener = softkeys;
    this.listenerArg = centerText;
    // Attaching while already selected shows the text at once instead of waiting for the next
    // focus change.
    if ((this.listener != null) && (this.selected)) {
      this.listener.setCenterText(centerText);
    }
  }
  
  public ItemGroup getSubtitleView()
  {
    return this;
  }
}
