/*
 * BaseWidget with a ProfileBar label placed one level above it. The scroll offset is set to the
 * label's height, so the tab bar and its children start below the label. The widget listens to its
 * own tab bar, adding itself only once and removing itself on hide, and passes each state change
 * to the label.
 */
package unnamed;

public abstract class ListItem
extends BaseWidget
implements ChangeListener {

	public ProfileBar label;
	private int labelHeight;

	public ListItem(int index, String text, int level) {
		super(level);
		label = new ProfileBar(getClock(), text, false);
		label.setVisible(false);
		label.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, level + 1);
		addChild(label);
		labelHeight = label.getMinHeight();
		setScrollOffset(labelHeight);
		if (children2.listeners.indexOf(this) < 0) {
			children2.listeners.addElement(this);
		}
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (label != null) {
			label.setVisible(visible);
		}
	}

	public void setAnimating(boolean animating) {
		super.setAnimating(animating);
		label.setVisible3(animating);
	}

	public final void onHide() {
		if (children2 != null) {
			children2.listeners.removeElement(this);
		}
		super.onHide();
	}

	public final void onStateChanged(boolean showTabBar) {
		if (label != null) {
			label.setUploadEnabled2(showTabBar);
		}
	}

}
