/*
 * Transition view that owns a tab bar of child screens plus a HomeScreen layer, and keeps them in
 * step with its own order, position, visibility and enabled state. Keys go to the main menu, to
 * the change listener, or down to the tab bar. Each finished transition-in schedules one
 * TargetTrigger on the clock and flags any earlier one as cancelled; leaving flags it too.
 * getFocusedLeaf follows the selected child through nested widgets to the innermost view.
 */
package unnamed;

public abstract class BaseWidget
extends TransitionView {

	public FocusableItemList children2;
	private PeriodicTask timerTask;
	public int index;
	public boolean useTransition = false;
	public ChangeListener2 listener = null;

	private HomeScreen scroll;
	public int level;
	private int scrollOffset;

	/**
	 * children2 must exist before setScrollOffset and setOrder run, because both dereference it;
	 * the early setVisible(false) runs while it is still null, so setVisible needs its null check.
	 */
	public BaseWidget(int level) {
		super();
		setVisible(false);
		this.level = level;
		index = 0;
		timerTask = null;
		scroll = new HomeScreen(this.level);
		useTransition = HomeController.getInstance().isOnline();
		children2 = new TabBar(this);
		children2.setVisible(false);
		setScrollOffset(0);
		addChild(children2);
		// This raises the stored level by two. Built with level 1, the level becomes 3, the items
		// get 4, the HomeScreen gets 3 and the superclass gets 5. The HomeScreen itself was
		// created with the original level.
		setOrder(this.level + 2);
	}

	public final int getOrder() {
		return level;
	}

	/**
	 * Each ScreenItem child gets one above this level, the HomeScreen gets this level, and the
	 * superclass gets two above; getOrder returns the stored level, not the superclass value.
	 */
	public final void setOrder(int order) {
		level = order;
		if (children2 != null) {
			int nextId;
			for (int i = 0; i < children2.getItemCount(); i++) {
				nextId = children2.getIdAt(i);
				Screen bullet = children2.getContentById(nextId);
				if (bullet != null && bullet instanceof ScreenItem) {
					((ScreenItem)bullet).setOrder(level + 1);
				}
			}
		}
		if (scroll != null) {
			scroll.setOrder(level);
		}
		super.setOrder(level + 2);
	}

	/**
	 * Places the tab bar at the vertical center plus the offset (positions are shifted left 8
	 * bits). Every TransitionScreen child gets the index offset plus the tab bar's minimum height,
	 * the same value getContentHeight returns: offset 20 with height 30 gives 50.
	 */
	public final void setScrollOffset(int offset) {
		scrollOffset = offset;
		children2.setPosition(LayoutItem.ANCHOR_DEFAULT << 8, (LayoutItem.ALIGN_CENTER + offset) << 8);
		int nextId = offset + children2.getMinHeight();
		for (int i = 0; i < children2.getItemCount(); i++) {
			int bulletId = children2.getIdAt(i);
			Screen bullet = children2.getContentById(bulletId);
			if (bullet != null && bullet instanceof TransitionScreen) {
				((TransitionScreen)bullet).setIndex(nextId);
			}
		}
	}

	public final int getContentHeight() {
		return scrollOffset + children2.getMinHeight();
	}

	/**
	 * Key codes are checked in order. The first opens the main menu from this widget and is left
	 * unconsumed. The second is consumed and reported to the listener with false. Any other key
	 * goes to the tab bar.
	 */
	public void setStyle(KeyState keyState) {
		if (keyState.isPressed(2097152)) {
			MainMenu.getInstance().openFrom(this);
		} else {
			if (keyState.isPressed(8388608)) {
				keyState.markConsumed(8388608);
				keyState.update();
				notifyListener(false);
			} else {
				children2.handleKey(keyState);
			}
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (children2 != null) {
			children2.setVisible(visible);
		}
	}

	public void startTransitionIn() {
		scroll.show();
		children2.showSelected();
		onBegin();
		super.startTransitionIn();
	}

	/**
	 * An index of zero or less starts animating at once. The earlier trigger is flagged before a
	 * new one, built with the current index, is added to the clock.
	 */
	public void endTransition() {
		super.endTransition();
		int selectedIndex = index;
		if (selectedIndex <= 0) {
			setAnimating(true);
		}
		cancelTimer();
		timerTask = new TargetTrigger(this, selectedIndex);
		getClock().addTask(timerTask);
	}

	/**
	 * Marks the task both cancelled and finished and drops the reference, so further calls do
	 * nothing until a new task is scheduled.
	 */
	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancelled = true;
			((Job)timerTask).finished = true;
			timerTask = null;
		}
	}

	/**
	 * Flags the pending trigger and stops tab bar animation before the superclass starts leaving.
	 */
	public void startTransitionOut() {
		cancelTimer();
		setAnimating(false);
		super.startTransitionOut();
	}

	protected void setAnimating(boolean animating) {
		children2.setActive(animating);
	}

	public final void resetTransition() {
		scroll.hide();
		children2.hideSelected();
		super.resetTransition();
	}

	/**
	 * Shows only the selected child; nothing happens when no child has the selected id.
	 */
	public void onTick() {
		int selectedId = children2.getSelectedId();
		Screen bullet = children2.getContentById(selectedId);
		if (bullet != null) {
			bullet.show2();
		}
	}

	/**
	 * True only when a selected child exists and reports itself closed.
	 */
	public final boolean canSkip() {
		int selectedId = children2.getSelectedId();
		Screen bullet = children2.getContentById(selectedId);
		return bullet != null && bullet.isClosed();
	}

	/**
	 * Descends while each selected child is itself a BaseWidget. The last selected child is
	 * returned if it is a TransitionView, so an empty selection at any depth yields null.
	 */
	public final TransitionView getFocusedLeaf() {
		BaseWidget currentNode = this;
		int selectedId;
		Screen bullet;
		while (true) {
			selectedId = currentNode.children2.getSelectedId();
			bullet = currentNode.children2.getContentById(selectedId);
			if (bullet instanceof BaseWidget) {
				currentNode = (BaseWidget)bullet;
			} else {
				break;
			}
		}
		if (bullet instanceof TransitionView) {
			return (TransitionView)bullet;
		} else {
			return null;
		}
	}

	public void onBegin() {
		children2.refreshSelected();
	}

	public final void update() {
		super.update();
		// The HomeScreen sits offset from this view by half of each alignment constant, on the
		// same 8-bit shifted scale as x and y; the selected LayoutItem child is moved to this
		// view's own position.
		scroll.setPosition(x - ((LayoutItem.ALIGN_LEFT / 2) << 8), y - ((LayoutItem.ALIGN_RIGHT / 2) << 8));
		int selectedId = children2.getSelectedId();
		Screen arrowProfile = children2.getContentById(selectedId);
		if (arrowProfile != null && arrowProfile instanceof LayoutItem) {
			((LayoutItem)arrowProfile).setPosition(x, y);
		}
	}

	/**
	 * Items are cleared before the superclass hides this view.
	 */
	public void onHide() {
		children2.clearItems(true);
		super.onHide();
	}

	public void notifyListener(boolean showTabBar) {
		if (listener != null) {
			listener.onStateChanged(this, showTabBar);
		}
	}

	/**
	 * Only the selected child follows the enabled state; other children keep theirs.
	 */
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (children2 != null) {
			int selectedId = children2.getSelectedId();
			Screen bullet = children2.getContentById(selectedId);
			if (bullet != null && bullet instanceof ScreenItem) {
				((ScreenItem)bullet).setEnabled(enabled);
			}
		}
	}

	/**
	 * As with setEnabled, only the selected child receives the flag.
	 */
	public final void setVisible2(boolean visible) {
		super.setVisible2(visible);
		int selectedId = children2.getSelectedId();
		Screen bullet = children2.getContentById(selectedId);
		if (bullet != null) {
			bullet.setVisible2(visible);
		}
	}

}
