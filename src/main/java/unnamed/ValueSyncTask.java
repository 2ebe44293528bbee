/*
 * Copies the selected item's subtitle height into the first value. It then sizes the scroll target
 * to its own width and the first offset. It does nothing when there is no scroll target or no
 * selection.
 */
package unnamed;

final class ValueSyncTask extends SmoothedIntArray {
	private final SelectableItemGroup owner;

	ValueSyncTask(SelectableItemGroup newOwner) {
		owner = newOwner;
	}

	public final void execute() {
		if (owner.scrollTarget == null || owner.selectedItem == null) {
			return;
		}
		// synchronize the subtitle view height into the values
		if (getValues()[0] != ((LayoutItem) owner.selectedItem.getSubtitleView()).height) {
			final int newHeight = ((LayoutItem) owner.selectedItem
					.getSubtitleView()).height;
			values[0] = newHeight;
		}

		owner.scrollTarget.setSize(((LayoutItem) owner.scrollTarget).width,
				((Job) this).offsets[0]);
	}
}
