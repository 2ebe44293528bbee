/*
 * Places the items of an ItemContainer on pages of itemsPerPage cells. Each page is a row centred
 * on x = 0 at height page*cellHeight + cellHeight/2. The items counted are those below
 * getFocusIndex(). onGroupUpdated lays out every page in turn, onGroupDisposed lays out only the
 * last one, and onGroupKey moves between pages by disabling a neighbouring item. Positions are
 * handed over shifted left by 8 bits.
 */
package unnamed;

public final class ColumnLayout implements ItemGroupListener {
	/**Layout mode; only mode 1 is handled*/
	private int mode = 1;

	private int itemsPerPage = 2;
	private int cellWidth;
	private int cellHeight;
	private int gap;

	/**
	 *
	 * @param p_gap    the size of the gap between items.
	 * @param p_cellHeight the size of an item cell, regardless of content.
	 *
	 */
	public ColumnLayout(final int p_gap, final int p_cellHeight) {
		cellWidth = 10;
		cellHeight = p_cellHeight;
		gap = p_gap;
	}

	/**
	 * Even counts straddle the centre line and odd counts put the middle item at x = 0; the item
	 * indices come from p_pageIdx, not from p_firstIndex. For two items, idx 0 goes to
	 * -cellWidth/2-gap/2 and idx 1 to the mirror of that. For three items, item 1 is centred and
	 * items 0 and 2 sit at ±(gap+cellWidth).
	 */
	private void layoutRange(
			int p_firstIndex, int p_lastIndex, final int p_pageIdx,
			final ItemContainer p_group) {

		final int numItems = p_lastIndex - p_firstIndex + 1;

		int x;
		int rightX;
		int idx;
		int rightIdx;

		final boolean evenCase = (numItems%2) == 0;

		final int pageCount = getPageCount(p_group);
		if (evenCase) {
			idx = (numItems/2)-1;
			rightIdx = (numItems/2);
			x = -cellWidth/2 - gap/2;
			rightX = cellWidth/2 + gap/2;
		} else {
			// When numItems is 1, idx becomes -1, so only the centred item is placed and the loop
			// below does not run.
			idx = (numItems/2)-1;
			rightIdx = (numItems/2)+1;
			placeCell(p_group.getItem((numItems/2)+(p_pageIdx * itemsPerPage)),0,p_pageIdx);
			x = -gap-cellWidth;
			rightX = gap+cellWidth;
		}

		// Place items pairwise, moving outwards from the middle
		while (idx >= 0) {
			placeCell(p_group.getItem(idx+(p_pageIdx * itemsPerPage)),x,p_pageIdx);
			placeCell(p_group.getItem(rightIdx+(p_pageIdx * itemsPerPage)),
					rightX,p_pageIdx);
			idx--;
			rightIdx++;
			x = x-gap-cellWidth;
			rightX = rightX+gap+cellWidth;
		}

		return;
	}//layoutRange

	/**
	 * Both content and root get the same point, shifted by 8 bits, so x = -5 becomes -1280.
	 * StatusItemView returns null content, so only its root is moved.
	 */
	private void placeCell(
			final Component p_item, final int p_x, final int p_pageIndex) {
		final int fx = p_x;
		final int fy = 0 + p_pageIndex*cellHeight + cellHeight/2;
		if (p_item.getContent() != null)
			p_item.getContent().setSize(fx<<8, fy<<8);
		p_item.getRoot().setSize(fx<<8, fy<<8);
	}

	/**
	 * Rounds up: a focus index of 3 or 4 gives 2 pages when itemsPerPage is 2.
	 */
	private int getPageCount(final ItemContainer p_group) {
		if (p_group.getFocusIndex() % itemsPerPage == 0) {
			return p_group.getFocusIndex() / itemsPerPage;
		}
		return (p_group.getFocusIndex() / itemsPerPage) + 1;
	}

	private int getCurrentPage(final ItemContainer p_group) {
		return p_group.getItemCount() / itemsPerPage;
	}

	/**
	 * Finds how many items sit on the last page and lays out only that page. A focus index of 5
	 * gives page 2 with items 4..4, and 4 gives page 1 with items 2..3. A focus index of 0 gives
	 * the range -2..-1, so numItems is 0 and nothing is placed.
	 */
	public void onGroupDisposed(final ItemContainer p_group) {
		int lastPageCounter = p_group.getFocusIndex() % itemsPerPage;
		int currentPage;

		if (lastPageCounter == 0) {
			lastPageCounter = itemsPerPage;
			currentPage = (p_group.getFocusIndex() / itemsPerPage) - 1;
		} else {
			currentPage = p_group.getFocusIndex() / itemsPerPage;
		}

		final int firstIndex = p_group.getFocusIndex() - lastPageCounter;
		final int lastIndex = p_group.getFocusIndex() - 1;

		switch (mode) {
			case 1 : {
				layoutRange(firstIndex, lastIndex, currentPage, p_group);
			}
			break;
			default:
				break;
		}
		return;
	}//onGroupDisposed

	/**
	 * Walks the items in chunks of itemsPerPage and clips the last chunk. A focus index of 5 gives
	 * pages 0, 1 and 2 with ranges 0-1, 2-3 and 4-4.
	 */
	public void onGroupUpdated(final ItemContainer p_group) {
		int firstIndex;
		int lastIndex;
		int pageCounter = 0;

		for (firstIndex = 0;
		     firstIndex < p_group.getFocusIndex();
		     firstIndex += itemsPerPage) {

			lastIndex = firstIndex + itemsPerPage - 1;

			if (lastIndex >= p_group.getFocusIndex()) {
				lastIndex = p_group.getFocusIndex() - 1;
			}

			switch (mode) {
				case 1 : {
					layoutRange(firstIndex, lastIndex, pageCounter, p_group);
				}
				break;
				default:
					break;
			}
			pageCounter++;
		}
		return;
	}

	/**
	 * Key 1 and key 2 are answered before any paging. Key 8 only acts before the last page and key
	 * 4 only after the first. The index to disable is derived from getItemCount(); key 8 clamps it
	 * to focusIndex-1.
	 */
	public boolean onGroupKey(
			final KeyState p_keys, final ItemContainer p_group) {
		if (p_keys.isHeld(1)) {
			return p_group.isFocused();
		}

		if (p_keys.isHeld(2)) {
			return p_group.isScrollable();
		}

		//Adjust the current page if necessary
		if (getPageCount(p_group) > 0) {
			if (p_keys.isHeld(8)) {
				if (getCurrentPage(p_group) < getPageCount(p_group)-1) {
					int topIdx = p_group.getItemCount()+itemsPerPage;
					if (topIdx >= p_group.getFocusIndex()) {
						topIdx = p_group.getFocusIndex()-1;
					}

					p_group.setItemEnabled(topIdx, false);
					return false;
				}
			} else if (p_keys.isHeld(4)) {
				if (getCurrentPage(p_group) > 0){
					int bottomIdx = p_group.getItemCount()-itemsPerPage;

					p_group.setItemEnabled(bottomIdx, false);
					return true;
				}
			}
		}
		return false;
	}//onGroupKey
}//ColumnLayout
