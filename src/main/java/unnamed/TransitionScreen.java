package unnamed;

public abstract class TransitionScreen extends Overlay implements ListView
{
    int pendingIndex;
    public boolean selected;
    public int index;
    public TransitionListener listener;
    private boolean busy;

    public TransitionScreen(int index, int inTime)
    {
        super((byte) 0);
        this.index = index;
        selected = false;
        listener = null;
        this.setInTime(inTime);
    }

    public void setIndex(int ndx)
    {
        index = ndx;
    }

    public void buildContent()
    {
    }

    public void onExit()
    {
        super.onExit();
    }

    /**
     * Transition 0 notifies at once. 1 slides in from one screen width to the left; any other
     * value slides in from the right.
     */
    public void onItemAdded(int transition, TransitionListener listener)
    {
        this.listener = listener;
        TitledScreen.getInstance().setSubtitle("");
        hideContent();
        setShown(true);
        if(transition == 0)
            notifyForward();
        else
        {
            // x is captured as the resting position the slide ends on.
            pendingIndex = x;
            int start;
            if(transition == 1)
                start = pendingIndex - (LayoutItem.originX << 8);
            else
                start = pendingIndex + (LayoutItem.originX << 8);
            getAnimator().addTask(new StateTask(this, start, pendingIndex));
        }
    }

    /**
     * Removal is mirrored: 1 slides out to the right, any other non-zero value to the left, and 0
     * hides at once.
     */
    public void onItemRemoved(int transition, TransitionListener listener)
    {
        this.listener = listener;
        setFocusable(false);
        if(transition == 0)
        {
            setShown(false);
            notifyBack();
        } else
        {
            pendingIndex = x;
            int end;
            if(transition == 1)
                end = pendingIndex + (LayoutItem.originX << 8);
            else
                end = pendingIndex - (LayoutItem.originX << 8);
            getAnimator().addTask(new SlideOutTask(this, pendingIndex, end));
        }
    }

    final void notifyForward()
    {
        if(listener != null)
            listener.onSelected(this);
    }

    final void notifyBack()
    {
        if(listener != null)
        {
            // The listener is cleared after onDismiss so the back notification fires only once.
            listener.onDismiss();
            listener = null;
        }
    }

    public void setEnabled(boolean b)
    {
        selected = b;
        if(selected)
            TitledScreen.getInstance().setLabels(Localization.getString(121), "", Localization.getString(106));
    }

    public final boolean isSelected()
    {
        return selected;
    }

    /**
     * Dropping the listener stops a paused screen from sending further notifications.
     */
    public void onPause()
    {
        release();
        listener = null;
    }

    public final void handleEvent(KeyState state)
    {
    }

    /**
     * The flag is kept for isFocusable(), but the base class is always told false.
     */
    public final void setFocusable(boolean flag)
    {
        busy = flag;
        super.setFocusable(false);
    }

    public final boolean isFocusable()
    {
        return busy;
    }
}
