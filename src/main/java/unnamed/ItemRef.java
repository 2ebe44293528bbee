package unnamed;

public final class ItemRef {

	 int index;

	/**
	 * Referenced widget.
	 */
	 public MenuItemWidget value;

	/**
	 * @param index Internal index.
	 * @param value Internal value.
	 */
	public ItemRef(int index,  MenuItemWidget value) {
		super();
		this.index = index;
		this.value = value;
	}

}
