package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows a spinner that animates when the application is doing something, such as
 * loading images or requests, or when the network is out.
 */
public final class LoadingSpinnerItem extends ContainerGroup
        implements SelectionListener2, LoadStateListener, StateListener2 {
	/*  Contains the load animation image */
	private static final Image loadSmallImage = TextFormatter.loadImage("/loadSmall.png");
	private static final Image loadImage = TextFormatter.loadImage("/load.png");
	private static final Image loadBlueImage = TextFormatter.loadImage("/load_blue.png");

	private boolean connected;
	private boolean busy;
	private boolean pending;

	// If the spinner is showing.
	private boolean showing;
	private FrameSprite spinner = null;
	private AffectorManager listener;
	private Affector task = null;
	private int frameIndex;
	private Image currentFrames;

	public LoadingSpinnerItem(final AffectorManager p_listener, final boolean p_mini) {
		this(p_listener, p_mini, false);
	}
	public LoadingSpinnerItem(final AffectorManager p_listener, final boolean p_mini, final boolean p_blue) {
		listener = p_listener;
		visible = true;
		currentFrames = (p_mini)?
				loadSmallImage
				:((p_blue)?
				loadBlueImage
				: loadImage);
		// The initial state is read from the singletons, so a spinner created during activity
		// shows at once.
		connected = ImageCache.getInstance().busy == 1;
		busy = SessionHandler.getInstance().isBusy();
		pending = MainController.getInstance().getNetworkState() != 3;
		showing = false;
		updateSpinning();
	}//LoadingSpinnerItem


	/**
	 * Starts the Spinner Task if spinning is true.
	 *
	 * @param spinning
	 *            - boolean whether the spinner should be started or stopped.
	 */
	private void setSpinning(final boolean spinning) {
		// Does nothing when the state is unchanged, so repeated updates neither recreate the
		// sprite nor register the task twice.
		if (spinning == showing)
			return;
		showing = spinning;
		if (showing) {
			// A leftover task and sprite are removed first, so only one animation runs.
			if (task != null && listener != null) {
				listener.removeAffector(task);
				task = null;
			}
			if (spinner != null) {
				removeChild(spinner);
			}
			// The image is a horizontal strip of 12 equal frames; a 240-pixel-wide strip gives
			// 20-pixel frames.
			spinner = new FrameSprite(
					currentFrames,
					currentFrames.getWidth()/12,
					currentFrames.getHeight());
			frameIndex = 0;
			task = new SpinnerTask(this);
			// Without a listener, the sprite is shown but no task is registered to animate it.
			if (listener != null) {
				listener.addAffector(task);
			}
			addChild(spinner);
		} else {
			if (task != null && listener != null) {
				listener.removeAffector(task);
			}
			removeChild(spinner);
			spinner = null;
			task = null;
		}
	}//setSpinning

	/**
	 * Shows or hides the spinner depending on whether any background activity
	 * is currently going on.
	 */
	private void updateSpinning() {
		// The spinner shows while any of the three sources is active.
		setSpinning(connected || busy || pending);
	}

	public void setOnlineState(final int p_state) {
		// Other state values leave connected unchanged but still re-evaluate the spinner.
		if (p_state == 0) {
			connected = false;
		} else if (p_state == 1) {
			connected = true;
		}
		updateSpinning();
	}

	public void setRefreshing(final boolean p_refreshing) {
		busy = p_refreshing;
		updateSpinning();
	}

	public void reload() {
	}

	public void onSelect(final int p_state) {
		// Only state 3 clears pending, which matches the getNetworkState() != 3 check in the
		// constructor.
		pending = p_state != 3;
		updateSpinning();
	}

	/**
	 * If the parent supplied to the spinner is null, this will remove the spinner
	 * from the state listeners list in Session, Image, and MainController;
	 * otherwise, it adds the spinner as a listener to them.
	 *
	 * @param parent
	 *            - the new parent, a null parent indicates to remove spinner
	 *            and the loading animation
	 */
	public void setParent(final LayoutItem parent) {
		super.setParent(parent);
		// A detached spinner stops animating and unregisters from all three sources.
		if (parent == null) {
			setSpinning(false);
			SessionHandler.getInstance().removeRequestListener(this);
			ImageCache.getInstance().removeListener(this);
			MainController.getInstance().removeListener(this);
		} else {
			SessionHandler.getInstance().addRequestListener(this);
			final ImageCache cache = ImageCache.getInstance();
			// Removing and then adding under the cache's listener lock keeps a single entry, even
			// when setParent is called repeatedly.
			synchronized (cache.listeners) {
				cache.removeListener(this);
				cache.listeners.addElement(this);
			}
			MainController.getInstance().addListener(this);
		}
	}//setParent

	static int getFrameIndex(final LoadingSpinnerItem p_item) {
		return p_item.frameIndex;
	}

	static FrameSprite getSpinner(final LoadingSpinnerItem p_item) {
		return p_item.spinner;
	}

	/**
	 * Returns the index it stores.
	 */
	static int setFrameIndex(final LoadingSpinnerItem p_item, final int p_index) {
		p_item.frameIndex = p_index;
		return p_index;
	}
}//LoadingSpinnerItem
