package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * The CommentBubbleBox component shows the comment and like summary of a feed entry: the number of comments
 * with the first comment, and the number of likes with the name of one user who liked the entry.
 * </p>
 */
final class CommentBubbleBox extends ItemGroup {
	/** The total number of comments. */
	int count;

	/** Users keyed by their id. */
	Hashtable contactNames;
	Vector entries;
	Vector likes;
	private final FeedEntry owner;
	boolean hasHeader;
	boolean expanded;
	int unreadCount;

	/**
	 * Creates and initializes a <code>CommentBubbleBox</code> instance.
	 * 
	 * @param owner
	 *            the feed entry this box belongs to.
	 * @param hasHeader
	 *            whether the box has a header.
	 * @param count
	 *            the total number of comments.
	 * @param replies
	 *            the <code>Vector</code> object containing the comments.
	 * @param contact
	 *            the <code>Hashtable</code> object containing the users keyed by id.
	 * @param expanded
	 *            whether the comments are expanded.
	 * @param unreadCount
	 *            the total number of likes.
	 * @param likes
	 *            the <code>Vector</code> object containing the users who liked the entry.
	 */
	public CommentBubbleBox(FeedEntry owner, boolean hasHeader, int count, Vector replies, Hashtable contact,	boolean expanded, 
    		int unreadCount, Vector likes) {
		this.owner = owner;
		this.hasHeader = hasHeader;
		this.entries = replies;
		this.count = count;
		contactNames = contact;
		this.likes = likes;
		this.expanded = expanded;
		this.unreadCount = unreadCount;
	}

	public final void getTitleView() {
		boolean bChildExist = children.size() > 0;
		if (bChildExist) {
			removeAllChildren(true);
		}

		if (count <= 0 && unreadCount <= 0) {
			return;
		}
		
		ItemGroup commentsGroup = null, likeGroup = null;
		
		TileView tView = new TileView(ResourceLookup.find("CommentBubble"));
		((AnimatedSprite) tView).anchor = 20;

		if (entries.size() > 0 || count > 0) {
			// update count total
			count = (count > entries.size()) ? count : entries.size();
			ItemGroup cgroup = new ItemGroup();

			CommentItem2 latestCommentItem = null;
			if (entries.size() > 0)
				latestCommentItem = (CommentItem2) entries.elementAt(0);
			String from = "";
			String commentInfo = "";
			if (latestCommentItem != null) {
				String fromId = latestCommentItem.getFrom();
				
				from = "";
				if (fromId != "" && contactNames != null)
				{
					User aUser = (User)contactNames.get(fromId);
					if (aUser != null)
						from = aUser.getName(true);
				}

				commentInfo = latestCommentItem.getText();
				
				if(!"".equals(from))
				{
					String searchText = from +":";
					commentInfo = from + ": " + commentInfo;
					commentInfo = TextUtil.highlightWords(commentInfo, new String[] { searchText }, "#515151");
				}
			}
			
			TextLabel commentCountText = new TextLabel(commentInfo,
					LauncherConfig.bodyFont, LauncherConfig.plainFont,
					9671571);
			commentCountText.setWrapOptions(true, true);
			commentCountText.setWidth(FeedEntry.getWidth(owner));
			commentCountText.setMaxLines(1);
			commentCountText.setScrollMode(2);
			((AnimatedSprite) commentCountText).anchor = 20;

			AnimatedImage img = new AnimatedImage();
			img.setImage(IconSet.commentIcon);
			img.anchor = 20;
			
			String scount = "("+count+")";
			TextLabel cCountText = new TextLabel(scount,
					LauncherConfig.bodyFont, LauncherConfig.plainFont,
					9671571);
			cCountText.setWordWrap(true);
			cCountText.setMaxLines(1);
			((AnimatedSprite) cCountText).anchor = 20;

			// size the icon, then place the labels to the right of it
			int goalHeight = img.getMinHeight() / 4 + 15;

			int w8 = 1024;
			int h8 = (goalHeight << 8);
			img.setSize(w8, h8);
			
			int goalWidth = img.getMinWidth();
			int img_w8 = goalWidth + 4 << 8;
			cCountText.setSize(img.width + img_w8, 3840);

			int total_w8 = (cCountText.getMinWidth() + 4) << 8;
			commentCountText.setSize(((AnimatedSprite) cCountText).width + total_w8,
					3840);
			cgroup.addChild(img);
			cgroup.addChild(cCountText);
			cgroup.addChild(commentCountText);

			commentsGroup = cgroup;
		}
			
		likeGroup = buildList(unreadCount, likes, contactNames);
			
		// add Textual body
		int currentY = 0;
		if (likeGroup != null) {
			currentY += likeGroup.getMinHeight();
		}
			
		if (commentsGroup != null) {
			if (likeGroup != null) {
				currentY += 12;
				commentsGroup.setSize(commentsGroup.width, (currentY << 8)+ likeGroup.height);
			}
			currentY += commentsGroup.getMinHeight();
		}

		// add icon
		tView.setScroll(LayoutItem.ALIGN_LEFT-7-16, (currentY + 15) + 4);
		addChild(tView);

		if (likeGroup != null)
			addChild(likeGroup);

		if (commentsGroup != null)
			addChild(commentsGroup);
	
	}

