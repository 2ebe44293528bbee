/*
 * Shows one user's mini-feed as a list of FeedItemViews. For someone other than the signed-in
 * user, the screen adds a tab band and an action button, which starts with key focus and opens a
 * post from the signed-in user to this user. On the signed-in user's own profile there is no
 * button and a ProfileInfoItem is added instead. A MiniFeedRequest submitted in onLoad delivers
 * items into the pendingItems queue and name data into namesByUid. tick turns queued items into
 * views and carries out refreshes requested by onDataLoaded. Whether actionButton is null decides
 * how layout, key handling, pending items and queue draining behave.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserProfileScreen extends LoadingScreen2 implements DataCallback, ItemCallback {
	private MiniFeedRequest userListener = null;
	private ButtonItem actionButton;

	private final int buttonY = 82 + Sprite.marginTop << 8;
	private String userId;
	
	private boolean loaded = false;
	
	private boolean bRefreshPending = false;
	
	private boolean bFirstLoad = true;
	
	private Vector pendingItems = new Vector();
	
	private Hashtable namesByUid = null;
	
	/**
	 * Creates a new UserProfileScreen from a given 
	 * userId string.
	 */
	public UserProfileScreen(int x, int y, String userId) {
		super(x, y, true);
		this.userId = userId;

		// If the user id cannot be read, the exception is swallowed and the screen is built
		// without the header and button, as for the own profile.
		try {
			// Only another user's profile gets the header and the button
			if (!this.userId.equals(Session.getInstance().getUserId()))
			{
				// Header
				setContentTop(x+45+1);
				Sprite tabsBand = new TabBand();
				addSprite(tabsBand);
				
				tabsBand.setPosition(Sprite.marginLeft << 8,
							(x+45+Sprite.marginTop)<< 8, 1);
				
				actionButton = new ButtonItem(Texts.get(14),
											180, 180, this);
				actionButton.setSoftkey(SoftkeyBar.getInstance(), Texts.get(125));
				actionButton.autoSize();
				actionButton.setPosition(0,
						buttonY, 2);
				actionButton.visible = true;
				addSprite(actionButton);
				
				super.itemList.setSelectorEnabled(false);
				actionButton.setHighlighted(true);

			}
		}
		catch (ApiException e) {
		}
	}
	
	protected boolean hasMoreItems() {
		if (loaded == false) {
			return false;
		}
		
		try {
			// On the own profile, a ProfileInfoItem is added to the list here.
			if (userId.equals(Session.getInstance().getUserId())) {
				super.itemList.addItem(new ProfileInfoItem());
			}
		}
		catch (ApiException e) {
			
		}
		// bFirstLoad is cleared by the first delivered item, so the link and softkey labels are
		// set only when loading finished through onAttach before any item arrived.
		if (bFirstLoad) {
			LinkItem urlLink = new LinkItem(Texts.get(37),
					Fonts.smallFont,
					Fonts.smallFont);
			
			super.itemList.addItem(urlLink);
			
			SoftkeyBar.getInstance().setLabels(Texts.get(121), "",
					Texts.get(106));
		}
		
    	return true;
	}
	
	public boolean hasPendingItems()
	{
		// While an action button exists, the screen always reports pending items.
		if (this.actionButton != null) return true;
		return super.hasPendingItems();
	}
	
	protected void updateLayout()
	{
		// With a button, the list selector stays disabled and only the button's highlight follows
		// headerFocused. Without one, the base layout applies.
		if (actionButton != null && this.headerFocused)
		{
			super.itemList.setSelectorEnabled(false);
			actionButton.setHighlighted(true);
		}
		else if (actionButton == null) super.updateLayout();
		else
		{
			actionButton.setHighlighted(false);
			super.itemList.setSelectorEnabled(false);
		}
	}	
	
	protected void onLoad() {
		loaded = false;
		bFirstLoad = true;

		if (userListener == null) {
			// The request is reused across loads until onUnload or a non-special onAttach result
			// clears it.
			userListener = new MiniFeedRequest(this, this.userId);
		}

		Session.getInstance().submitRequest(userListener);
	}
	
	protected void onUnload() {
		if (userListener != null) {
			Session.getInstance().isRequestQueued(userListener);
			userListener = null;
			
			// Empty the pending list
			synchronized (pendingItems) {
				pendingItems.removeAllElements();
			}
		}
	}
    
	public void onDetach(TimedController arg0) {
		setLoadState(2);
		stateChanged = true;
	}

	public void onAttach(TimedController arg0) {
		// Priority 0 marks the load as complete. The branches below set load state 2, 1 or 0, and
		// drop the request except for a special code.
		this.loaded = (arg0.getPriority() == 0);
		
		if (MidpFont.isSpecialCode(arg0.getPriority()) == true) {
			setLoadState(2);
			stateChanged = true;
		}
		else if (MidpFont.isValidSize(arg0.getPriority())) {
			this.userListener = null;

			setLoadState(1);
		}
		else {
			this.userListener = null;
			
			setLoadState(0);
		}
	}
    
    public boolean handleKeyEvent(KeyState keys)
    {
    	boolean consumed = false;
    	if (keys.isHeld(4)) {
    		// Key 4 with the button focused tries to pop a secondary view. Otherwise the list gets
    		// it first, and if the key stays unconsumed, focus moves up to the button.
    		if (actionButton != null && actionButton.isHighlighted()) {
    			consumed = MainController.getInstance().tryPopSecondary(true);
    		}
    		else
    		{
        		consumed = super.handleKeyEvent(keys);
    		}
    		
    		if (consumed == false && actionButton != null) {
    			actionButton.setHighlighted(true);
    			super.itemList.setSelectorEnabled(false);
    			consumed = true;
    		}

    		// An unconsumed key reaches this step only when there is no button, since the step
    		// above consumes every key 4 whenever a button exists. On the own profile, the key
    		// then pops history.
    		try {
    			if (consumed == false && this.userId.equals(Session.getInstance().getUserId())) {
    				consumed = MainController.getInstance().popHistory(true);
    			}
    		}
    		catch (ApiException e) {
    		}
    	}
    	else if (keys.isHeld(8)) {
    		// Key 8 moves focus from the button to the list and shows and enables its selector.
    		if (actionButton != null && actionButton.isHighlighted()) {
    			actionButton.setHighlighted(false);
    			super.itemList.setSelectorVisible(true);
    			super.itemList.setSelectorEnabled(true);
    			super.itemList.scrollToSelected();
    			consumed = true;
    		}
    	}

    	// If the button is highlighted, only the button gets the key
    	// Otherwise, we let the normal list view work
    	if (consumed == false) {
    		if (actionButton != null && actionButton.isHighlighted()) {
    			consumed = actionButton.handleInput(keys);
    		}
    		else {
    			consumed = super.handleKeyEvent(keys);
    		}
    	}
    	
    	return consumed;
    }
    
	public void onItem(ButtonItem item) {
		if (item == this.actionButton) {
			try {
				// This local userId is the signed-in user and shadows the field, which holds the
				// profile's user; the post goes from the first to the second.
				String userId = Session.getInstance().getUserId();
				MainController.getInstance().openPost(userId, this.userId);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}	
	
	public void tick()
	{
		if (bRefreshPending == true)
		{
			bRefreshPending = false;
			super.itemList.refresh();
		}
		
		super.tick();
		
		NewsItem nextItem = null;
		// Queued items are drained when the inner list is not active, and always when a button
		// exists.
		if (!super.itemList.itemList.isActive() || this.actionButton != null) {
			while ( (nextItem = readUsage()) != null) {
				// Each view is built with the current namesByUid, so items arriving after
				// onDataLoaded already get the names. The second argument is false while the
				// screen is transitioning.
				super.itemList.addItem(
						new FeedItemView(nextItem, !isTransitioning(), Session.getInstance().getImageCache(), namesByUid, namesByUid)
						);
			}
		}
	}
	
	public void onItemLoaded(TimedController kf, NewsItem data) {
		if (kf != this.userListener) {
			return;
		}
		
		// Unlike the news feed, every item from the current request is queued, whether or not it
		// has images.
		this.loaded = true;
		
		if (bFirstLoad == true) {
			bFirstLoad = false;
			this.needsRefresh = true;
		}
		
		synchronized (pendingItems) {
			this.pendingItems.addElement(data);
		}
	}
	
	public void onDataLoaded(TimedController kf, Hashtable data) {
		if (kf != this.userListener) {
			return;
		}
		
		// Update and trigger a refresh
		this.namesByUid = data;
		ScrollableListView lv = super.itemList;
		int i = 0;
		Focusable child = null;
		int numChildren = lv.getItemCount();
		FeedItemView feedView = null;
		for (i = 0; i < numChildren; i++)
		{
			if ((child = lv.getItem(i)) instanceof FeedItemView)
			{
				feedView = (FeedItemView) child;
				// Views already in the list are updated in place; the list is redrawn at the next
				// tick through bRefreshPending.
				feedView.updateFrom(this.namesByUid);
			}
		}

		bRefreshPending = true;
	}

	private NewsItem readUsage() {
		// Removes and returns the oldest queued item while holding the lock, or returns null when
		// the queue is empty.
		synchronized (pendingItems) {
			if (pendingItems.size() > 0)
			{
				NewsItem nextItem = (NewsItem) pendingItems.elementAt(0);
				pendingItems.removeElementAt(0);
				return nextItem;
			}
		}
		return null;
	}
}
