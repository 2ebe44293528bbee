/*
 * Positions list items two per row, with one row per page. onGroupUpdated walks the items in
 * row-sized slices, and onGroupDisposed lays out only the last row. Both go through layoutRow,
 * which centres a row on x = 0 and hands each cell to placeCell for its vertical slot. onGroupKey
 * steps between rows by calling setItemEnabled on the item one row away.
 */
package unnamed;

public final class GridPager implements ItemGroupListener {

	private int 	columns;
	private int 	spacing;
	private int 	rowHeight;
	private int 	cellWidth;
	/**
	 * Layout runs only in mode 1; with any other value both layout callbacks do nothing.
	 */
	private int 	mode = 1;

	public GridPager(int icon_big_dim, int icon_dim) {
		this.columns = 2;

		this.rowHeight = icon_dim;
		this.cellWidth = icon_big_dim;
		this.spacing = 10;
	}

	/**
	 * Works outward from the centre: an even row straddles x = 0, and an odd row puts its middle
	 * cell at 0. Cells are indexed from page * columns, not from first. With cellWidth 40 and
	 * spacing 10, a two-item row on page 1 puts item 2 at -25 and item 3 at 25.
	 */
	private void layoutRow(int first, int last, int page, ItemContainer list) {
		boolean even = (last - first + 1) % 2 == 0;
		int leftX,
				rightX,
				leftIndex,
				rightIndex;
		pageCount(list);
		if (even) {
			int columnsLimit = (last - first + 1) / 2;
			leftIndex = columnsLimit - 1;
			rightIndex = columnsLimit;
			leftX = -cellWidth / 2 - spacing / 2;
			rightX = cellWidth / 2 + spacing / 2;
		}
		else {
			int columnsLimit = (last - first + 1) / 2;
			leftIndex = columnsLimit - 1;
			rightIndex = columnsLimit + 1;
			leftX = -cellWidth - spacing;
			rightX = cellWidth + spacing;
			placeCell(list.getItem(columnsLimit + page * columns), 0, page);
		}
		for (int c = leftIndex; c >= 0; c--) {
			placeCell(list.getItem(c + page * columns), leftX, page);
			placeCell(list.getItem(rightIndex + page * columns), rightX, page);
			rightIndex++;
			leftX = leftX - cellWidth - spacing;
			rightX = rightX + cellWidth + spacing;
		}
	}

	private void placeCell(ListRow cell, int cellX, int page) {
		int rowY = 0;
		// Each page is one row tall, so the cell sits at the vertical middle of that row;
		// rowHeight 60 on page 2 gives 150. Both coordinates are scaled by 256 before being passed
		// on.
		rowY += page * rowHeight;
		rowY += rowHeight / 2;
		if (cell.getTitleView() != null) {
			cell.getTitleView().setSize(cellX << 8, rowY << 8);
		}
		cell.getSubtitleView().setSize(cellX << 8, rowY << 8);
	}

	/**
	 * Calculates the total number of pages.
	 */
	private int pageCount(ItemContainer list) {
		// Rounds up: five items in two columns give three pages, and zero items give zero.
		if (list.getItemCount() % columns == 0) {
			return list.getItemCount() / columns;
		}
		return (list.getItemCount() / columns) + 1;
	}

	/**
	 * Determines the current page from the current selection.
	 */
	private int currentPage(ItemContainer list) {
		return (list.getCurrentIndex() / columns);
	}

	public void onGroupDisposed(ItemContainer list) {
		int limit, page;
		int summary = list.getItemCount() % columns;
		if (summary == 0) {
			limit = columns;
			page = (list.getItemCount() / columns) - 1;
		} 
		else {
			limit = summary;
			page = (list.getItemCount() / columns);
		}
		int row = list.getItemCount() - limit;
		int i = list.getItemCount() - 1;
		switch (mode) {
		case 1:
			layoutRow(row, i, page, list);
			break;
		default:
			break;
		}
	}

	public void onGroupUpdated(ItemContainer list) {
		int row = 0;
		int page = 0;
		while (row < list.getItemCount()) {
			int i = row + columns - 1;
			if (i >= list.getItemCount())
				// Last page
				i = list.getItemCount() - 1;
			switch (mode) {
			case 1:
				layoutRow(row, i, page, list);
				break;
			default:
				break;
			}
			row = i + 1;
			page++;
		}
	}

	public boolean onGroupKey(KeyState input, ItemContainer dataModel) {
        // Handle directional input
        if(input.isPressed(1)) {
            return dataModel.isFocused();
        }
        else if(input.isPressed(2)) {
            return dataModel.isScrollable();
        }

        // Handle pager input
        if (pageCount(dataModel) > 0) {
            if(input.isPressed(8)) {
                // Change page
                if (currentPage(dataModel) < (pageCount(dataModel) - 1)) {
                	// The target is one row further on, clamped to the last item; with five items
                	// and current index 3 it becomes 4.
                	int idx = dataModel.getCurrentIndex() + columns;
                	if (idx >= dataModel.getItemCount())
                		idx = dataModel.getItemCount() - 1;
                    dataModel.setItemEnabled(idx, false);
                }
            }
            else if (input.isPressed(4)
                    && currentPage(dataModel) > 0)
            {
                // Change page
                dataModel.setItemEnabled(
                		dataModel.getCurrentIndex() - columns, false);
                return true;
            }
        }

        return false;
	}

}
