package unnamed;

import java.util.Vector;

public final class WrapContainer extends ItemGroup
		implements IndexListener2, StatusListener {

    private int				selectedIndex;
	private boolean			focused;
    private SelectableItem	selected;
    public ItemGroup		rows;

    private ItemGroup	footer,
							spacer;

	private int columns;

	private Vector rowWidths;

    /**
     * Constructs an empty container that places all items on one row.
     */
    public WrapContainer( byte noWrap ) {

    	initChildren();

		selectedIndex = -1;
		
		columns = -1;
		rowWidths = new Vector();
    }
    
    /**
     * Constructs an empty container that wraps items into rows of four.
     */
    public WrapContainer() {

    	initChildren();

		selectedIndex = -1;
		
		columns = 4;
		rowWidths = new Vector();
    }

	private void initChildren() {
        rows = new ItemGroup() ;
        
        spacer = new ItemGroup();
        spacer.setVisible(false);
        footer = new ItemGroup();

        addChild(footer);
        addChild(spacer);
        addChild(rows);
    }

    /**
     * Adds an item to the container. All positioning and layout will
     * be handled by this class.
     * @param item the child to be appended.
     */
    public void addItem(SelectableItem item) {

	    int xPos, yPos, rowHeight;
	    
    	if (rows.children.size() == 0) {
    		xPos = item.getMinWidth() / 2;
    		yPos = 0;
    		spacer.setVisible(true);
		}
	    else if (columns == -1) {
	    	SelectableItem curitem = (SelectableItem)rows.getChild(rows.children.size() - 1);
	    	yPos = 0;
	    	xPos = curitem.width + ((curitem.getMinWidth() / 2 + item.getMinWidth() / 2) << 8);
	    }
	    else if (rows.children.size() % columns != 0) {
	    	SelectableItem curitem = (SelectableItem)rows.getChild(rows.children.size() - 1);
	    	yPos = curitem.height >> 8;
	    	xPos = curitem.width + ((curitem.getMinWidth() / 2 + item.getMinWidth() / 2) << 8);
	    }
	    else {
	    	// Start a new row below the tallest item of the last full row
	    	rowHeight = 0;
	    	for (int i = rows.children.size() - 1; i > rows.children.size() - 1 - columns; i--) {
		    	SelectableItem curitem = (SelectableItem)rows.getChild(i);
		    	int h = rowHeight > curitem.getMinHeight() ? rowHeight : curitem.getMinHeight();
		    	rowHeight = h;
	    	}
	    	rowHeight += 4;
	    	rowWidths.addElement(new Integer(rowHeight));
	    	
	    	yPos = sumRowWidths();
	    	xPos = 0;
	    	
		}
	    
    	if (rows.children.size() == 0)
    		item.setSize(xPos, yPos << 8);
    	else
    		item.setSize(xPos + 1024, yPos << 8);
    	rows.addChild(item);
    	item.setParent(this);
		

        // If there is no current selection and the item is selectable,
        // make it the current selection.
        if(selectedIndex == -1 && item.isSelectable()) {
            selectedIndex = rows.children.size() - 1;
        }
    }
    
    private int sumRowWidths() {
    	int rowHeight = 0;
    	for (int i = 0; i < rowWidths.size(); i++)
    		rowHeight += ((Integer)rowWidths.elementAt(i)).intValue();
    	return rowHeight;
    }

    /**
     * Removes all content from this container.
     */
    public void clear() {
    	
    	rows.clear();
    	spacer.clear();
    	footer.clear();
    	rowWidths.removeAllElements();
    	
    	selectedIndex = -1;
		selected = null;
		selectedIndex = -1;
    	super.clear();
    }

    public void setParent(LayoutItem parent) {
        super.setParent(parent);
        if(parent == null) {
            return;
        }
    }

    /**
     * Stores the focus state and, on focus, focuses the selected item.
     */
    public void setFocused(boolean state) {

        focused = state ;

        if(state) {
            // Re-select previous selection
        	int newIndex = selectedIndex;
        	
            if(newIndex >= 0) {
            	if(selected != null )
            		selected.setFocused(false);

                // Update state variables
                selected = (SelectableItem) rows.getChild(newIndex);
                selected.setFocused(true);
            }
        }
    }
    
    public void onStatusCleared() {
    	setFocused(focused);
    }

	public void onStatusChanged(boolean idle) {
	}
    
    public int getMinHeight() {
    	int rowHeight = 0;
    	int r = rows.children.size() % columns;
    	if (r != 0) {
	    	for (int i = rows.children.size() - 1; i > rows.children.size() - 1 - r; i--) {
		    	SelectableItem curitem = (SelectableItem)rows.getChild(i);
		    	int h = rowHeight > curitem.getMinHeight() ? rowHeight : curitem.getMinHeight();
		    	rowHeight = h;
	    	}
    	}
    	rowHeight += sumRowWidths();
    	
    	return rowHeight;
    }

	public void onIndexChanged(int index) {
		
        for (int i = 0; i < rows.children.size(); i++) {
        	SelectableItem child = (SelectableItem) rows.getChild(i);
        	
            if (child instanceof IndexListener2)
                ((IndexListener2)child).onIndexChanged(index);
        }
	}

}
