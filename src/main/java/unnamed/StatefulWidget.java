/*
 * Derives a widget state from mode, visibility, enabled and selected, and acts only when that
 * state changes. State 0 schedules a ClearCallbackTask as the pending job; any other state is
 * passed to onStateChanged. A change always cancels the previous pending job first.
 */
package unnamed;

public abstract class StatefulWidget extends ModalScreen implements IndexListener2 {
    public boolean enabled = true;
    private int mode = -1;
    int currentState = -1;
    public boolean selected = false;
    Job pendingAction = null;

    public StatefulWidget(boolean requiresEnabled) {
        // Mode 0 if enabling is required, otherwise 1; onIndexChanged later replaces it.
        mode = requiresEnabled ? 0 : 1;
    }

    public final void onIndexChanged(int state) {
        mode = state;
        refreshState();
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        refreshState();
    }

    public final void refreshState() {
        // For mode 0 this yields 1 or 2 from selected, unless the widget is visible and disabled,
        // which yields 0; any other mode passes through unchanged.
        if (!(mode == 0 && this.isVisibleInTree() && !enabled) && mode == 0) {
            applyState(selected ? 1 : 2);
        } else {
            applyState(mode);
        }
    }

    private void applyState(int state) {
        // Repeating the current state does nothing, so no job is rescheduled.
        if (state != currentState) {
            currentState = state;
            if (pendingAction != null) {
                // The old job is flagged both cancelled and finished before it is dropped.
                pendingAction.cancelled = true;
                pendingAction.finished = true;
                pendingAction = null;
            }

            if (state == 0) {
                pendingAction = TaskScheduler.getInstance().addTask(new ClearCallbackTask(this));
            } else {
                this.onStateChanged(currentState);
            }
        }
    }

    public abstract void onStateChanged(int state);
}
