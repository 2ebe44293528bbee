/*
 * Holds a numeric state from the constructor or onValueChanged and maps it to an applied state.
 * updateState applies 0 only when the screen is shown in its tree and inactive. Otherwise 0
 * becomes 1 or 2, depending on wantsStart; nonzero states pass through unchanged. applyState
 * ignores repeats, schedules a DismissTask for 0 and hands every other state to onStateApplied.
 */
package unnamed;

public abstract class StateHolder extends StateOverlay implements ValueListener
{

    public boolean active = true;
    private int state2 = -1;
    int lastState = -1;
    public boolean wantsStart = false;
    UpdatableEntity pendingHandle = null;

    public StateHolder(boolean active)
    {
        super();
        state2 = active ? 0 : 1;
    }

    public final void onValueChanged(int value)
    {
        state2 = value;
        updateState();
    }

    public final void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        updateState();
    }

    public final void updateState()
    {
        boolean dismissed = (state2 == 0 && isShownInTree() && !active);
        if(dismissed || state2 != 0)
        {
            applyState(state2);
        }
        else
        {
            applyState(wantsStart ? 1 : 2);
        }
    }

    private void applyState(int state2)
    {
        if(state2 == lastState) return;

        lastState = state2;

        // Before a new state is applied, the handle from an earlier dismissal gets its visible and
        // active flags set and is dropped.
        if(pendingHandle != null)
        {
            pendingHandle.visible = true;
            pendingHandle.active = true;
            pendingHandle = null;
        }

        if(state2 == 0) pendingHandle = AffectorManager.getInstance().addAffector(new DismissTask(this));
        else onStateApplied(lastState);
    }

    public abstract void onStateApplied(int state);
}
