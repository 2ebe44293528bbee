/*
 * Holds the shared images used across the user interface, each loaded once through
 * TextFormatter.loadImage when the class is first initialized. Field initializers and the static
 * block run in source order, so the like icon is loaded after the green phone icon and before the
 * menu icons. The like icon's result is not kept in any field. Every other image stays referenced
 * for the life of the class.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {

	/**
	 * The silhouette comes in two files, a 32-suffixed one and a plain one.
	 */
	public static final Image silhouetteLarge = TextFormatter.loadImage("/silhouette_32.png");
    public static final Image silhouette = TextFormatter.loadImage("/silhouette.png");
	
	public static final Image iconComment = TextFormatter.loadImage("/icon_comment.png");
	public static final Image iconMessage = TextFormatter.loadImage("/icon_message.png");
	public static final Image iconFriendRequest = TextFormatter.loadImage("/icon_friendrequest.png");
	public static final Image iconPoke = TextFormatter.loadImage("/icon_poke.png");
	public static final Image iconGroups = TextFormatter.loadImage("/icon_groups.png");
	public static final Image iconEvents = TextFormatter.loadImage("/icon_events.png");

	public static final Image iconPhoneGreen = TextFormatter.loadImage("/phone_green.png");

	static {
		// Returned image is discarded; only the load itself happens.
		TextFormatter.loadImage("/icon_like.png");
	}
	
	/**
	 * Menu entry icons, one per section.
	 */
	public static final Image menuIconNews = TextFormatter.loadImage("/menu_icon_news.png");			
	public static final Image menuIconWall = TextFormatter.loadImage("/menu_icon_wall.png");	
	public static final Image menuIconFriends = TextFormatter.loadImage("/menu_icon_friends.png");
	public static final Image menuIconPhotos = TextFormatter.loadImage("/menu_icon_photos.png");
	public static final Image menuIconNotif = TextFormatter.loadImage("/menu_icon_notif.png");
	public static final Image menuIconInbox = TextFormatter.loadImage("/menu_icon_inbox.png");
	public static final Image menuIconInfo = TextFormatter.loadImage("/menu_icon_info.png");
	public static final Image menuIconCall = TextFormatter.loadImage("/menu_icon_call.png");

	public static final Image rememberSquare = TextFormatter.loadImage("/remember_square.png");
	public static final Image rememberSquareLine = TextFormatter.loadImage("/remember_square_line.png");
}
