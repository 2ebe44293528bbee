/*
 * Contract for a list view: item add and remove notices, enable, selection, focus and highlight
 * state, key handling, refresh, loading and pause.
 */
package unnamed;

public interface ListView {
	public abstract void onItemAdded(int index, SelectionListener3 item);
	public abstract void onItemRemoved(int index, SelectionListener3 item);
	public void setEnabled2(boolean b);
	public boolean isSelected();
	public boolean isFocusable2();
	public abstract boolean handleKeyEvent(KeyState arg0);
	public void onRefresh();
	boolean isLoading();
	void onPause();
	public void setHighlighted(boolean flag);
}
