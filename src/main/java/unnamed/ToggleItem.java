/*
 * A selectable item whose requested mode comes from the constructor (0 when enabled, else 1) or
 * from onIndexChanged. refreshMode turns a requested 0 into 1 or 2 depending on selected3, unless
 * the item is visible in the tree and not enabled. applyMode acts only when the result changes: it
 * cancels the running job, then either schedules a ScrollResetTask for 0 or passes any other mode
 * to onModeChanged.
 */
package unnamed;

public abstract class ToggleItem extends SelectableItem implements IndexListener2 {
	public boolean enabled = true;
	private int mode = -1;
	int appliedMode = -1;
	public boolean selected3 = false;
	Job activeTask = null;

	public ToggleItem(boolean enabledState) {
		mode = enabledState ? 0 : 1;
	}

	public final void onIndexChanged(int index) {
		mode = index;
		refreshMode();
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		refreshMode();
	}

	public final void refreshMode() {
		ToggleItem self = this;
		// For example, mode 0 while visible and not enabled applies 0; mode 0 otherwise applies 1
		// if selected3 is set and 2 if not.
		boolean keepMode = (mode == 0 && self.isVisibleInTree() && !self.enabled) ? true : false;
		if (keepMode || mode != 0) {
			applyMode(mode);
		} else {
			applyMode(selected3 ? 1 : 2);
		}
	}

	private void applyMode(int newMode) {
		if (newMode != appliedMode) {
			appliedMode = newMode;
			ToggleItem self = this;
			if (self.activeTask != null) {
				// The old job is both cancelled and finished before any new one is scheduled.
				self.activeTask.cancelled = true;
				((Job) self.activeTask).finished = true;
				self.activeTask = null;
			}
			if (newMode == 0) {
				activeTask = TaskScheduler.getInstance().addTask(new ScrollResetTask(this));
			} else {
				// Mode 0 never reaches onModeChanged; only the scheduled reset task handles it.
				onModeChanged(appliedMode);
			}
		}
	}

	public abstract void onModeChanged(int mode);
}
