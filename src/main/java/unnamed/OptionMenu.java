package unnamed;

import java.util.Vector;

public final class OptionMenu extends PopupMenu {
  private int itemCount = 0;
  private Vector items = new Vector();
  
  public OptionMenu(String title, String leftLabel, String rightLabel) {
    super(title, leftLabel, rightLabel);
  }
  
  public final void addItem(String label, String value) {
    menuList.append(new MenuEntry(itemCount, label, value));
    items.addElement(value);
    itemCount++;
  }
  
  public final void requireItem(int index) {
    items.elementAt(index);
  }
}
