/*
 * Callbacks for finished show and removal transitions and for focusability changes of list
 * targets.
 */
package unnamed;

public interface SelectionListener3 {
	public void onTargetShown(ListView target);
	public void onCancel();
	public void onChildChanged(ListView target, boolean focusable);
}
