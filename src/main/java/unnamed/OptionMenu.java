/*
 * Adds label/value entries to the inherited menu, numbering each with a running index. Values are
 * kept in the same order, so they can be looked up by that index.
 */
package unnamed;

import java.util.Vector;

public final class OptionMenu extends OptionDialog {
  private int itemCount = 0;
  private Vector items = new Vector();
  
  public OptionMenu(String title, String leftLabel, String rightLabel) {
    super(title, leftLabel, rightLabel);
  }
  
  public final void addItem(String label, String value) {
    menu.addItem(new DialScreen(itemCount, label, value));
    items.addElement(value);
    itemCount++;
  }
  
  public final void onOptionChosen(int index) {
    items.elementAt(index);
  }
}
