package unnamed;

final class ValueSyncTask extends SmoothedIntArray {
	private final SyncTarget owner;

	ValueSyncTask(SyncTarget newOwner) {
		owner = newOwner;
	}

	public final void execute() {
		if (owner.targetView == null || owner.targetItem == null) {
			return;
		}
		// synchronize the subtitle view height into the values
		if (getValues()[0] != ((LayoutItem) owner.targetItem.getSubtitleView()).height) {
			final int newHeight = ((LayoutItem) owner.targetItem
					.getSubtitleView()).height;
			values[0] = newHeight;
		}

		owner.targetView.setOffsets(((LayoutItem) owner.targetView).width,
				((Job) this).offsets[0]);
	}
}
