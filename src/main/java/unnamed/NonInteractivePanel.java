/*
 * Fixed-height row that can never be selected and ignores every key.
 */
package unnamed;

public final class NonInteractivePanel extends SelectableItem {
	public NonInteractivePanel( int h ) {
		setSize2(LayoutItem.ALIGN_LEFT, h);
	}
	
	public final boolean isSelectable() {
		return false;
	}
	
	public final boolean handleKey( KeyState state ) {
		return false;
	}
}