	private ItemGroup buildList(int unreadCount, Vector lines, Hashtable contactNames) {
		if((lines != null && lines.size() > 0) || unreadCount > 0)
		{
			this.likes = lines;
			this.unreadCount = (lines == null || this.unreadCount > lines.size()) ? this.unreadCount : lines.size();
	    	ItemGroup cgroup = new ItemGroup();
	    	
	    	//Add like count
	    	String scount = "("+this.unreadCount+")";
	    	TextLabel unreadCountText = new TextLabel(scount,
	    			LauncherConfig.bodyFont, LauncherConfig.plainFont,
	    			9671571);
	    	unreadCountText.setWordWrap(true);
	    	unreadCountText.setMaxLines(1);
	    	((AnimatedSprite) unreadCountText).anchor = 20;

	    	// Add the "like icon" image
	    	AnimatedImage img = new AnimatedImage();
	    	img.setImage(IconSet.likeIcon);
	    	img.anchor = 20;
	    	
	    	// add like label
	    	String likeInfo = "";
	    	if(lines != null && lines.size() > 0)
	    	{
	    		String currentUserUid = "";
				try {
					currentUserUid = Api.getInstance().getUserId();
				} catch (RequestException e) {
					e.printStackTrace();
				}
	    		String fromUid = "";
	    		for(int i=0; i< lines.size();i++)
	    		{
	    			UidResult ur = (UidResult)lines.elementAt(i);
	    		
	    			if(ur != null && ur.getUid() != null)
	    			{
		    			fromUid = ur.getUid();
		    			if(fromUid.equals(currentUserUid) || fromUid.equals(""))
		    			{
		    				String userYou = Localizer.getString(194);
		    				fromUid = userYou;
		    				likeInfo = fromUid;
		    				break;
		    			}
		    			else
		    			{
		    				if(contactNames != null)
		    				{
			    				User aUser = (User)contactNames.get(fromUid);
			    				if(aUser != null)
			    				{   
			    					fromUid = aUser.getName(true);
			    					likeInfo = fromUid;
			    					break;
			    				}
		    				}
		    			}
	    			}
	    		}
	    	}
	    		
	    	if(likeInfo == null || likeInfo.equals(""))
	    	{
	    		likeInfo = TextUtil.highlightWords(Localizer.getString(43), new String[] { likeInfo }, "#515151");
	    	}
	    	else
	    	{
	    		likeInfo = TextUtil.highlightWords(likeInfo + " " + Localizer.getString(43), new String[] { likeInfo }, "#515151");
	    	}

	    	TextLabel likeUsersCountText = new TextLabel(likeInfo,
	    			LauncherConfig.bodyFont, LauncherConfig.plainFont,
	    			9671571);
	    	likeUsersCountText.setWrapOptions(true, true);
	    	likeUsersCountText.setWidth(FeedEntry.getWidth(owner));
	    	likeUsersCountText.setMaxLines(1);
	    	likeUsersCountText.setScrollMode(2);
	    	((AnimatedSprite) likeUsersCountText).anchor = 20;

	    	int goalHeight = img.getMinHeight() / 4 + 15;
	    	int w8 = 1280;
	    	int h8 = (goalHeight << 8);
	    	img.setSize(w8, h8);

	    	int goalWidth = img.getMinWidth();
	    	int img_w8 = goalWidth + 4 << 8;
	    	unreadCountText.setSize(img.width + img_w8, 3840);

	    	int total_w8 = (unreadCountText.getMinWidth() + 4) << 8;
	    	likeUsersCountText.setSize(((AnimatedSprite) unreadCountText).width + total_w8, 3840);

	    	cgroup.addChild(img);
	    	cgroup.addChild(unreadCountText);
	    	cgroup.addChild(likeUsersCountText);

	    	return cgroup;
		}
		return null;
	}
}
