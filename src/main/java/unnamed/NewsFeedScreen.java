/*
 * Shows the news feed as a scrolling list of ItemCards under a tab band, a sync button and a title
 * label. onLoad submits a NewsFeedRequest through the session, which reports back through
 * onItemLoaded, onDataLoaded, onAttach and onDetach. The two data callbacks ignore any request
 * other than the current feedListener. Loaded items wait in pendingItems, a vector guarded by
 * synchronizing on itself, until tick turns them into cards. Name updates ask for a list refresh,
 * which is also carried out at the next tick. Key focus moves between the sync button and the
 * list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NewsFeedScreen extends LoadingScreen2 implements DataCallback, ItemCallback {
	/**
	 * << binds more loosely than -, so the whole difference is shifted. Both positions use the
	 * same 8-bit left shift as every setPosition call here; for example, buttonRowY is (82 +
	 * marginTop) * 256.
	 */
	private final int panelX = Sprite.originX - 7 - 8 - 60 - 120 << 8;
	private final int buttonRowY = 82 + Sprite.marginTop << 8;
	
	private NewsFeedRequest feedListener = null;
	
	private ButtonItem syncButton;
	private boolean hasNews = false;
	
	private boolean bRefreshPending = false;
	/**
	 * Stays true after onLoad until the first item with images arrives.
	 */
	private boolean bFirstLoad = true;
	private Vector pendingItems = new Vector();
	/**
	 * Maps tag strings to FriendItems for rewriting card captions; it is null until the first
	 * onDataLoaded.
	 */
	private Hashtable nameLookup = null;
	
	public NewsFeedScreen(int x, int y) {
		super(x, y, true);

		// Tab band
		setContentTop(x+45+1);
		Sprite tabsBand = new TabBand();
		addSprite(tabsBand);
		
		tabsBand.setPosition(Sprite.marginLeft << 8,
					(x+45+Sprite.marginTop)<< 8, 1);
		
		syncButton = new ButtonItem(Texts.get(1),
				120, 120, this);
		syncButton.setSoftkey(SoftkeyBar.getInstance(), Texts.get(125));
		syncButton.setPosition(this.panelX, this.buttonRowY, 2);
		syncButton.visible = true;
		addSprite(syncButton);

		RichTextLabel ppl = new RichTextLabel(Texts.get(19),
							Fonts.titleFont,
							Fonts.boldFont,
							5329233);
		ppl.anchor = 6;
		ppl.setPosition(7-Sprite.originX/2 << 8, 
			this.buttonRowY, 2);
		ppl.visible = true;
		addSprite(ppl);
		
		super.itemList.setSelectorEnabled(false);
	}
	
	/**
	 * Reports nothing until news is known. The link is added to an empty list while no qualifying
	 * item has arrived since the last onLoad.
	 */
	protected boolean hasMoreItems() {
		if (hasNews == false) {
			return false;
		}

		if (bFirstLoad && super.itemList.getItemCount() == 0) {
			LinkItem urlLink = new LinkItem(Texts.get(37),
						Fonts.smallFont,
						Fonts.smallFont);
		
			super.itemList.addItem(urlLink);
		}

		return true;
	}

    public boolean handleKeyEvent(KeyState keys)
    {
    	boolean consumed = false;
    	// With key 4, the list gets the key first while it has focus. If the key is still
    	// unconsumed and the button has focus, popHistory is tried. Anything left unconsumed moves
    	// focus to the button. So a key 4 the list cannot use highlights the button, and a second
    	// one goes to popHistory.
    	if (keys.isHeld(4)) {
    		if (syncButton.isHighlighted() == false) consumed = super.handleKeyEvent(keys);
    		
    		if (consumed == false && (syncButton != null && syncButton.isHighlighted() || syncButton == null))
    		{
    			consumed = MainController.getInstance().popHistory(true);
    		}
    		
    		if (consumed == false)
    		{
    			syncButton.setHighlighted(true);
    			super.itemList.setSelectorEnabled(false);
    			consumed = true;
    		}
    	}
    	else if (keys.isHeld(8)) {
    		// Key 8 pressed while the button has focus hands focus back to the list and scrolls to
    		// its selected row.
    		if (syncButton.isHighlighted() == true)
    		{
    			syncButton.setHighlighted(false);
    			super.itemList.setSelectorVisible(true);
    			super.itemList.setSelectorEnabled(true);
    			super.itemList.scrollToSelected();
    			consumed = true;
    		}
    	}

    	
    	// Forward only to the button?
    	if (consumed == false) {
    		// Keys not handled above go only to whichever of the button or the list has focus.
    		if (syncButton.isHighlighted() == true)
    		{
    			consumed = syncButton.handleInput(keys);
    		}
    		else
    		{
        		consumed = super.handleKeyEvent(keys);
    		}
    	}
    	
    	return consumed;
    	
    }
	

	protected void onLoad() {	
		// Both flags are reset so a reload starts over. An existing request object is resubmitted
		// rather than rebuilt.
		hasNews = false;
		bFirstLoad = true;
		
		if (feedListener == null) {
			feedListener = new NewsFeedRequest(this, 0);
		}
		
		Session.getInstance().submitRequest(feedListener);
	}
	
	protected void onUnload() {
		if (feedListener != null) {
			Session.getInstance().isRequestQueued(feedListener);
			
			// Once the request is dropped, its later data callbacks fail the identity check.
			// Emptying the queue keeps its already queued items from being added later.
			feedListener = null;
			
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
		// Only priority 0 lets tick drain the queue. A special code leaves the request in place
		// and sets load state 2. Any other result drops the request, so the next onLoad creates a
		// new one, and sets state 1 or 0.
		this.hasNews = (arg0.getPriority() == 0 ? true : false);
		
		if (MidpFont.isSpecialCode(arg0.getPriority()) == true) {
			setLoadState(2);
			stateChanged = true;
		}
		else if (MidpFont.isValidSize(arg0.getPriority())) {
			this.feedListener = null;

			setLoadState(1);
		}
		else {
			this.feedListener = null;
			
			setLoadState(0);
		}
	}
    
	public void onItem(ButtonItem item) {
		if (item == syncButton) {
			MainController.getInstance().showHomeTab(true);
		}		
	}
	

	public void tick() {
		// A refresh requested by onDataLoaded runs here, before the base tick.
		if (bRefreshPending == true)
		{
			bRefreshPending = false;
			super.itemList.refresh();
		}

		super.tick();

		NewsItem nextItem = null;
		// Queued items are drained all at once, oldest first, and only while hasNews is true;
		// until then they stay queued.
		if (hasNews) {
			nextItem = readUsage();
			
			while (nextItem != null) {
				super.itemList.addItem(new ItemCard(
						nextItem, 
						Session.getInstance().getImageCache(),
						nameLookup,
						nameLookup,
						true
							)
						);
				nextItem = readUsage();
			}
		}
	}
	
	public void onItemLoaded(TimedController kf, NewsItem data) {
		if (kf != this.feedListener)
		{
			return;
		}

		// Items with no images are ignored. The first accepted item after onLoad sets needsRefresh
		// and gives focus to the sync button, with the list selector shown but disabled.
		if (data.getImageCount() > 0) {
			this.hasNews = true;
			
			if (bFirstLoad == true) {
				bFirstLoad = false;
				this.needsRefresh = true;
			}
			
			if (syncButton != null) {
				syncButton.setHighlighted(true);
				super.itemList.setSelectorVisible(true);
				super.itemList.setSelectorEnabled(false);
			}
			
			synchronized (pendingItems) {
				this.pendingItems.addElement(data);
			}
		}
	}
	
	public void onDataLoaded(TimedController kf, Hashtable data) {
		if (kf != this.feedListener) {
			return;
		}
		
		// Update the names used for the message tags
		this.nameLookup = data;
		
		ScrollableListView lv = super.itemList;
		int i = 0;
		Focusable child = null;
		int numChildren = lv.getItemCount();
		for (i = 0; i < numChildren; i++)
		{
			if ((child = lv.getItem(i)) instanceof ItemCard)
			{
				ItemCard card = (ItemCard) child;
				int numMessageTags = 0, z = 0;
				final Hashtable dataSet = data;
				// Each array slot holds the display name of the friend stored under that tag, or
				// "" when none is found. For example, tags "123" and "456" with only "123" known
				// give that friend's name and "". replaceTags then puts these into the caption
				// using the colour string.
				if (nameLookup != null && (numMessageTags = card.message.getTagCount()) > 0) {
					String[] tagArray = new String[numMessageTags];
					for (z = 0; z < numMessageTags; z++)
					{
						tagArray[z] = "";
						String messageTagItem = card.message.getTag(z);
						FriendItem fi = null;
						if (messageTagItem != "")
						{
							if ( (fi = (FriendItem) dataSet.get(messageTagItem)) != null)
							{
								tagArray[z] = fi.getDisplayName(true);
							}
						}
					}
					
					card.caption = TextFormatter.replaceTags(card.caption, tagArray,
							"#515151"
							);
					card.textLabel.setText(card.caption);
				}
			}
		}
		// The list itself is refreshed on the next tick rather than here.
		bRefreshPending = true;
	}
	
	
	private NewsItem readUsage() {
	// Removes and returns the oldest queued item while holding the lock, or returns null when the
	// queue is empty.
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
