package unnamed;

/**
 * <p>
 * The CarouselPanel displays a set of rows held by a SelectableItemGroup and arranges them vertically around the focused
 * row.
 * </p>
 * <p>
 * A CarouselPanel provides functionality to handle key events and paint contents of the SelectableItemGroup.
 * </p>
 */
public final class CarouselPanel implements ItemGroupListener, ItemContainer, StatusListener {

	/** The chain holding the rows of the carousel panel. */
	public SelectableItemGroup chain;
	
	/** The vertical margin kept around the focused row. */
	public int spacing;
	
	/** The anchor flag of the carousel panel. */
	public int anchor;
	
	/**
	 * Creates and initializes a <code>CarouselPanel</code> instance.
	 * 
	 * @param taskScheduler
	 *            the <code>TaskScheduler</code> handed to the item chain.
	 */
	public CarouselPanel(TaskScheduler taskScheduler) {
		chain = new SelectableItemGroup(this, taskScheduler);
		chain.addListener((StatusListener) this);
		spacing = 100;
		anchor = 206;
	}

	/**
	 * Sets the vertical positions of the rows so that the row at <code>index</code> is at the <code>top</code>
	 * position. Preceding rows are placed above it and subsequent rows below it.
	 */
	private void placeAt(int index, int top) {
		setPosition(chain.getItem(index), top);

		// for previous items
		for (int i = index - 1; i >= 0; --i) {
			// x, y is relative to the top
			ListRow current, next;

			next = chain.getItem(i + 1);
			current = chain.getItem(i);
			int top2distance = ((LayoutItem) next.getSubtitleView()).height - 
				(((next.getSubtitleView().getMinHeight() / 2) + (current.getSubtitleView().getMinHeight() / 2)) << 8);
			setPosition(chain.getItem(i), top2distance);
		}

		// for subsequent items
		for (int i = index + 1; i < chain.items.size(); ++i) {
			// x, y is relative to the bottom
			ListRow current, next;

			next = chain.getItem(i - 1);
			current = chain.getItem(i);
			int top2distance = ((LayoutItem) next.getSubtitleView()).height + 
				(((next.getSubtitleView().getMinHeight() / 2) + (current.getSubtitleView().getMinHeight() / 2)) << 8);
			setPosition(chain.getItem(i), top2distance);
		}
	}

	/** Moves the row's views to the given vertical offset. */
	private static void setPosition(ListRow item, int top2distance) {
		item.getSubtitleView().setSize(0, top2distance);
		if (item.getTitleView() != null) {
			item.getTitleView().setSize(0, top2distance);
		}
	}

	public void onStatusCleared() {
		// place focused at 0
		placeAt(0, (-(spacing) / 2 +
				chain.getItem(0).getMinHeight() / 2) << 8);
	}
	
	/**
	 * { @inheritDoc }
	 */
	public void onStatusChanged(boolean forward) {
		// constrain scrolling so that the row for the focused item must remain
		// within the same range as the top and bottom rows

		// 32.8 fixed point value of the top and bottom lines of the items
		final int top = ((LayoutItem) chain.getItem(0).getSubtitleView()).height
				- ((chain.getItem(0).getMinHeight() * 1) / 2 << 8);
		final int bottom = ((LayoutItem) chain.getItem(chain.items.size() - 1)
				.getSubtitleView()).height
				+ ((chain.getItem(chain.items.size() - 1).getSubtitleView()
						.getMinHeight() * 1) / 2 << 8);
		final int focusedRow = ((LayoutItem) chain.selectedItem.getSubtitleView()).height;
		final int focusTop = focusedRow - top;
		final int focusBottom = bottom - focusedRow;

		// handle the top and bottom constraints
		int offset = 0;

		if (focusTop < (spacing / 2) << 8) {
			// align from the top
			offset = ((-spacing / 2) << 8)
					+ focusTop;
		} else if (focusBottom < (spacing / 2) << 8) {
			// align from the bottom
			offset = ((spacing / 2) << 8)
					- focusBottom;
		}

		placeAt(chain.cursorIndex, offset);
	}
	
	/**
	 * Adds the specified <code>item</code> to the list of items in the carousel panel.
	 * 
	 * @param item
	 *            the <code>ListRow</code> instance to be added to the carousel panel
	 * @see unnamed.SelectableItemGroup#addItem(ListRow)
	 */
	public void addItem(ListRow item) {
		chain.addItem(item);
	}

	/**
	 * { @inheritDoc }
	 */
	public ItemGroup getLayer() {
		return chain.rootContainer;
	}

	/**
	 * { @inheritDoc }
	 */
	public void clearItems() {
		chain.clearItems();
		chain = null;
	}

	/**
	 * Returns the {@code ListRow} at the specified {@code index} position. The {@code index} starts from zero to
	 * {@code size() - 1}.
	 * 
	 * @param index
	 *            the index position of the to be obtained from the carousel panel.
	 * @return the <code>ListRow</code> from the carousel panel
	 */
	public ListRow getItem(int index) {
		return chain.getItem(index);
	}

	/**
	 * Returns the scroll offset of the carousel panel.
	 * 
	 * @return an {@code int} value denoting the scroll offset of the carousel panel.
	 */
	public int getCurrentIndex() {
		return chain.cursorIndex;
	}

	/**
	 * Returns whether the chain can scroll back.
	 * 
	 * @see SelectableItemGroup
	 */
	public boolean isScrollable() {
		return chain.isScrollable();
	}

	/**
	 * { @inheritDoc }
	 */
	public boolean isFocused() {
		return chain.isFocused();
	}

	/**
	 * Passes the visibility of the row at the specified index position to the chain.
	 * 
	 * @see ItemContainer
	 */
	public void setItemEnabled(int index, boolean style) {
		chain.setItemEnabled(index, style);
	}

	/**
	 * { @inheritDoc }
	 */
	public boolean handleInput(KeyState input) {
		return chain.handleInput(input);
	}

	/**
	 * Returns whether the chain can scroll in the direction of the pressed key; <code>false</code> for other
	 * keys.
	 */
	public boolean onGroupKey(final KeyState input, final ItemContainer l) {
		boolean ret = false;

		if (input.isPressed(4)) {
			ret = chain.isFocused();
		} else if (input.isPressed(8)) {
			ret = chain.isScrollable();
		}

		return ret;
	}

	/**
	 * { @inheritDoc }
	 */
	public void setStyle(TileView gc) {
		chain.setStyle(gc);
	}

	/**
	 * { @inheritDoc }
	 */
	public void onGroupUpdated(ItemContainer l) {
		// listeners are not kept
	}

	/**
	 * { @inheritDoc }
	 */
	public void onGroupDisposed(ItemContainer l) {
		// listeners are not kept
	}

	/**
	 * { @inheritDoc }
	 */
	public int getItemCount() {
		return chain.items.size();
	}
}
