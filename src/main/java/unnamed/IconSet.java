/*
 * Holds shared icons and pictures that TextUtil.loadImage loads from resource paths bundled with
 * the application. Every field is a static final initialized in declaration order the first time
 * the class is used. All images are therefore loaded together at that moment rather than on
 * demand, and the same Image objects are then shared by every caller.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconSet
{
  public static final Image silhouetteLarge = TextUtil.loadImage("/silhouette_32.png");
  public static final Image silhouette = TextUtil.loadImage("/silhouette.png");
  public static final Image commentIcon = TextUtil.loadImage("/icon_comment.png");
  public static final Image messageIcon = TextUtil.loadImage("/icon_message.png");
  public static final Image friendRequestIcon = TextUtil.loadImage("/icon_friendrequest.png");
  public static final Image pokeIcon = TextUtil.loadImage("/icon_poke.png");
  public static final Image groupsIcon = TextUtil.loadImage("/icon_groups.png");
  public static final Image eventsIcon = TextUtil.loadImage("/icon_events.png");
  public static final Image phoneIcon = TextUtil.loadImage("/phone_green.png");
  public static final Image likeIcon = TextUtil.loadImage("/icon_like.png");
  public static final Image newsIcon = TextUtil.loadImage("/menu_icon_news.png");
  public static final Image wallIcon = TextUtil.loadImage("/menu_icon_wall.png");
  public static final Image friendsIcon = TextUtil.loadImage("/menu_icon_friends.png");
  public static final Image photosIcon = TextUtil.loadImage("/menu_icon_photos.png");
  public static final Image notifIcon = TextUtil.loadImage("/menu_icon_notif.png");
  public static final Image inboxIcon = TextUtil.loadImage("/menu_icon_inbox.png");
  public static final Image infoIcon = TextUtil.loadImage("/menu_icon_info.png");
  public static final Image callIcon = TextUtil.loadImage("/menu_icon_call.png");
  public static final Image rememberSquare = TextUtil.loadImage("/remember_square.png");
  public static final Image rememberSquareLine = TextUtil.loadImage("/remember_square_line.png");
}
