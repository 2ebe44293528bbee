/*
 * Queues KeyState snapshots so that key changes reach readers in order: enable and disable update
 * the shared KeyState and append a copy, and acquire hands out the oldest one. enable copies
 * before calling update, while disable copies after it.
 */
package unnamed;

import java.util.Vector;

public final class ResultPool
{
	private static ResultPool instance = null;
	private Vector pool;
	private KeyState template;

	private ResultPool() {
		this.pool = new Vector();
		this.template = new KeyState();
	}

	public static ResultPool getInstance() {
		if (ResultPool.instance == null) {
			ResultPool.instance = new ResultPool();
		}
		return ResultPool.instance;
	}

	public final synchronized void enable(int mask) {
		KeyState.getInstance().press(mask);
		this.addNewEntry();
		KeyState.getInstance().update();
	}

	public final synchronized void disable(int mask) {
		KeyState.getInstance().releaseKey(mask);
		KeyState.getInstance().update();
		this.addNewEntry();
	}

	public final synchronized KeyState acquire() {
		if (this.pool.isEmpty()) {
			KeyState.getInstance().update();
			KeyState.getInstance().copyStateTo(this.template);
			// When the queue is empty, the live state is returned through one reused template
			// object that is queued repeatCount-1 more times; e.g. a count of 3 makes this call
			// and the next two return it.
			for (int count = this.template.getRepeatCount(); count > 1; --count) {
				this.pool.addElement(this.template);
			}
			return this.template;
		}
		KeyState state = (KeyState)this.pool.firstElement();
		this.pool.removeElementAt(0);
		return state;
	}

	public final synchronized boolean hasFree() {
		if (!this.pool.isEmpty()) {
			return true;
		}
		return false;
	}

	public final synchronized void clearPool() {
		KeyState.getInstance().releaseAll();
		KeyState.getInstance().update();
		this.pool.removeAllElements();
	}

	private synchronized void addNewEntry() {
		KeyState entry = new KeyState();
		KeyState.getInstance().copyStateTo(entry);
		this.pool.addElement(entry);
	}
}
