/*
 * Does nothing on each step; when idle, it clears the photo screen's comments and return
 * transition, then shows the current photo.
 */
package unnamed;

final class RefreshTask2 extends PeriodicTask {

	private final AlbumPhotoScreen feed;

	RefreshTask2(AlbumPhotoScreen parent) {
		super(0, 1000);
		feed = parent;
	}

	public final void execute() {
	}

	public final void onIdle() {
		AlbumPhotoScreen.clearComments(feed);
		AlbumPhotoScreen.clearReturnTransition(feed);
		feed.showCurrentPhoto();
	}

}
