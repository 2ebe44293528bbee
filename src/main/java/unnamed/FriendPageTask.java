package unnamed;

/**
 * Moves the photo view horizontally along with the slide transition.
 */

final class FriendPageTask extends Interpolator {

	private final AlbumPhotoScreen owner;

	FriendPageTask(AlbumPhotoScreen parent, int offset) {
		super(0, offset, 200, 0);
		owner = parent;
	}

	public final void execute() {
		AlbumPhotoScreen.getPhotoView(owner).setPosition(
				((Job) AlbumPhotoScreen.getSlideTransition(owner)).offsets[0],
				AlbumPhotoScreen.getPhotoView(owner).y);
	}

	public final void onIdle() {
	}

}
