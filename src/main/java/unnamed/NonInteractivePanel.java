package unnamed;

public final class NonInteractivePanel extends SelectableItem {
	public NonInteractivePanel( int h ) {
		setSize2(LayoutItem.screenWidth, h);
	}
	
	public final boolean isSelectable() {
		return false;
	}
	
	public final boolean handleKey( KeyState state ) {
		return false;
	}
}
