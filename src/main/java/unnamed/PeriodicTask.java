/*
 * A Job that sets a pending flag once its next due time passes, and whose runOnce calls execute a
 * single time for each pending flag. The default is an 83 ms period with no delay. A period of
 * zero or less cancels the task on its first onDelay check.
 */
package unnamed;

public abstract class PeriodicTask extends Job {
	private int period;
	private int delay;
	private long nextTime;
	private boolean pending;

	public PeriodicTask() {
		this(83, 0);
	}

	public PeriodicTask(int intervalMs, int delayMs) {
		period = intervalMs;
		delay = delayMs;
		startTime = GameEngine.getInstance().getStartTime() + delayMs;
		nextTime = startTime + intervalMs;
	}

	public final void onTick(long now) {
		startTime = now + delay;
		nextTime = startTime + period;
	}

	public final void runOnce() {
		if (pending) {
			execute();
			pending = false;
		}
	}

	public final void onDelay(long now) {
		if (period <= 0) {
			cancelled = true;
			return;
		}
		if (now >= nextTime) {
			// Missed periods are skipped instead of queued: with a period of 100, a nextTime of
			// 1000 and now at 1250, nextTime becomes 1300 and execute runs once.
			do {
				nextTime += period;
			} while (nextTime <= now);
			pending = true;
		}
	}
}
