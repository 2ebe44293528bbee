/*
 * Tracks transitionState as 0 idle, 1 entering or 2 leaving. startForward and startBackward first
 * cancel any running transition, record the state and the rest position, then register an affector
 * for the chosen type with the animator, or complete at once for other types. Entering enables the
 * overlay and ends focusable; leaving drops focus at once and ends disabled with the saved
 * position restored, dismissing the overlay if pendingRestart is set. Positions are in units
 * shifted left by 8 relative to LayoutItem screen sizes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Screen that enters and leaves through an animated transition chosen by forwardType and backType.
public abstract class Overlay extends ScreenBase {
    /**
     * When true, finishTransition dismisses the overlay after it has left.
     */
    public boolean pendingRestart = false;
    /**
     * True from beginForward until finishTransition.
     */
    public boolean active = false;
    public boolean locked;

    public Overlay(final byte b) {
        this();
    }

    /**
     * New overlays start unfocusable and disabled; beginForward enables them and endTransition
     * makes them focusable.
     */
    public Overlay() {
        this.setFocusable(false);
        this.setEnabled2(false);
    }

    public boolean isTransitioning() {
        return this.transitionState != 0;
    }

    // hook run before the screen is shown; empty by default
    public void prepareShow() {
    }

    /**
     * Makes the overlay focusable without running any transition.
     */
    public void activate() {
        this.prepareShow();
        this.setFocusable(true);
    }

    public void onUpdate() {
    }

    public boolean isFullScreen() { return false; }

    // transition kinds: 1 animates in place, 2 and 3 slide horizontally, 4 and 5 vertically, others switch at once
    public int forwardType = 0;
    public int backType = 0;
    /**
     * Passed unchanged to every transition task.
     */
    public int duration = 300;
    private int transitionState = 0;
    /**
     * Rest position recorded when a transition begins; entrance slides end at it and
     * finishTransition restores it.
     */
    private int savedX;
    private int savedY;
    private Vector listeners = new Vector();
    /**
     * Affector of the running transition, dropped by cancelTransition.
     */
    UpdatableEntity currentTransition = null;

    public void startForward() {
        // Cancelling first completes an unfinished exit, so the position recorded by beginForward
        // is the restored rest position, not a mid-slide one.
        cancelTransition();
        beginForward();

        switch (this.forwardType) {
            case 1:
                this.currentTransition = new ClearFeedTask(this, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            case 2:
            case 3:
                // Example: originX 240 and savedX 0 start type 2 at -61440, one screen width to
                // the left, and slide back to 0; type 3 starts the same distance to the right.
                int nx = (this.savedX - (LayoutItem.originX << 8));
                if (this.forwardType != 2) {
                    nx = (this.savedX + (LayoutItem.originX << 8));
                }
                this.setPosition(nx, this.y);
                this.currentTransition = new ApplyBottomTask(this, nx, this.savedX, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            case 4:
            case 5:
                // Type 4 starts one screen height below the rest position, type 5 one above.
                int ny = (this.savedY + (LayoutItem.screenHeight << 8));
                if (this.forwardType != 4) {
                    ny = (this.savedY - (LayoutItem.screenHeight << 8));
                }
                this.setPosition(this.x, ny);
                this.currentTransition = new ApplyTopTask(this, ny, this.savedY, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            default:
                endTransition();
                break;
        }
    }

    public void startBackward() {
        cancelTransition();
        beginBackward();

        switch (this.backType) {
            case 1:
                this.currentTransition = new ClearTask(this, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            case 2:
            case 3:
                // Type 2 slides one screen width right and type 3 left; type 4 slides one screen
                // height up and type 5 down.
                int target = this.savedX + (LayoutItem.originX << 8);
                if (this.backType != 2) {
                    target = this.savedX - (LayoutItem.originX << 8);
                }
                this.currentTransition = new ClearAltTask(this, this.savedX, target, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            case 4:
            case 5:
                int target2 = this.savedY - (LayoutItem.screenHeight << 8);
                if (this.backType != 4) {
                    target2 = this.savedY + (LayoutItem.screenHeight << 8);
                }
                this.currentTransition = new ApplyAltTask(this, this.savedY, target2, this.duration);
                this.getAnimator().addAffector(this.currentTransition);
                break;
            default:
                finishTransition();
                break;
        }
    }

    // stops a running transition and completes the state change it was doing
    public final void cancelTransition() {
        // Completes whatever change was in progress: entering runs endTransition, leaving runs
        // finishTransition, and idle does nothing.
        if (this.currentTransition != null) {
            this.currentTransition.visible = true;
            this.currentTransition.active = true;
            this.currentTransition = null;
        }
        switch (this.transitionState) {
            case 1:
                endTransition();
                break;
            case 2:
                finishTransition();
                break;
        }
    }

    // overridable lifecycle hooks
    protected void beginForward() {
        // Marked entering and enabled before the position is saved, so the slide that follows can
        // move the overlay off screen.
        this.transitionState = 1;
        this.active = true;
        this.setEnabled2(true);
        this.prepareShow();
        this.savedX = this.x;
        this.savedY = this.y;
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.elementAt(i);
            }
        }
    }

    public void endTransition() {
        this.transitionState = 0;
        this.setFocusable(true);
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.elementAt(i);
            }
        }
    }

    protected void beginBackward() {
        this.transitionState = 2;
        // Focus goes at once, so the overlay takes no input while it leaves.
        this.setFocusable(false);
        this.savedX = this.x;
        this.savedY = this.y;
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.elementAt(i);
            }
        }
    }

    public void finishTransition() {
        this.transitionState = 0;
        // Disabled before the saved position is restored, so the next entrance starts from the
        // rest position.
        this.active = false;
        this.setEnabled2(false);
        // restore the position saved when the transition began
        this.setPosition(this.savedX, this.savedY);
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.elementAt(i);
            }
        }
        if (this.pendingRestart) {
            this.dismiss();
        }
    }

    public void paint(final Graphics g) {
        if (this.isTransitioning()) {
            final int origClipX = g.getClipX();
            final int origClipY = g.getClipY();
            final int origClipW = g.getClipWidth();
            final int origClipH = g.getClipHeight();
            // While transitioning, the clip is intersected with a screen-sized rectangle whose
            // corner is the overlay's absolute right and bottom converted back to pixels, then the
            // original clip is restored.
            g.clipRect(this.getAbsoluteRight() >> 8, this.getAbsoluteBottom() >> 8, LayoutItem.originX,
                    LayoutItem.screenHeight);
            super.paint(g);
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        } else {
            super.paint(g);
        }
    }

    public void onExit() {
        this.clearChildren();
    }

    public void onStateChanged(final boolean state) {
    }
}
