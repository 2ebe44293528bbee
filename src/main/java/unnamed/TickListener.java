/*
 * Callbacks for timing in milliseconds: ticks and alarms, plus pause and resume.
 */
package unnamed;

public interface TickListener {
	void onTick(long ms);

	void onAlarm(long ms);

	void onPause();

	void onResume();
}
