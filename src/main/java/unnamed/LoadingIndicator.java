/*
 * Spinner widget shown while any of three flags holds: networkBusy, dataLoading or connected. The
 * constructor seeds the flags from ImageCache, Api and HomeController, and the listener callbacks
 * update them. Each change goes through updateSpinner to setSpinnerActive, which adds or removes
 * the sprite and its CycleStepTask on the scheduler. setParent ties listener registration to being
 * attached to a parent.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoadingIndicator
extends ItemGroup
implements IndexListener,
ActionListener,
ScreenCallback {
    /**
     * Scheduler that runs the frame task. It may be null, in which case the sprite is added but no
     * task is registered.
     */
    private TaskScheduler loader;
    private AnimatedImage spinnerSprite = null;
    private int frameIndex;
    private Image spinnerImage;
    private boolean networkBusy;
    private boolean dataLoading;
    private boolean connected;
    /**
     * Task that advances frameIndex; non-null only while the spinner is active.
     */
    private PeriodicTask frameCallback = null;
    private boolean spinnerActive;
    private static final Image smallSpinner = TextUtil.loadImage("/loadSmall.png");
    private static final Image defaultSpinner = TextUtil.loadImage("/load.png");
    private static final Image blueSpinner = TextUtil.loadImage("/load_blue.png");

    public LoadingIndicator(TaskScheduler taskScheduler, boolean bl) {
        this(taskScheduler, bl, false);
    }

    public LoadingIndicator(TaskScheduler taskScheduler, boolean bl, boolean blue) {
        this.loader = taskScheduler;
        this.focusable = true;
        // bl selects the small image and takes precedence over blue.
        this.spinnerImage = bl ? smallSpinner : (blue ? blueSpinner : defaultSpinner);
        // Flags start from current state so an indicator created mid-load spins at once:
        // ImageCache state 1, Api.isBusy(), or any HomeController state other than 3.
        this.networkBusy = ImageCache.getInstance().state == 1;
        this.dataLoading = Api.getInstance().isBusy();
        this.connected = HomeController.getInstance().getState() != 3;
        this.spinnerActive = false;
        this.updateSpinner();
    }

    private void setSpinnerActive(boolean bl) {
        // No-op when unchanged, so repeated callbacks do not rebuild the sprite and task.
        if (bl == this.spinnerActive) {
            return;
        }
        this.spinnerActive = bl;
        if (bl) {
            // Drops any task still registered before a new one is created.
            if (this.frameCallback != null && this.loader != null) {
                this.loader.removeTask(this.frameCallback);
                this.frameCallback = null;
            }
            if (this.spinnerSprite != null) {
                this.removeChild(this.spinnerSprite);
            }
            // the spinner image is a strip of 12 frames
            this.spinnerSprite = new AnimatedImage(this.spinnerImage, this.spinnerImage.getWidth() / 12, this.spinnerImage.getHeight());
            // Each activation restarts the animation at frame 0 with a fresh sprite.
            this.frameIndex = 0;
            this.frameCallback = new CycleStepTask(this);
            if (this.loader != null) {
                this.loader.addTask(this.frameCallback);
            }
            this.addChild(this.spinnerSprite);
            return;
        }
        if (this.frameCallback != null && this.loader != null) {
            this.loader.removeTask(this.frameCallback);
        }
        this.removeChild(this.spinnerSprite);
        this.spinnerSprite = null;
        this.frameCallback = null;
    }

    private void updateSpinner() {
        this.setSpinnerActive(this.networkBusy || this.dataLoading || this.connected);
    }

    public final void onIndexSelected(int n) {
        // Index 0 clears networkBusy and 1 sets it; other values leave it unchanged and only
        // re-evaluate.
        if (n == 0) {
            this.networkBusy = false;
        } else if (n == 1) {
            this.networkBusy = true;
        }
        this.updateSpinner();
    }

    public final void onActiveChanged(boolean bl) {
        this.dataLoading = bl;
        this.updateSpinner();
    }

    public final void onFinished() {
    }

    public final void onAction(int n) {
        // Any action code except 3 sets connected.
        this.connected = n != 3;
        this.updateSpinner();
    }

    @Override
    public final void setParent(LayoutItem layoutItem) {
        super.setParent(layoutItem);
        // When removed from its parent, the indicator stops spinning and unregisters from all
        // three sources. It then holds no scheduler task and receives no callbacks.
        if (layoutItem == null) {
            this.setSpinnerActive(false);
            Api.getInstance().removeRequestListener(this);
            ImageCache.getInstance().removeObserver(this);
            HomeController.getInstance().removeListener(this);
            return;
        }
        Api.getInstance().addRequestListener(this);
        ImageCache imageCache = ImageCache.getInstance();
        // register once, dropping any earlier registration
        synchronized (imageCache.observers) {
            imageCache.removeObserver(this);
            imageCache.observers.addElement(this);
        }
        HomeController.getInstance().addListener(this);
    }

    // accessors for CycleStepTask
    static int getFrameIndex(LoadingIndicator loadingIndicator) {
        return loadingIndicator.frameIndex;
    }

    static AnimatedImage getSpinnerSprite(LoadingIndicator loadingIndicator) {
        return loadingIndicator.spinnerSprite;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    static int setFrameIndex(LoadingIndicator loadingIndicator, int n) {
        loadingIndicator.frameIndex = n;
        return n;
    }
}
