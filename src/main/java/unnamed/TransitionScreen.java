/*
 * Base screen that slides in or out using a transition task and notifies a ScreenListener.
 * addListener() shows the screen. With transition 0 it reports onScreenChanged at once; otherwise
 * it schedules a StateTask from an offset start to the current x. removeListener() disables the
 * screen. With transition 0 it hides the screen and calls onRefresh at once; otherwise it
 * schedules a SlideOutTask from x to an offset end. selected is a separate flag that sets the
 * softkey labels when it becomes true.
 */
package unnamed;

public abstract class TransitionScreen extends TransitionView implements Screen
{
    int pendingIndex;
    public boolean selected;
    public int index;
    public ScreenListener listener;
    private boolean busy;

    public TransitionScreen(int index, int inTime)
    {
        super((byte) 0);
        this.index = index;
        selected = false;
        listener = null;
        this.setPosition(inTime);
    }

    public void setIndex(int ndx)
    {
        index = ndx;
    }

    public void buildContent()
    {
    }

    public void onHide()
    {
        super.onHide();
    }

    public void addListener(int transition, ScreenListener listener)
    {
        this.listener = listener;
        SoftkeysBar.getInstance().setCenterText("");
        show();
        setVisible(true);
        if(transition == 0)
            notifyForward();
        else
        {
            // pendingIndex holds the current x as the slide target; transition 1 starts
            // ALIGN_LEFT<<8 to its left (smaller x), and any other nonzero value starts the same
            // distance to its right.
            pendingIndex = x;
            int start;
            if(transition == 1)
                start = pendingIndex - (LayoutItem.ALIGN_LEFT << 8);
            else
                start = pendingIndex + (LayoutItem.ALIGN_LEFT << 8);
            getClock().addTask(new StateTask(this, start, pendingIndex));
        }
    }

    public void removeListener(int transition, ScreenListener listener)
    {
        this.listener = listener;
        setEnabled(false);
        if(transition == 0)
        {
            setVisible(false);
            notifyBack();
        } else
        {
            // Mirror of the slide-in: transition 1 ends ALIGN_LEFT<<8 to the right of the current
            // x, and other nonzero values end the same distance to the left.
            pendingIndex = x;
            int end;
            if(transition == 1)
                end = pendingIndex + (LayoutItem.ALIGN_LEFT << 8);
            else
                end = pendingIndex - (LayoutItem.ALIGN_LEFT << 8);
            getClock().addTask(new SlideOutTask(this, pendingIndex, end));
        }
    }

    final void notifyForward()
    {
        if(listener != null)
            listener.onScreenChanged(this);
    }

    final void notifyBack()
    {
        if(listener != null)
        {
            // The listener is cleared after onRefresh so the back notification fires only once.
            listener.onRefresh();
            listener = null;
        }
    }

    public void setVisible2(boolean b)
    {
        selected = b;
        if(selected)
            SoftkeysBar.getInstance().setSoftkeys(Localizer.getString(128), "", Localizer.getString(113));
    }

    public final boolean isActive3()
    {
        return selected;
    }

    public void hide2()
    {
        hide();
        // Clearing the listener here makes any later notifyBack() or notifyForward() do nothing.
        listener = null;
    }

    public final void setStyle(KeyState state)
    {
    }

    /**
     * The flag is kept for isEnabled(), but the base class is always told false.
     */
    public final void setEnabled(boolean flag)
    {
        busy = flag;
        super.setEnabled(false);
    }

    public final boolean isEnabled()
    {
        return busy;
    }
}
