package unnamed;

import java.util.Vector;

/**
 * A popup dialog that lists labelled values.
 */
public final class AttributeList extends PopupDialog {

	private int count = 0;
	private Vector values = new Vector();

	public AttributeList(String title, String okLabel, String backLabel) {
		super(title, okLabel, backLabel);
	}
	public final void add(String label, String value) {
		final ListEntry item = new ListEntry(count, label, value);
		super.content.append(item);
		values.addElement(value);
		++count;
	}
	public final void onResult(int index) {
		// throws if no value was added at this index
		values.elementAt(index);
	}
}
