/*
 * Timer task that sends a usage report each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask
extends TimerTask {

	public final void run() {
		UsageReporter.report();
	}

}
