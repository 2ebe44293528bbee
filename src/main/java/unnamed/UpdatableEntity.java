/*
 * Abstract base whose tick calls update; reset, advance and seek do nothing unless a subclass
 * overrides them.
 */
package unnamed;

public abstract class UpdatableEntity {
	public int[] values;
	int[] bounds;
	boolean paused;
	public boolean visible;
	public boolean active;
	boolean dirty;
	boolean running;
	boolean finished;
	long lastTime;
	long elapsed;

	public abstract void update();

	public void reset() {
	}

	void tick() {
		update();
	}

	public void advance(long deltaMs) {
	}

	void seek(long timeMs) {
	}
}
