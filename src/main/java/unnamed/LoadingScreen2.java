/*
 * Shows a scrollable list whose content subclasses supply through hasMoreItems, onLoad and
 * onUnload, with a centred spinner until content is first shown. A transition runs from
 * onItemAdded or onItemRemoved until onTransitionEnd or onCancel, and tick does no loading work
 * during one or while the screen is not highlighted. Content is first shown on entry or on the
 * first paint after a transition ends. Later loads follow a refresh request or, for tracked
 * screens, more elapsed seconds than the stored interval since the last input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen showing a scrollable list whose content is loaded by subclasses,
 * optionally reloaded after a stored interval.
 */
abstract class LoadingScreen2 extends TransitionScreen implements
        SelectionListener3, Refreshable4
{

	ScrollableListView itemList;
	private LoadingSpinnerItem progressBar;
	/**
	 * loading runs from the start of a load until input, un-highlighting or removal clears it;
	 * pendingRefresh makes the next tick load without waiting for the interval; needsRefresh makes
	 * the next tick rebuild the list view.
	 */
	boolean loading, pendingRefresh, needsRefresh;
	/**
	 * True once content has been shown; isFocusable2 reports it, and it keeps the spinner hidden
	 * after transitions.
	 */
	private boolean shown;
	/** Time in milliseconds from which the reload interval is counted */
	private long lastTouchTime;
	/**
	 * Seconds after which the list is reloaded
	 * 
	 * 0 means the reload is disabled
	 */
	private long lastUsage;
	private boolean enabled4 = true;

	/**
	 * Whether the screen reloads after the stored interval
	 */
	private boolean trackUsage;
	/**
	 * Set while an add or remove transition runs and cleared by onTransitionEnd or onCancel.
	 */
	private boolean busy2;
	/**
	 * Set by onTransitionEnd so that the next paint runs the post-transition checks once.
	 */
	private boolean drawn;
	/**
	 * Highlight state last applied by setHighlighted; tick loads only while it is true.
	 */
	private boolean active3;
	/**
	 * Set when enabling was requested before any items were pending; tick and paint apply it once
	 * items appear.
	 */
	private boolean deferred;
	/**
	 * Listener that started the current transition; end, progress and cancel events are passed on
	 * to it.
	 */
	private SelectionListener3 owner;

	public LoadingScreen2(int priority, int depth, boolean refreshable)
	{
		super(priority, depth);
		trackUsage = refreshable;
		pendingRefresh = false;
		loading = false;
		needsRefresh = false;
		shown = false;
		lastTouchTime = 0;
		lastUsage = 0L;
		owner = null;
		busy2 = false;
		drawn = false;
		active3 = false;
		deferred = false;
		itemList = new ScrollableListView(layoutManager,
				getAnimator(), priority);
		itemList.setSelectorVisible(false);
		addChild(itemList.itemList.itemsLayer);
		setEnabled(false);
		progressBar = new LoadingSpinnerItem(getAnimator(),
				false, true);
		addChild(progressBar);
		// Positions use 8 fractional bits, and the shift binds looser than the additions, so the
		// whole sum is shifted: the vertical middle of the space below the title span and the
		// offset.
		progressBar.setPositionAndDepth(0, LayoutItem.marginTop
				+ priority
				+ (LayoutItem.screenHeight - TitledScreen
						.getInstance().getSpan() - priority) / 2 << 8,
				1000);
		progressBar.setEnabled(false);
	} // constructor

	public void setIndex(int layer)
	{
		super.setIndex(layer);
		ScrollableListView list = itemList;
		// Resizes the viewport for the new top offset, then centres the items layer in it and
		// clips the layer to it.
		list.viewportSize = ScrollableListView
				.availableHeight(layer);
		int listCenter = LayoutItem.marginTop + layer
				+ list.viewportSize / 2 << 8;
		list.itemList.itemsLayer.setPosition(0, listCenter);
		list.itemList.itemsLayer.setClip(0,
				layer, LayoutItem.originX, list.viewportSize);
		list.scrollBar.setLabelWidth(list.viewportSize);
		// Scroll labels are sized from the scroll handle or, when there is none, from the first
		// item.
		if (!list.itemList.isEmpty())
		{
			Component item = list.itemList.scrollHandle;
			if (item == null)
				item = list.itemList.getChildAt(0);
			if (item != null)
			{
				list.updateLabels(
						((LayoutItem) item.getRoot()).height,
						list.getScrollRange(),
						64);
			}
		}
		list.updateVisibility();
		// Recentres the spinner below the new offset, using the same sum as the constructor.
		progressBar.setPositionAndDepth(0,
				LayoutItem.marginTop
						+ layer
						+ (LayoutItem.screenHeight
								- TitledScreen.getInstance().getSpan() - layer)
						/ 2 << 8, 1000);
	} // setIndex

	protected abstract boolean hasMoreItems();

	protected abstract void onLoad();

	protected abstract void onUnload();

	protected final void beginForward()
	{
	}

	protected final void beginBackward()
	{
		progressBar.setEnabled(false);
	}

	protected final void onKey(int keyCode)
	{
		// Key 0 always asks for a rebuild; keys 1 and 2 ask for one only before content is shown
		// and otherwise restart the reload interval. Any key then ends loading.
		switch (keyCode)
		{
		case 0:
			needsRefresh = true;
			break;
		case 1:
		case 2:
			if (!shown)
				needsRefresh = true;
			else
				lastTouchTime = System.currentTimeMillis();
			break;
		}
		setLoading(false);
	} // onKey

	protected final void onPointer(int dir)
	{
		// Every direction except 2 acts like keys 1 and 2 in onKey.
		if (dir != 2)
		{
			if (shown)
				lastTouchTime = System.currentTimeMillis();
			else
				needsRefresh = true;
		} // if
		setLoading(false);
	} // onPointer

	public final boolean isTransitioning()
	{
		if (busy2 || !active3)
			return true;
		else
			return false;
	}

	private void notifyItems(int value)
	{
		// The list is null after onPause; only items that implement ValueListener get the value.
		if (itemList != null)
		{
			for (int i = 0; i < itemList.getItemCount(); i++)
			{
				Component item;
				if ((item = itemList.getItem(i)) != null
						&& (item instanceof ValueListener))
					((ValueListener) item).onValueChanged(value);
			} // for
		} // fi
	} // notifyItems

	private static long readUsage()
	{
		// Stays 0 if opening or reading the store fails, and 0 disables reloads; the store is
		// closed in every case and errors on close are ignored.
		long ticks = 0;
		SessionStore store = new SessionStore();
		try
		{
			store.initialize();
			ticks = store.getUpdateIntervalSeconds();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				store.closeStore();
			}
			catch (Exception e)
			{
			}
		}
		return ticks;
	} // readUsage

	public final void onEnter()
	{
		// Tracked screens load the interval and join the shared vector once; locking the vector
		// serialises changes to it, and the indexOf check keeps duplicates out.
		if (trackUsage)
		{
			lastUsage = readUsage();
			MessageMenuScreen dialog = MessageMenuScreen
					.getInstance();
			LoadingScreen2 ls = this;
			MessageMenuScreen mms = dialog;
			synchronized (mms.items)
			{
				if (mms.items.indexOf(ls) < 0)
				{
					mms.items.addElement(ls);
				}
			} // sync
		}
		else
			lastUsage = 0;
		// Short-circuiting calls hasMoreItems only when the screen is visible, not yet shown and
		// not loading; if it reports content, the screen counts as shown and the interval starts
		// now.
		if (isShownInTree() && !shown && !loading
				&& hasMoreItems())
		{
			markShown(true);
			lastTouchTime = System.currentTimeMillis();
		} // fi
		updateLayout();
	} // onEnter

	public final void onPause()
	{
		if (trackUsage)
		{
			MessageMenuScreen dialog = MessageMenuScreen
					.getInstance();
			LoadingScreen2 ls = this;
			MessageMenuScreen mms = dialog;
			synchronized (mms.items)
			{
				int i;
				if ((i = mms.items.indexOf(ls)) >= 0)
				{
					mms.items.removeElementAt(i);
				}
			} // sync
			lastUsage = 0;
		}
		// After this the list is null; setLoading, notifyItems and restoreSelection return early
		// in that case.
		itemList.dispose();
		itemList = null;
		super.onExit();
	} // onPause

	/**
	 * Returns whether any items are available for listing in the screen
	 */
	public boolean hasPendingItems()
	{
		boolean b = itemList.itemList.hasItems();
		return b;
	} // hasPendingItems

	public final void setEnabled2(boolean b)
	{
		// Enabling while no items are pending is postponed through deferred instead of being
		// applied.
		if (b && !hasPendingItems())
			deferred = true;
		else
		{
			deferred = false;
			super.setEnabled2(b);
		} // fi
		updateLayout();
	} // setEnabled2

	protected void updateLayout()
	{
		// Unselected or empty lists hide the selector; otherwise the selection is scrolled into
		// view, but only while no scroll handle exists yet.
		if (!selected || itemList.itemList.isEmpty())
		{
			itemList.setSelectorVisible(false);
			itemList.itemList.layoutItems();
		}
		else
		{
			if (itemList.itemList.scrollHandle == null
					&& itemList.itemList.hasItems())
				itemList.scrollToSelected();
			itemList.setSelectorVisible(true);
		} // fi
	} // updateLayout

	public void tick()
	{
		if (!isTransitioning())
		{
			// A rebuild replaces the list view with a new one at the current index and treats the
			// content as shown.
			if (needsRefresh)
			{
				removeChild(itemList.itemList.itemsLayer);
				itemList.dispose();
				itemList = null;
				itemList = new ScrollableListView(
						layoutManager, getAnimator(),
						index);
				addChild(itemList.itemList.itemsLayer);
				hasMoreItems();
				markShown(true);
				lastTouchTime = System.currentTimeMillis();
				// Applies enabling that setEnabled2 deferred, now that the new list may have
				// items.
				if (deferred && !selected && hasPendingItems())
				{
					deferred = false;
					setEnabled2(true);
				} // if
				updateLayout();
				needsRefresh = false;
			}
			else if (!loading)
			{
				// Without a pending refresh, loading waits until the screen is visible, tracked,
				// has a positive interval, and whole elapsed seconds exceed it. With an interval
				// of 60, 61000 ms elapsed gives 61 and reloads, while 60999 ms gives 60 and does
				// not.
				if (!pendingRefresh)
				{
					LoadingScreen2 screen = this;
					// reload only once the stored interval has passed
					if (!isShownInTree() || screen.loading
							|| !screen.trackUsage
							|| screen.lastUsage <= 0L
							|| (System.currentTimeMillis()
									- screen.lastTouchTime) / 1000L <= screen.lastUsage)
					{
						// super.tick runs on this early return as on the other path, once per
						// call.
						super.tick();
						return;
					}
				} // if
				pendingRefresh = false;
				// Focusable items are set loading and ValueListener items get 1 before onLoad is
				// called.
				setLoading(true);
				notifyItems(1);
				onLoad();
			} // else if
		} // fi
		super.tick();
	} // tick

	private void setLoading(boolean value)
	{
		loading = value;
		if (itemList == null)
			return;
		for (int i = 0; i < itemList.getItemCount(); i++)
		{
			Component item;
			if ((item = itemList.getItem(i)) != null
					&& (item instanceof Focusable))
				((Focusable) item).setLoading(value);
		} // for
	} // setLoading

	public boolean handleKeyEvent(KeyState keyState)
	{
		return itemList.handleKey(keyState);
	} // handleKeyEvent

	public final void setHighlighted(boolean highlighted)
	{
		// Only changes are handled, and losing the highlight during a load cancels it through
		// onUnload. Items get 0 on highlight and 1 otherwise, except during a transition.
		if (highlighted != active3)
		{
			active3 = highlighted;
			if (loading)
				if (!highlighted)
				{
					onUnload();
					setLoading(false);
				} // if
			if (!busy2)
				notifyItems(highlighted ? 0 : 1);
		} // fi
	} // setHighlighted

	public final void paint(Graphics g)
	{
		super.paint(g);
		// drawn is consumed by the first paint after a transition ends.
		if (drawn)
		{
			drawn = false;
			if (active3)
				notifyItems(0);
			if (!shown && !loading)
			{
				// A hidden screen skips the check until another transition ends, because drawn is
				// already cleared.
				if (!isShownInTree())
					return;

				if (hasMoreItems())
				{
					markShown(true);
					lastTouchTime = System.currentTimeMillis();
					if (deferred && !selected
							&& hasPendingItems())
					{
						deferred = false;
						setEnabled2(true);
					} // if
					updateLayout();
				}
				else
				{
					// Nothing to show yet, so the next tick loads without waiting for the
					// interval.
					pendingRefresh = true;
				} // else
			} // if
		}
	} // paint

	public final void restoreSelection()
	{
		if (itemList == null)
			return;
		int index;
		// Reselects the saved index only when a scroll handle exists and the index is not
		// negative.
		if (itemList.itemList.scrollHandle != null)
		{
			if ((index = itemList.itemList.savedIndex) >= 0)
			{
				itemList.setSelectedIndex(index);
			} // if
		} // if
	} // restoreSelection

	public final boolean isFocusable2()
	{
		return shown;
	}

	private void markShown(boolean shownNow3)
	{
		// Only a change hides the spinner and reports the new state to listener.
		if (shownNow3 != shown)
		{
			shown = shownNow3;
			progressBar.setEnabled(false);
			LoadingScreen2 screen = this;
			if (screen.listener != null)
				screen.listener.onTransitionProgress(screen, shownNow3);
		} // fi
	} // markShown

	public final void onExit()
	{
		// Drops the transition owner so that later events are no longer forwarded.
		owner = null;
		super.onExit();
	} // onExit

	public final void reloadUsage()
	{
		if (trackUsage)
			lastUsage = readUsage();
	}

	public final void onRefresh()
	{
		// The next tick then loads even before the interval has passed.
		pendingRefresh = true;
	}

	public final boolean isLoading()
	{
		// enabled4 is never changed in this class, so the result is true exactly when not loading.
		if (enabled4 && !loading)
			return true;
		else
			return false;
	} // isLoading

	public final void onItemAdded(int mode, SelectionListener3 source)
	{
		// Marks a transition as running and blocks list input until onTransitionEnd or onCancel.
		busy2 = true;
		owner = source;
		itemList.setInteractive(false);
		notifyItems(1);
		// Restores the selection: it scrolls to the selection when items exist and no scroll
		// handle is set, and otherwise reselects the saved index.
		if (!itemList.itemList.isEmpty()
				&& itemList.itemList.hasItems()
				&& itemList.itemList.scrollHandle == null)
			itemList.scrollToSelected();
		else if (itemList.itemList.scrollHandle != null)
		{
			itemList.setSelectedIndex(itemList.itemList.savedIndex);
		}
		else
		{
			if (!itemList.itemList.isEmpty()
					&& itemList.itemList.hasItems())
				itemList.scrollToSelected();
		} // else
		// Forwards with this screen as the source, so later transition events come back here.
		super.onItemAdded(mode, this);
	} // onItemAdded

	public final void onItemRemoved(int mode, SelectionListener3 source)
	{
		busy2 = true;
		owner = source;
		notifyItems(1);
		// Removal cancels a running load before the spinner is hidden.
		if (loading)
		{
			onUnload();
			setLoading(false);
		}
		beginBackward();
		itemList.setInteractive(false);
		super.onItemRemoved(mode, this);
	} // onItemRemoved

	public final void onTransitionEnd(ListView source)
	{
		busy2 = false;
		itemList.setInteractive(true);
		if (owner != null)
			owner.onTransitionEnd(this);
		// After a transition the spinner stays visible only while content has not been shown.
		progressBar.setEnabled(!shown);
		drawn = true;
	} // onTransitionEnd

	public final void onTransitionProgress(ListView listView,
			boolean overlay)
	{
		if (owner != null)
			owner.onTransitionProgress(this, overlay);
	}

	public final void onCancel()
	{
		// Items get 2, and clearing busy2 lets tick work again if the screen is highlighted.
		notifyItems(2);
		busy2 = false;
		if (owner != null)
			owner.onCancel();
	} // onCancel
} // end of LoadingScreen2
