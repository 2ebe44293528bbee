/*
 * Its zero period makes onDelay cancel it on the first check; execute does nothing, and onIdle
 * starts the target's animation.
 */
package unnamed;

final class TargetTrigger extends PeriodicTask {
	private final BaseWidget target;

	TargetTrigger(BaseWidget target, int delay) {
		super(0, delay);
		this.target = target;
	}

	public final void execute() {
	}

	public final void onIdle() {
		target.setAnimating(true);
	}
}
