package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical list of labelled items, each with an optional ListView target. Only the selected item's
 * target is shown, and switching between items can animate.
 */
public abstract class ItemList extends ContainerGroup implements SelectionListener3, ListHost {
	
	Vector listeners = new Vector();
	protected Vector items = new Vector();
	/**
	 * -1 means nothing is selected. Ids are never negative because addItem rejects them, so -1
	 * never matches an item.
	 */
	protected int selectedId = -1;
	
	private boolean unusedFlag = false;
	
	// true if the children need to be laid out again
	boolean layoutDirty = true;
	private boolean selectPending;
	
	// set true, while an item is being removed, so that extra events can be ignored
    private boolean cancelPending;
	
	// performs up/down movement visual feedback
	boolean scrolling;
	int scrollProgress;
	
	protected AffectorManager eventQueue;
	protected FontWrapper focusState = UiConfig.bodyFont;
	private FontWrapper focusStateAlt = UiConfig.titleFont;
	boolean active;
	
	// used to delay highlight while scrolling
	private ScheduledTask refreshTask;
	
	// check if scrolling or other transition is active
    final boolean getContent() {
        // While this is true, keys are dropped and targets stay unhighlighted. selectPending
        // clears in onTargetShown, cancelPending in onCancel.
        return selectPending || cancelPending || scrolling;
    }

    // linear interpolation between start and end, with progress/10000 weight
    final protected int scaleValue(int start, int end) {
        // Example: start 0, end 200, scrollProgress 2500 gives 50. When not scrolling, end is
        // returned as is.
        return scrolling ? (start + (end - start) * scrollProgress / 10000) : end;
    }

