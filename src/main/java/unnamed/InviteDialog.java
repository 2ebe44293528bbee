package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * An album entry in a list. It shows the album title and, once focused, fetches the album's photos and shows
 * a few of them as thumbnails.
 * </p>
 */
public final class InviteDialog extends StatefulWidget implements IndexListener2,
		TaskListener {

	/** Container for the photo thumbnails. */
	private WrapContainer list;
	private TranslucentRect backdrop;

	/** The pending photo fetch, if any. */
	private PhotoFetcher pollTask = null;

	/** Height value of an empty part. */
	private static final int ZERO_HEIGHT = 0;

	/** The maximum number of thumbnails shown. */
	private int maxRows = 5;
	private int rowHeight;
	private int avatarSize;
	private int titleHeight;
	private Album item;
	private TextLabel titleLabel;
	private Vector friends;
	
	private boolean built = false, focused = false;
	
	public InviteDialog(Album item, String userId, int halfPage, boolean scroll) {
		super(scroll);
		
		backdrop = new TranslucentRect(-1, 1, 1);
		backdrop.setPosition(LayoutItem.ANCHOR_DEFAULT >> 8, 0);
		addChild(backdrop);
		
		String albumName  = item.getAlbumName();
		if(item.type == 1)
		{
			String username = "";
			if(!"".equals(userId))
			{
				User user = Api.getInstance().getCache().getRecord(
                        userId, false);
				if(user != null)
					username = user.getName(true);
			}
			
			 try
            {
                // fall back to the current user's own name
                if(username != null && username.equals(""))
                {
                	User user = Api.getInstance().getCurrentUser();
                	if(user != null && !"".equals(userId) && user.getUid().equals(userId))
                		username = user.getName(true);
                }
            }
            catch (RequestException e)
            {
				e.printStackTrace();
            }
           
            albumName = Localizer.getString(5) + " " + username 
            	+ " (" + item.getSize() + ")";
            
           albumName = TextUtil.highlightWords(albumName, new String[] { username }, "#515151");
		}
		else
		{
			albumName = TextUtil.highlightWords(albumName + " (" + item.getSize() + ")", new String[] { albumName }, "#515151");
		}
		titleLabel = new TextLabel(albumName, LauncherConfig.bodyFont,
                LauncherConfig.plainFont, 10066329);
		
		titleLabel.setWrapOptions(true, true);
		((AnimatedSprite) titleLabel).anchor = 20;
		titleLabel.setWidth(LayoutItem.ALIGN_LEFT - 24 - 7);
		titleLabel.setMaxLines(2);
		titleHeight = titleLabel.getMinHeight();

		addChild(titleLabel);
		
		maxRows = 5;
		avatarSize = 36;
		
		this.item = item;

		rowHeight = 12;

		if (titleHeight != ZERO_HEIGHT) {
			rowHeight += titleHeight + 4;
		}
		
		if (avatarSize != ZERO_HEIGHT) {
			rowHeight += avatarSize + 4;
		}
		
		rowHeight = Math.max(rowHeight, 50);

		backdrop.setSize4(0, rowHeight);
		setSize2(LayoutItem.ALIGN_LEFT, rowHeight);
	}
	
	public void layoutContent(int widthLimit) {
		int leftEdge = 7 - LayoutItem.ALIGN_LEFT / 2;

		//top aligned
		int topY = -widthLimit / 2 + 6;

		topY++;
		if (titleLabel != null) {
			titleLabel.setSize(leftEdge << 8, topY << 8);
		}
		
		if (list != null) {
			int offset = 0;
			if (titleHeight != ZERO_HEIGHT)
				offset += titleHeight + 7;
			list.setSize(leftEdge << 8, topY + offset << 8);
		}
	}
	
	/**
	 * Returns whether the InviteDialog is selectable or not.
	 * 
	 * @return {@code true} to indicate that the InviteDialog can be selectable.
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return rowHeight;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCount(int count) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void onComplete(Response result) {
		if (result.getCount() == 0) {
			
			friends = pollTask.photos;

            for (Enumeration e = friends.elements(); e.hasMoreElements();) {
                Photo photo = (Photo) e.nextElement();
                
                // add less than max amount of rows
                if (list != null && ((ItemGroup) list.rows).children.size() < maxRows) {
                	PhotoItem row = new PhotoItem(photo, 0, list, focused,
                                avatarSize, avatarSize);
                        
                        row.setAlignment(20);
                        list.addItem(row);
                }
            }
		}
		
		pollTask = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void onError(Response result) {
	}
	
	public boolean handleKey(KeyState aEvent) {
		if (aEvent.isPressed(16) && item != null) {
			HomeController.getInstance().openMessage(item, friends);
			
			return true;
		}

		return super.handleKey(aEvent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setFocused(boolean hasFocus) {
		super.setFocused(hasFocus);

		SoftkeysBar aDisplay = SoftkeysBar.getInstance();
		aDisplay.setSoftkeys(
			Localizer.getString(128),
			Localizer.getString(140),
			Localizer.getString(113)
		);
	}
	
	public void onStateChanged(int state) {
		focused = state == 0;
		
		if (list != null) {
			list.onIndexChanged(state);
		}
		
		if (focused && !built) {
			startBuild();
		}

		if (state == 2 && titleLabel != null) {
			titleLabel.invalidateImage();
		}
	}
	
	/** Creates the thumbnail list and starts fetching the album's photos. */
	private void startBuild() {
		built = true;

		if (list == null) {
			list = new WrapContainer((byte) 0);
			list.setFocused(false);

			addChild(list);
		}

		setSize2(LayoutItem.ALIGN_LEFT, rowHeight);

		pollTask = new PhotoFetcher(this, this.item);
		Api.getInstance().enqueue(pollTask);
	}
}
