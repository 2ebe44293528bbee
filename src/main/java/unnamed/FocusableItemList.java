/*
 * Keeps an ordered list of FocusItems, each with a unique id, label and icon views, and optional
 * Screen content, with at most one item selected. Selecting an item detaches this list as listener
 * from the old content and attaches it to the new content, and may start an animated transition.
 * While a transition, an animation or a content switch is pending, the list counts as busy, and
 * the screen callbacks clear those flags again. Key presses go to the selected content first and
 * otherwise move the selection. Layout is deferred to paint through needsRepaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FocusableItemList extends ItemGroup implements ScreenListener, SelectionHost {
	/**
	 * Items in display order; ids are unique because addItem rejects duplicates.
	 */
	protected Vector items = new Vector();
	Vector listeners = new Vector();
	
	private boolean initialized = false;
	/**
	 * -1 means no item is selected.
	 */
	protected int selectedId = -1;
	
	boolean needsRepaint = true;
	
	/**
	 * selectingItem is set when new content gets this listener and cleared in onScreenChanged.
	 * transitioning is set when old content is hidden and cleared in onRefresh. Together with
	 * animating they make up isBusy.
	 */
	private boolean selectingItem;
	private boolean transitioning;
	
	protected TextFont focusState = LauncherConfig.bodyFont;
	private TextFont secondaryFocusState = LauncherConfig.boldBodyFont;
	
	protected TaskScheduler eventQueue;
	
	/**
	 * animationProgress runs from 0 to ANIM_SCALE, where ANIM_SCALE means complete.
	 */
	static final int ANIM_SCALE = 10000;
	boolean animating;
	int animationProgress;
	
	boolean active;
	
	private PeriodicTask pendingTask;

	public FocusableItemList(ScreenItem screenItem) {
		this.eventQueue = screenItem.getClock();
		selectingItem = false;
		transitioning = false;
		animating = false;
		animationProgress = 0;
		active = false;
		pendingTask = null;
		
		setPosition(ANCHOR_DEFAULT << 8, ALIGN_CENTER << 8);
	}
	
	public abstract int getMinHeight();
	protected abstract void layoutItems();
	protected abstract void onSelectionMoved(int fromIndex, int toIndex);
	protected abstract void refreshContent();
	
	/**
	 * Linear blend scaled by ANIM_SCALE. For example, from 0 to 200 at progress 2500 gives 0 +
	 * 2500*200/10000 = 50. When not animating it returns the target.
	 */
	protected final int interpolate(int from, int to) {
		if (animating) {
			return from + (animationProgress * (to - from)) / ANIM_SCALE;
		} else {
			return to;
		}
	}
	
	/**
	 * Linear scan that maps an id to its list position, or -1 if absent.
	 */
	private int indexOfId(int id) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FocusItem)items.elementAt(i)).index == id) {
				return i;
			}
		}
		
		return -1;
	}
	
	private FocusItem findItem(int id) {
		int index = indexOfId(id);
		if (index < 0) {
			return null;
		} else {
			return (FocusItem)items.elementAt(index);
		}
	}
	
	/**
	 * Appends at the end. It returns false for a negative or duplicate id. The first enabled item
	 * added while nothing is selected is selected instantly, without firing events.
	 */
	public final boolean addItem(String label, Image image, int id, Screen screen) {
		if (id < 0) { return false; }
		int pos = items.size();
		
		if (pos < 0 || pos > items.size()) { return false; }
		if (indexOfId(id) >= 0) { return false; }
		
		FocusItem ent = new FocusItem(this, label, image, id, screen);
		items.insertElementAt(ent, pos);
		
		if (ent.labelView != null) {
			addChild(ent.labelView);
		}
		
		if (ent.iconView != null) {
			addChild(ent.iconView);
		}
		
		if (selectedId < 0 && ent.enabled) {
			// Select the first item automatically
			selectItem(id, true, false);
		}
		
		updateFocusStates();
		
		needsRepaint = true;
		
		return true;
	}
	
	/**
	 * The selected content is hidden and detached first, which marks a transition. Then every
	 * item's views are removed, its content hidden and dropped, and the list emptied.
	 */
	public final void clearItems(boolean immediate) {
		if (selectedId >= 0) {
			FocusItem ent = findItem(selectedId);
			if (ent != null && ent.screen != null) {
				transitioning = true;
				ent.screen.setVisible2(false);
				ent.screen.removeListener(0, this);
			}
			
			selectedId = -1;
			needsRepaint = true;
		}
		
		for (int i = 0; i < items.size(); ++i) {
			FocusItem ent = (FocusItem)items.elementAt(i);
			
			if (ent.labelView != null) {
				removeChild(ent.labelView);
			}
			if (ent.iconView != null) {
				removeChild(ent.iconView);
			}
			
			if (ent.screen != null) {
				ent.screen.hide2();
			}
			ent.screen = null;
		}
		
		items.removeAllElements();
		
		updateFocusStates();
		
		needsRepaint = true;
	}
	
	/**
	 * Returns false for an unknown id. For the selected id, the old content is hidden and
	 * detached. The new content is attached only while the list is visible in the tree, and is
	 * shown only if the old one was active.
	 */
	public final boolean setSlotContent(int id, Screen content) {
		FocusItem ent = findItem(id);
		if (ent == null) {
			return false;
		}
		
		if (selectedId == id) {
			boolean active = false;
			
			if (ent.screen != null) {
				active = ent.screen.isActive3();
				ent.screen.setVisible2(false);
				ent.screen.removeListener(0, this);
			}
			
			if (isVisibleInTree() && content != null) {
				notifyListeners(content.isShowing());
				content.addListener(0, this);
				if (active) {
					content.setVisible2(true);
				}
				
				scheduleRepaint();
			}
		}
		
		ent.screen = content;
		return true;
	}
	
	/**
	 * Each label is checked against both default fonts. If any label fails either check, the plain
	 * and bold fonts are used for all items.
	 */
	private void updateFocusStates() {
		// Fall back to the plain fonts if any label is rejected by the default ones
		TextFont fs = this.focusState;
		this.focusState = LauncherConfig.bodyFont;
		secondaryFocusState = LauncherConfig.boldBodyFont;
		
		for (int i = 0; i < items.size(); ++i) {
			FocusItem ent = (FocusItem)items.elementAt(i);
			if (!this.focusState.containsString(ent.label) ||
				!this.secondaryFocusState.containsString(ent.label)) {
				this.focusState = LauncherConfig.plainFont;
				secondaryFocusState = LauncherConfig.boldFont;
				break;
			}
		}
		
		// Only a change of the primary font forces a new layout.
		if (this.focusState != fs) {
			needsRepaint = true;
		}
	}
	
	public final int getItemCount() {
		return items.size();
	}
	
	/**
	 * Returns -1 for any position outside the list.
	 */
	public final int getIdAt(int pos) {
		if (pos >= 0 && pos < items.size()) {
			return ((FocusItem)items.elementAt(pos)).index;
		}
		return -1;
	}

	private void notifyListeners(boolean show) {
		for (int i = 0; i < listeners.size(); ++i) {
			((ChangeListener)listeners.elementAt(i)).onStateChanged(show);
		}
	}
	
	/**
	 * Returns false only for an unknown id; reselecting the current id returns true and changes
	 * nothing. Otherwise the old content is detached, the new content attached and the id stored,
	 * and listeners learn whether the new content is showing.
	 */
	public final boolean selectItem(int id, boolean instant, boolean fireEvents) {
		if (selectedId != id) {
			int index;
			index = indexOfId(id);
			if (index < 0) {
				return false;
			}
			FocusItem item = (FocusItem)items.elementAt(index);
			
			if (selectedId >= 0) {
				if (!instant) {
					// Perform the transition
					animating = true;
					animationProgress = 0;
				}
				
				int fromIndex = indexOfId(selectedId);
				// Transition type: 0 when instant, otherwise depends on the position of the new item
				int transDir = instant? 0 :
					(fromIndex >= index? 1 : 2);

				if (fromIndex >= 0) {
					FocusItem ent = (FocusItem)items.elementAt(fromIndex);
					if (ent.screen != null) {
						transitioning = true;
						ent.screen.setVisible2(false);
						ent.screen.removeListener(transDir, this);
					}
				}
				
				if (isVisibleInTree() && item.screen != null) {
					selectingItem = true;
					if (transDir != 0) {
						// For animated changes the incoming content is marked not busy before it
						// gets the listener.
						item.screen.setBusy(false);
					}
					
					item.screen.addListener(transDir, this);
				}
				
				if (!instant) {
					// Fire the event
					onSelectionMoved(fromIndex, index);
					
					// After the subclass hears about the move, a LoadCallback is queued on the
					// clock.
					eventQueue.addTask(new LoadCallback(this));
				}
			} else {
				// First time, just select it
				if (isVisibleInTree() && item.screen != null) {
					selectingItem = true;
					item.screen.addListener(0, this);
				}
			}
			
			selectedId = id;
			needsRepaint = true;
			
			if (fireEvents) {
				for (int i = 0; i < listeners.size(); ++i) {
					listeners.elementAt(i);
				}
			}
			
			notifyListeners(item.screen != null && item.screen.isShowing());
		}
		
		return true;
	}
	
	public final int getSelectedId() {
		return selectedId;
	}
		
	public final Screen getContentById(int id) {
		FocusItem ent = findItem(id);
		if (ent == null) {
			return null;
		} else {
			return ent.screen;
		}
	}
	
	final boolean isBusy() {
		return selectingItem || transitioning || animating;
	}
	
	/**
	 * Nothing happens while busy. The selected content may consume the key; otherwise key 2 moves
	 * to the next enabled item and key 1 to the previous one, without wrapping at either end.
	 */
	public final void handleKey(KeyState k) {
		// Dispatch the event to the inner container
		if (isBusy()) {
			return;
		}
		
		FocusItem ent;
		
		if (selectedId >= 0) {
			ent = findItem(selectedId);
			if (ent != null && ent.screen != null && ent.screen.handleKey(k)) {
				// Event consumed
				return;
			}
		}
		
		if (k.isPressed(2)) {
			int index;
			if (selectedId >= 0 && (index = indexOfId(selectedId)) >= 0) {
				int newPos;
				for (newPos = index + 1; newPos < items.size(); ++newPos) {
					if (((FocusItem)items.elementAt(newPos)).enabled) {
						break;
					}
				}
				// With no enabled item after the current one, the selection stays where it is.
				if (newPos >= items.size()) {
					newPos = -1;
				}
				if (newPos >= 0) {
					selectItem(((FocusItem)items.elementAt(newPos)).index, false, true);
				}
			}
		} else if (k.isPressed(1)) {
			int index;
			if (selectedId >= 0 && (index = indexOfId(selectedId)) >= 0) {
				int newPos;
				for (newPos = index - 1; newPos >= 0; --newPos) {
					if (((FocusItem)items.elementAt(newPos)).enabled) {
						break;
					}
				}
				if (newPos < 0) {
					newPos = -1;
				}
				if (newPos >= 0) {
					selectItem(((FocusItem)items.elementAt(newPos)).index, false, true);
				}
			}
		}
	}
	
	/**
	 * Layout runs at most once per change, after the base class paints.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		
		if (needsRepaint) {
			needsRepaint = false;
			layoutItems();
		}
	}
	
	// Screen listener events
	public final void onScreenChanged(Screen sender) {
		// Content is made visible only when HomeController reports no pending work.
		selectingItem = false;
		scheduleRepaint();
		
		HomeController hc = HomeController.getInstance();
		if (!hc.hasPendingWork()) {
			sender.setVisible2(true);
		}
	}
	public final void onRefresh() {
		transitioning = false;
		scheduleRepaint();
	}
	
	/**
	 * Toggles are forwarded only when they come from the selected item's content.
	 */
	public final void onScreenToggled(Screen sender, boolean visible) {
		FocusItem ent;
		ent = findItem(selectedId);
		if (ent != null && ent.screen == sender) {
			notifyListeners(visible);
		}
	}
	
	public final void refreshSelected() {
		FocusItem ent;
		if (selectedId >= 0) {
			ent = findItem(selectedId);
			if (ent != null && ent.screen != null && ent.screen instanceof TransitionView) {
				((TransitionView)ent.screen).onBegin();
			}
		}
	}
	public final void showSelected() {
		Screen screen;
		if (selectedId >= 0 && (screen = getContentById(selectedId)) != null) {
			screen.addListener(0, this);
		}
	}
	public final void hideSelected() {
		Screen screen;
		if (selectedId >= 0 && (screen = getContentById(selectedId)) != null) {
			screen.removeListener(0, this);
		}
	}
	/**
	 * At most one refresh task is pending: the previous one is marked cancelled and finished
	 * before it is replaced. Nothing is queued while the list is inactive or busy.
	 */
	public final void scheduleRepaint() {
		if (active && !isBusy()) {
			if (pendingTask != null) {
				pendingTask.cancelled = true;
				((Job)pendingTask).finished = true;
				pendingTask = null;
			}
			
			pendingTask = new DeferredRefreshTask(this);
			eventQueue.addTask(pendingTask);
		}
	}
	
	/**
	 * The selected content's busy flag becomes active and not busy. When that flag is true, a
	 * garbage collection is requested.
	 */
	public void setActive(boolean active) {
		this.active = active;
		
		// Update the busy state of the current content
		FocusItem ent;
		if (selectedId >= 0 && (ent = findItem(selectedId)) != null && ent.screen != null) {
			boolean enabled = active && !isBusy();
			ent.screen.setBusy(enabled);
			
			if (enabled) {
				// Perform garbage collection now
				System.gc();
			}
		}
	}
}
