/*
 * A plain holder pairing a title and URL with a visibility flag.
 */
package unnamed;

final class FriendInfo {
	public String title;
	public boolean visible;
	public String url;
}
