/*
 * Animates the owner's height from one value to another with an Interpolator of 50, refreshing the
 * owner's content at each step. When it goes idle, owner state 1 moves to 2 and state 3 moves to
 * 0.
 */
package unnamed;

final class MenuAction extends Interpolator {
	private final ModalScreen owner;

	MenuAction(ModalScreen owner, int from, int to) {
		super(50, from, to, 0);
		this.owner = owner;
	}

	public final void execute() {
		// The width stays at the owner's minimum; only the height follows the interpolated offset.
		owner.setSize2(owner.getMinWidth(), ((Job) this).offsets[0]);
		Refreshable refreshable;
		if ((refreshable = (Refreshable) owner.content) != null) {
			refreshable.refresh();
		}
	}

	public final void onIdle() {
		if (owner.state == 1) {
			owner.setState(2);
			return;
		}
		if (owner.state == 3) {
			owner.setState(0);
		}
	}
}
