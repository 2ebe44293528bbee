/*
 * List item that shows one comment as an avatar, a stretched bubble, a message label prefixed with
 * the poster's name and an optional "time ago" label. Each of the three constructors reads a
 * different source type, sets actionUrl to the author's uid unless it is the session user's own,
 * and then calls setup once to build the children and fix the item's height. layoutContent later
 * places the children from the top of that height. Highlighting switches message scrolling and the
 * subtitle, and select key mask 16 opens the author's page through UrlNavigator.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class CommentBubble extends ListItem implements StatefulItem{

	private int textWidth;
	
	private StretchBitmapSprite bubble;
	private PhotoView avatar;
	private RichTextLabel messageLabel;
	private RichTextLabel timeLabel;

	private String bubbleText;
	private String userName;
	private String avatarUrl;
		
	
	/**
	 * Gap in pixels between message and time label; also added once to the height.
	 */
	private int padding3 = 4;
	private int messageHeight;
	private int timeHeight;
	private int totalHeight;
	private String actionUrl;
	/**
	 * Set to 3 for wall posts and 1 for photo comments; the CommentData constructor leaves it 0. A
	 * value of 2 blocks the subtitle and the key action.
	 */
	private int kind;
	private boolean selectable = true;
	
	/**
	 * Evaluates to marginRight - 35.
	 */
	private static final int AVATAR_X = ScreenSprite.marginRight - 25 + 5 - 15;
	
	
	public CommentBubble(WallPostItemData postData, boolean center, long currentTime) {
		super(center);
		initialize();
		kind = 3;	
		actionUrl = postData.author.getUid();
		String uid = null;
		try {
			uid = SessionHandler.getInstance().getUid();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		// do not set it as url if it belongs to me
		actionUrl = (actionUrl.equals(uid) || uid == null) ? null : actionUrl;
	
			
		this.setup(postData.author.getDisplayName(true), postData.author.getPicSquare(),
					postData.getEntryText(), postData.getDate(), currentTime);
	}	
	
	
	
	
	
		
	public CommentBubble(CommentData postData, boolean center, long currentTime, Hashtable friendPictures, boolean isWallPostComment){
		super(center);
		initialize();		
		actionUrl = postData.getFrom();
		String uid = null;
		try {
			uid = SessionHandler.getInstance().getUid();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		// do not set it as url if it belongs to me
		actionUrl = (actionUrl.equals(uid) || uid == null || !isWallPostComment) ? null : actionUrl;
	
		String userName = "";
		String userPicUrl = "";
		FriendItem poster;
		// The poster's name and picture come from the uid-keyed friend table when it has an entry
		// for the sender.
		if (friendPictures != null && (poster = (FriendItem) friendPictures.get(postData.getFrom())) != null) { 
			userPicUrl = poster.getPicSquare();
			userName = poster.getDisplayName(true); 
		}
		try {
			FriendItem user;
			// Runs only while both values still hold their initial empty literals, so a
			// friend-table hit is never overwritten by the session user's data.
			if (userName == "" && userPicUrl == "" && ((user = SessionHandler.getInstance().getUser()) != null) && postData.getFrom().equals(user.getUid())) {
				userPicUrl = user.getPicSquare();
				userName = user.getDisplayName(true); 
			}
		} catch (ApiException e1) {
			e1.printStackTrace();
		}
		
		this.setup(userName, userPicUrl, postData.getText(),
				postData.getDate(), currentTime);
		
		
	}
	
	public CommentBubble(PhotoComment postData, boolean center, long currentTime) {
		super(center);
		initialize();
		kind = 1;
		
		actionUrl = postData.author.getUid();
		String uid = null;
		try {
			uid = SessionHandler.getInstance().getUid();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		// do not set it as url if it belongs to me
		actionUrl = (actionUrl.equals(uid) || uid == null ) ? null : actionUrl;
	
			
		this.setup(postData.author.getDisplayName(true), postData.author.getPicSquare(),
				postData.getBody(), postData.getDate(), currentTime);
	}
	
	
	/**
	 * Builds every child and computes totalHeight; each constructor calls it exactly once, after
	 * actionUrl is settled.
	 */
	private void setup(String poster, String url, String aMessage, long time, long currentTime) {
		this.userName = poster;
		this.avatarUrl = url;
		if (poster == null) {
			this.userName = "";
		}
		if (userName != "") {
			bubbleText = userName + ": " + aMessage;
			// Only the name part is recoloured to #515151; with no name the plain message is
			// shown.
			bubbleText = TextFormatter.colorize(bubbleText, new String [] {userName}, "#515151");
			
		} else {
			bubbleText = aMessage; 
		}
		
		// Leaves originX - 99 pixels for text.
		textWidth = ScreenSprite.originX - (50) - 17 - 7 - 15 - 10;
	    messageHeight = 0;
		timeHeight = 0;
        
		// bubble
		bubble = new StretchBitmapSprite(FrameCache.getFrame("CommentBubbleRight"));
		bubble.anchor = Graphics.VCENTER|Graphics.LEFT;
		bubble.setPosition((ScreenSprite.marginLeft + 7) << 8, 0);
		addChild(bubble);
		
		// A null or empty picture url falls back to the bundled silhouette image.
		avatarUrl = (avatarUrl != null && !avatarUrl.equals(""))? avatarUrl : "/silhouette.png";
		avatar = new PhotoView(avatarUrl, 0, null, false, 36, 36);
		// Only x is set here; layoutContent sets y later.
		avatar.setPosition(AVATAR_X << 8, avatar.posY);
		addChild(avatar);
		
		
		messageLabel = new RichTextLabel(bubbleText, UiConfig.bodyFont, UiConfig.smallFont, 0);
		messageLabel.setWrapOptions(true, true);
		messageLabel.setMaxWidth(textWidth);
		messageLabel.setMaxLines(-1);

		// Mode 1 with a 63-pixel clip while idle; setHighlighted switches to mode 3 and back.
		messageLabel.setScrollMode(1);
		messageLabel.setClipHeight(63);
		messageLabel.startPause = 2500;
		messageLabel.endPause = 2500;
		messageLabel.scrollSpeed = 15;
        
        messageHeight = messageLabel.getVisibleHeight();
        // Height is capped at 69, so long messages do not grow the item further.
        messageHeight = messageHeight > 69 ? 69 : messageHeight; 
        
		addChild(messageLabel);
		
		String t = HttpRequest.formatTimeAgo(time, currentTime);	
		// A time label is added only when formatTimeAgo returns something other than the empty
		// literal.
		if(t!= "") {
		    timeLabel = new RichTextLabel(t, UiConfig.bodyFont, UiConfig.smallFont, 0x939393);
		    timeLabel.setMaxWidth(textWidth);
		    timeLabel.anchor =Graphics.TOP|Graphics.LEFT;
		    addChild(timeLabel);
		    timeHeight = timeLabel.getSpan();
		    timeLabel.setEnabled(false);
		}
		
		// Example: messageHeight 30, timeHeight 15 gives 12+30+15+4 = 61, bubble height 54, item
		// height 68. With no time label: 12+30+4 = 46, raised to 50, bubble 43, item 57.
		totalHeight = 12 + messageHeight;
		
		if (timeHeight != 0) {
            totalHeight +=  timeHeight + padding3;
        }
        else {
        	totalHeight += padding3;
        }	
		
		totalHeight = Math.max(totalHeight, 50);
		bubble.setSize3(textWidth + 2*15, totalHeight - 7);
		totalHeight += 7;
		
		setSize(ScreenSprite.originX, totalHeight);
		// Index 2 re-enables the time label disabled just above; the argument picks the label
		// state, not a height.
		setIndex(2);		
	}
    
	public final void setHighlighted(boolean highlighted) {	
		super.setHighlighted(highlighted);	
		if (highlighted) {
			messageLabel.setScrollMode(3);        
			if (kind == 2) {
				MainController.getInstance().setSubtitle("");							
			} else if(actionUrl != null){
				// With an author to open, the subtitle shows localized string 123; otherwise it is
				// cleared.
				MainController.getInstance().setSubtitle(Localization.getString(123));							
			}else if (actionUrl == null) {	
				MainController.getInstance().setSubtitle("");
			}
		} else { 
			messageLabel.setScrollMode(1);        
			// Resetting the text restarts the message's scroll after highlight ends.
			messageLabel.setText(bubbleText);		
		}
	}		
	
	public final boolean handleInput(KeyState state) {
		if (super.handleInput(state)) {
			return true;
		}
			// Any trigger mask other than 16 is passed on unhandled.
			if (state.getTriggeredMask() != 16) {
				return false;
			}
		if (kind == 2 || actionUrl == null) {
			return false;
		}	
		UrlNavigator.getInstance().openUrlPage(actionUrl, false);
		
		return true;
	}
			

    public final boolean isFocusable() {
    	return selectable ;
    }
    
    private static final int DEFAULT_STATE = 1;
    
    
    /**
     * Returns the item height computed in setup, not the state set by setIndex.
     */
    public final int getIndex() {
        return totalHeight;
    }
        

	/**
	 * 2 enables the time label, 3 disables it; 1 and any other value change nothing.
	 */
	public final void setIndex(int newIndex) {    
		switch (newIndex) {
			case DEFAULT_STATE:
				break;
			case 2:
				if (timeLabel != null) {
					timeLabel.setEnabled(true);
				}
				break;
			case 3:
				if (timeLabel != null) {
					timeLabel.setEnabled(false);
				}
				break;
		}
		
	}

	public final void onStateApplied(int window) {
		if (avatar != null) {
			avatar.onValueChanged(window);
		}
	}	   	  
	
 
	/**
	 * Coordinates are relative to the item's vertical centre. Example contentHeight 68: y = -28,
	 * avatar top at -24, message top at -23, time label at -27 plus message height and padding.
	 */
	public final void layoutContent(int contentHeight) {
		int x = ScreenSprite.marginLeft + 20 - 1;
		int y = -contentHeight / 2 + 6;

		if (avatar != null) {
			// keep the avatar's horizontal position, only move it vertically
			avatar.setAlignment(Graphics.TOP | Graphics.HCENTER);
			avatar.setPosition(avatar.posX, (y + 4) << 8); 
		}
		y++;
		if (messageLabel != null) {
			messageLabel.anchor = Graphics.TOP | Graphics.LEFT;
			messageLabel.setPosition(x << 8, (y + padding3) << 8);
		}
		
		if (timeLabel != null) {
			int ys = 0;
			if (messageHeight != 0) {
				ys += padding3 + messageHeight;				
			}
			timeLabel.anchor = Graphics.TOP | Graphics.LEFT;
			timeLabel.setPosition(x << 8, (y + ys) << 8);
		}
		// Example: contentHeight 68 and line height 14 give (68-12)/14 = 4 lines.
		messageLabel.setMaxLines((contentHeight - 6 - 6) / messageLabel.getActiveFont().getLineHeight());
    }
}