    // search for id in item list
    // return index
    private int indexOf(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            LabelItem item = (LabelItem) items.elementAt(i);
            if (item.index == id) {
                return i;
            }
        }
        return -1;
    }

    // search for id in item list
    // return LabelItem
    private LabelItem findItem(int id) {
        int index = indexOf(id);
        if (index < 0) {
            return null;
        }
        return (LabelItem)items.elementAt(index);
    }
    
    public abstract int getSpan();
    protected abstract void layout();
    protected abstract void onScroll(int old_sel, int new_sel);
    protected abstract void onInit();
    
    public ItemList(ScreenBase owner) {
        this.eventQueue = owner.getAnimator();
        
        this.selectPending = false;
        this.cancelPending = false;
        this.scrolling = false;
        this.scrollProgress = 0;
        this.active = false;
        
        this.refreshTask = null;
        // Positions here are pixel counts shifted left by 8, the same units setSize takes
        // elsewhere.
        setPosition(STATUS_GPRS << 8, LayoutItem.marginTop << 8);
    }
    
    // add new visual item to the end of the list, together with ListView
    // return false if item with id exist
    public final boolean addItem(String text, Image icon, int id, ListView target) {
        int index = this.items.size();
        LabelItem item;
        // index is always the current size, so only a negative id or an id already present makes
        // this return false.
        if (index < 0 || id < 0 || index > this.items.size() || indexOf(id) >= 0) {
            return false;
        }
        item = new LabelItem(this, text, icon, id, target);
        this.items.insertElementAt(item, index);
        if (item.labelView != null) {
            addChild(item.labelView);
        }
        if (item.imageView != null) {
            addChild(item.imageView);
        }
        // The first visible item added becomes the selection, with no scroll animation.
        if (this.selectedId < 0) {
            if (item.visible) {
                select(id, true, false);
            }
        }
        
        // A new label may not fit the current fonts, so the font pair is rechecked on every add.
        updateFocusState();
        this.layoutDirty = true;
        
        return true;
    }
    
    // delete all visual items from the list, together with their ListViews
    public final void clear(boolean del) {
        // The selected target is disabled and told of removal with transition 0 before items are
        // dropped. cancelPending holds off input until it calls onCancel.
        if (this.selectedId >= 0) {
	        LabelItem item = findItem(this.selectedId);
	        if (item != null && item.owner != null) {
	            this.cancelPending = true;
	            item.owner.setEnabled2(false);
	            item.owner.onItemRemoved(0, this);
	        }
	        this.selectedId = -1;
	        this.layoutDirty = true;
        }
        
        for (int i = 0; i < this.items.size(); i++) {
        	LabelItem item = (LabelItem)items.elementAt(i);
        	if (item.labelView != null) {
        		removeChild(item.labelView);
        	}
        	if (item.imageView != null) {
        		removeChild(item.imageView);
	        }
        	// Every target, selected or not, is paused and detached, so no item keeps a target
        	// after clearing.
        	if (item.owner != null) {
        		item.owner.onPause();
            }
        	item.owner = null;
        }
        
        items.removeAllElements();
        updateFocusState();
        layoutDirty = true;
    }
    
    public void setHighlighted(boolean on) {
        this.active = on;
        LabelItem item;
        if (this.selectedId >= 0 && (item = findItem(this.selectedId)) != null && item.owner != null) {
            // Highlight only when no selection, removal or scroll transition is running. Otherwise
            // RefreshTask applies it once they end.
            boolean baa = on && !getContent();
            item.owner.setHighlighted(baa);
            if (baa) {
                System.gc();
            }
        }
    }
    public final void activateCurrent() {
        ListView item;
        if (this.selectedId >= 0 && (item = getItemTarget(this.selectedId)) != null) {
	        item.onItemAdded(0, this);
        }
    }
    public final void pauseCurrent() {
        ListView item;
        if (this.selectedId >= 0 && (item = getItemTarget(this.selectedId)) != null) {
	        item.onItemRemoved(0, this);
        }
    }
    public final void scheduleRefresh() {
        if (this.active && !getContent()) {
            // At most one RefreshTask is kept. The earlier one is flagged through its visible and
            // active fields and dropped before a new one is queued.
            if (this.refreshTask != null) {
                this.refreshTask.visible = true;
                ((UpdatableEntity) this.refreshTask).active = true;
                this.refreshTask = null;
            }
            this.refreshTask = new RefreshTask(this);
            this.eventQueue.addAffector(this.refreshTask);
        }
    }
    
    // set the ListView of the item with the given id to target
    // return false if that item is not found
    public final boolean setTarget(int id, ListView target) {
        LabelItem item = findItem(id);
        if (item == null) {
            return false;
        }
        
    	// Only when the changed item is selected, and the list is shown, does the swap reach the
    	// screen. The old target is disabled and removed, and the new one is added and inherits
    	// the old highlight state.
    	if (this.selectedId == id) {
    		boolean highlight = false;
    		
    		if (item.owner != null) {
    			highlight = item.owner.isSelected();
    			item.owner.setEnabled2(false);
                item.owner.onItemRemoved(0, this);
    		}
    		// true, if screen is shown
    		if (isShownInTree()) {
    			if (target != null) {
    				notifyListeners(target.isFocusable2());
	    			target.onItemAdded(0, this);
                    if (highlight) {
                    	target.setEnabled2(true);
                    }
                    scheduleRefresh();
    			}
    		}
    	}
        item.owner = target;
        return true;
    }
    
    private void updateFocusState() {
    	FontWrapper oldFS = this.focusState;
    	this.focusState = UiConfig.bodyFont;
    	this.focusStateAlt = UiConfig.titleFont;
    	for (int i = 0; i < this.items.size(); i++) {
    		LabelItem item = (LabelItem)items.elementAt(i);
    		// If any label fails to fit either default font, the whole list switches to the small
    		// and bold pair. An empty list keeps the default pair.
    		if (!this.focusState.fitsString(item.label) || !this.focusStateAlt.fitsString(item.label)) {
    			this.focusState = UiConfig.smallFont;
    			this.focusStateAlt = UiConfig.boldFont;
    			break;
    		}
    	}
    	// Only a change of the main font forces a new layout.
    	if (this.focusState != oldFS) {
    		this.layoutDirty = true;
    	}
    }
    
    // get label count
    public final int size2() {
    	return items.size();
    }
    
    // return item id
    public final int getIdAt(int index) {
        // An out-of-range index gives -1, the same value used for no selection.
        if (index < 0 || index >= items.size()) {
            return -1;
        }
        
        LabelItem item = (LabelItem)items.elementAt(index);
        return item.index;
    }
    
    private void notifyListeners(boolean selected) {
    	for (int i = 0; i < this.listeners.size(); i++) {
    		ChangeListener listener = (ChangeListener)this.listeners.elementAt(i);
    		listener.onChanged(selected);
    	}
    }
    
    // change selected ListView
    // return false if id not found
    public final boolean select(int id, boolean highlighted, boolean notify) {
    	// Reselecting the current id returns true at once, with no transitions and no listener
    	// calls.
    	if (this.selectedId == id) {
    		return true;
    	}
    	
    	LabelItem new_selection;
	    int new_index = indexOf(id);
	    
	    // target item id does not exists in item list
	    if (new_index < 0) {
	    	return false;
	    }
	    
	    // the item to be selected
	    new_selection = (LabelItem) items.elementAt(new_index);
    	
        // if not first select this call
	    if (this.selectedId >= 0) {
            // if highlighted is false, start scrolling animation
    		if (!highlighted) {
	            this.scrolling = true;
	            this.scrollProgress = 0;
    		}
            
            int old_index;
            old_index = indexOf(this.selectedId);
            
            int transition;
            // if scrolling is disabled, choose no transition
            transition = highlighted ? 0 : (old_index >= new_index ? 1 : 2);

            LabelItem item;
            // pause the previously selected target
            if (old_index >= 0) {
                // cancelPending is set before the callback, so input stays blocked until the old
                // target reports onCancel.
                item = (LabelItem)items.elementAt(old_index);
                if (item.owner != null) {
                    this.cancelPending = true;
                    item.owner.setEnabled2(false);
                    item.owner.onItemRemoved(transition, this);
                }
            }
            
            // The new target is only started while the list is on screen. selectPending stays set
            // until onTargetShown.
            if (isShownInTree() && new_selection.owner != null) {
                this.selectPending = true;
                if (transition != 0) {
                    // With an animated switch the incoming target starts unhighlighted, and
                    // RefreshTask highlights it when transitions end.
                    new_selection.owner.setHighlighted(false);
                }
                new_selection.owner.onItemAdded(transition, this);
            }

            // if scrolling enabled
            if (!highlighted) {
            	// old_index may be -1 if the previous id has left the list. scrollProgress was
            	// reset to 0, so scaleValue yields start values until it advances.
            	onScroll(old_index, new_index);
            	this.eventQueue.addAffector(new TimedTask(this));
            }
        // nothing selected, this first call to select
        } else if (isShownInTree() && new_selection.owner != null) {
            this.selectPending = true;
            new_selection.owner.onItemAdded(0, this);
	    }
        // selectedId changes even when no target was started, for example while the list is not
        // shown.
        this.selectedId = id;
        this.layoutDirty = true;

        if (notify) {
	        for (int i = 0; i < this.listeners.size(); i++) {
	        	this.listeners.elementAt(i);
	        }
        }
        
        // Listeners learn whether the new target is focusable, or false when the item has no
        // target.
        notifyListeners(new_selection.owner != null && new_selection.owner.isFocusable2());
        return true;
    }
    
    // get selected id
    public final int getSelectedId() {
        return selectedId;
    }
    
    // search for id in list
    // return null if not found
    public final ListView getItemTarget(int id) {
    	LabelItem item = findItem(id);
        if (item == null) {
            return null;
        }
        return item.owner;
    }
    
    // asks proper items input screen to handle key
    public final void handleKey(KeyState k) {
        if (getContent()) {
            return;
        }
        LabelItem item;
        if (this.selectedId >= 0 && (item = findItem(this.selectedId)) != null) {
            // The selected target gets the key first, and only unhandled keys move the selection.
            if (item.owner != null && item.owner.handleKeyEvent(k)) {
                return;
            }
        }
        
        // Key 2 moves to the next visible item below, key 1 to the previous visible item above,
        // and hidden items are skipped. With no such item, index stays on the current one and
        // select returns without change.
        if (k.isHeld(2)) {
        	int index = 0;
        	if (this.selectedId >= 0 && (index = indexOf(this.selectedId)) >= 0) {
        		for (int i = index + 1; i < this.items.size(); i++) {
	                LabelItem item2 = (LabelItem)items.elementAt(i);
	                if (item2.visible) {
	                    index = i;
	                    break;
	                }
        		}
                if (index >= 0) {
	                select(((LabelItem)this.items.elementAt(index)).index, false, true);
                }
        	}
        } else if (k.isHeld(1)) {
        	int index = 0;
            if (this.selectedId >= 0 && (index = indexOf(this.selectedId)) >= 0) {
        		for (int i = index - 1; i >= 0; i--) {
	                LabelItem item2 = (LabelItem)items.elementAt(i);
	                if (item2.visible) {
	                    index = i;
	                    break;
	                }
        		}
                if (index >= 0) {
	                select(((LabelItem)this.items.elementAt(index)).index, false, true);
                }
        	}
        }
    }
    
    // forwards to the selected target, if it is an overlay
    public final void notifyCustomKey() {
        LabelItem v;
        if (this.selectedId >= 0 && (v = findItem(this.selectedId)) != null && v.owner != null && (v.owner instanceof Overlay)) {
            ((Overlay) v.owner).showTitle();
        }
    }
    
    // paints
    public final void paint(Graphics g) {
    	super.paint(g);
    	// The flag is cleared before layout() so layout can set it again and request another pass.
    	// Results appear on the next paint, since children were already drawn.
    	if (this.layoutDirty) {
    		this.layoutDirty = false;
    		layout();
    	}
    }
    
    // Callback after item selected listener transition (scrolling) finished
    public final void onTargetShown(ListView target) {
        this.selectPending = false;
        scheduleRefresh();
        
    	// selection finished, enable item selected listener's input
        if (!MainController.getInstance().hasPendingScreen()) {
	        target.setEnabled2(true);
        }
    }
    
    // Callback after item removal transition finished
	public final void onCancel() {
		this.cancelPending = false;
        scheduleRefresh();
    }
	
	// Callback when the selected item's target changes its focusable state
    public final void onChildChanged(ListView target, boolean focusable) {
        LabelItem item;
        // Changes from targets other than the selected item's are ignored. With nothing selected,
        // findItem(-1) finds nothing.
        if ((item = findItem(this.selectedId)) != null && item.owner == target) {
        	notifyListeners(focusable);
        }
    }

}
